/*
 * An image block that also carries a marker index.
 */
package oz.export.excel;

public class PageMarker extends ImageBlock {
    public int markerIndex;
}
