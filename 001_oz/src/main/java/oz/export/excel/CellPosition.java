/*
 * A mutable row, column and level triple, each starting at zero.
 */
package oz.export.excel;

public class CellPosition {
    public int row = 0;
    public int column = 0;
    public int level = 0;
}
