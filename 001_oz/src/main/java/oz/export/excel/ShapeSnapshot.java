/*
 * Copies a shape's bounds, page and index, and marks the shape emphasized for certain cell kinds.
 * A null shape gives zero bounds. The grid, sort, line and group indices start at -1 as not yet
 * assigned. resolveShape fetches the shape again, caching the page first when it holds too few
 * shapes.
 */
package oz.export.excel;

import app.core.ObjectList;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;
import oz.viewer.layout.PageManager;

public class ShapeSnapshot {

    public ShapeSnapshot(ShapeComponent shape, ReportPage page, int index) {
        this.page = page;
        this.shapeIndex = index;
        emphasized = false;

        if (shape != null) {
            x = shape.getX();
            y = shape.getY();
            // Unlike ShapeCell, width and height are taken directly from the shape.
            width = shape.getWidth();
            height = shape.getHeight();

            // Only shapes whose primary class code is 7 are cast to CellShape. Of those, kinds 1,
            // 5 and 8 set emphasized, and any other kind leaves it false.
            if (ShapeTypes.classifyPrimary(shape.getTypeCode()) == 7) {
                switch (((CellShape) shape).getKind()) {
                    case 1:
                    case 5:
                    case 8:
                        emphasized = true;
                }
            }
        } else {
            x = 0;
            y = 0;
            width = 0;
            height = 0;
        }

        gridColumn = -1;
        gridRow = -1;
        sortKey = -1;
        lineIndex = -1;
        groupIndex = -1;
    }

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
    public int gridColumn;
    public int gridRow;
    public int sortKey;
    public int lineIndex;
    public int groupIndex;
    public boolean emphasized;
}
