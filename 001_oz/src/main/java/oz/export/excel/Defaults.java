/*
 * Supplies a fixed default margin of 4.
 */
package oz.export.excel;

public class Defaults {
    public static int getDefaultMargin() {
        return 4;
    }
}
