/*
 * Supplies an offset; getOffset always returns 0 through a private default.
 */
package oz.export.excel;

public class OffsetReader {
    private int getDefaultOffset() {
        return 0;
    }

    public int getOffset() {
        return getDefaultOffset();
    }
}
