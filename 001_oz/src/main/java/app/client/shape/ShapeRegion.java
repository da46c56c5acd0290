package app.client.shape;

import app.core.IndexedStrings;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;

/**
 * Region record with public, caller-managed fields.
 */
public class ShapeRegion extends ShapeContext {
    public IndexedStrings borderInfo;
    public String caption;
    public IndexedStrings fillInfo;
    public boolean hidden = false;
    public int level;
    public int maxColumn;
    public int maxRow;
    public IntList styleInfo = new IntList();
    public StringMap textInfo;
    public boolean enabled;
    public int endX;
    public int endY;
    public int index;
    public int minColumn;
    public int minRow;
    public int startColumn;
    public int startRow;
    public int startX;
    public int startY;
    public boolean selectable;
    public double xmin;
    public double xmax;

    public ShapeRegion(ShapeContext shapeContext) {
        super(shapeContext);
        this.index = -1;
        // Each pair starts inverted, with the minimum at +1e9 and the maximum at -1e9, so the
        // first value compared sets both bounds. maxColumn and minColumn start the same way.
        this.maxColumn = -1000000000;
        this.minColumn = 1000000000;
        this.startColumn = 0;
        this.minRow = 1000000000;
        this.maxRow = -1000000000;
        this.startRow = 0;
        this.startX = 0;
        this.startY = 0;
        this.endX = 0;
        this.endY = 0;
        this.xmin = 1.0E9d;
        this.xmax = -1.0E9d;
        this.borderInfo = new IndexedStrings();
        this.fillInfo = new IndexedStrings();
        this.textInfo = new StringMap();
        this.caption = "";
        this.level = 0;
        this.enabled = true;
        this.selectable = true;
    }

    /** data index of the cells the region was opened for */
    public int dataIndex;

    public void setDataIndex(int value) {
        this.dataIndex = value;
    }

    /**
     * Fills the grid-line maps and the extents from the cells added with their grid bounds in
     * textInfo, the same values the hml exporter collects per cell, before the region is laid out.
     */
    public void finish() {
        ObjectList cells = getChildren();
        for (int i = 0; i < cells.size(); i++) {
            ShapeComponent shape = (ShapeComponent) cells.get(i);
            ShapeBounds cell = (ShapeBounds) textInfo.get(shape);
            if (cell == null) continue;
            borderInfo.put(cell.top, Integer.valueOf((int) OZ.roundScaled(shape.getTop())));
            borderInfo.put(cell.top + cell.bottom, Integer.valueOf((int) OZ.roundScaled(shape.getTop() + shape.getHeight())));
            fillInfo.put(cell.left, Integer.valueOf((int) OZ.roundScaled(shape.getLeft())));
            fillInfo.put(cell.left + cell.right, Integer.valueOf((int) OZ.roundScaled(shape.getLeft() + shape.getWidth())));
            minColumn = (int) OZ.minLong(minColumn, OZ.roundToLong(shape.getTop() / 2.0));
            maxColumn = (int) OZ.maxLong(maxColumn, OZ.roundToLong((shape.getTop() + shape.getHeight()) / 2.0));
            minRow = (int) OZ.minLong(minRow, OZ.roundToLong(shape.getLeft() / 2.0));
            maxRow = (int) OZ.maxLong(maxRow, OZ.roundToLong((shape.getLeft() + shape.getWidth()) / 2.0));
            startColumn = OZ.maxInt(startColumn, cell.top + cell.bottom);
            startRow = OZ.maxInt(startRow, cell.left + cell.right);
            xmin = OZ.minDouble(xmin, shape.getTop());
            xmax = OZ.maxDouble(xmax, shape.getTop() + shape.getHeight());
        }
    }
}
