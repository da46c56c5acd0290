/*
 * Keeps a page, a shape index and the shape's bounds for grid placement, and can fetch the shape
 * again by index. With a null shape, the bounds keep Java's default of 0; column and row start at
 * -1.
 */
package oz.export.excel;

import app.core.ObjectList;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import oz.viewer.layout.PageManager;

public class ShapeRef {

    public ShapeRef(ShapeComponent shape, ReportPage page, int index) {
        this.page = page;
        this.shapeIndex = index;

        if (shape != null) {
            x = shape.getX();
            y = shape.getY();
            width = (shape.getX() + shape.getWidth()) - x;
            height = (shape.getY() + shape.getHeight()) - y;
        }

        column = -1;
        row = -1;
    }

    /**
     * Returns null without a page. When the index lies beyond the page's loaded shapes, the page
     * is cached through pageManager and its shapes are read again.
     */
    public ShapeComponent resolveShape(PageManager pageManager) {
        if (page == null) return null;
        ObjectList shapes = page.getItems();
        if (shapes.size() <= shapeIndex) {
            pageManager.cachePage(page);
            shapes = page.getItems();
        }
        return (ShapeComponent) shapes.get(shapeIndex);
    }

    public double x;
    public double y;
    public double width;
    public double height;
    public ReportPage page;
    public int shapeIndex;
    public int column;
    public int row;
}
