/*
 * Package-private numeric interval with lower and upper bounds plus an index.
 */
package oz.export.excel;

class Range {
    public double min;
    public double max;
    public int index;
}
