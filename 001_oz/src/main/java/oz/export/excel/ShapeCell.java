/*
 * Records a shape's page, index and bounds so a grouper can assign its column and row, and so the
 * shape can be fetched again later.
 */
package oz.export.excel;

import app.core.ObjectList;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import oz.viewer.layout.PageManager;

public class ShapeCell {

    public ShapeCell(ShapeComponent shape, ReportPage page, int shapeIndex) {
        this.page = page;
        this.shapeIndex = shapeIndex;

        x = shape.getX();
        y = shape.getY();
        // Width and height are derived from the right and bottom edges minus the stored left and
        // top.
        width = (shape.getX() + shape.getWidth()) - x;
        height = (shape.getY() + shape.getHeight()) - y;

        // -1 marks column and row as not yet assigned.
        column = -1;
        row = -1;
        label = "";
    }

    /**
     * Returns null without a page. If the page holds too few shapes, it is cached through
     * pageManager and read again, and the index must then be in range.
     */
    public ShapeComponent resolveShape(PageManager pageManager) {
        if (page == null) return null;
        ObjectList shapes = page.getItems();
        // the page's shapes may not be loaded yet
        if (shapes.size() <= shapeIndex) {
            pageManager.cachePage(page);
            shapes = page.getItems();
        }
        return (ShapeComponent) shapes.get(shapeIndex);
    }

    public ReportPage page;
    public int shapeIndex;
    public double x;
    public double y;
    public double width;
    public double height;
    public int column;
    public int row;
    public String label;
}
