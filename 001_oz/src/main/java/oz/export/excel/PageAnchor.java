/*
 * An image block that also records a page index.
 */
package oz.export.excel;

public class PageAnchor extends ImageBlock {
    public int pageIndex;
}
