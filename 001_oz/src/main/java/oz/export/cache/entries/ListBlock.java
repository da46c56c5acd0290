package oz.export.cache.entries;

import app.core.ObjectList;

/**
 * A table element (type 9): its box in HWP units, the row and column counts, a style code and
 * the cell frames created in it. Style 0 places the table at its absolute position; any other
 * style makes it float with the text.
 */
public class ListBlock extends BaseElement {
    private int x;
    private int y;
    private int width;
    private int height;
    private int rows;
    private int columns;
    private int style;
    private final ObjectList frames = new ObjectList(TableCell.class);

    public ListBlock() {
    }

    public ListBlock(int x, int y, int width, int height, int rows, int columns, int style) {
        setParams(x, y, width, height, rows, columns, style);
    }

    public void setParams(int x, int y, int width, int height, int rows, int columns, int style) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rows = rows;
        this.columns = columns;
        this.style = style;
    }

    /**
     * Adds a cell frame; frames are kept in creation order.
     */
    public TableCell createFrame(int width, int height, int left, int top, int right, int bottom) {
        TableCell frame = new TableCell(width, height, left, top, right, bottom);
        frames.add(frame);
        return frame;
    }

    public ObjectList getFrames() {
        return frames;
    }

    public int getHorizontalOffset() {
        return x;
    }

    public int getVerticalOffset() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRowCount() {
        return rows;
    }

    public int getColumnCount() {
        return columns;
    }

    public int getStyle() {
        return style;
    }

    public boolean isFloating() {
        return style != 0;
    }

    /**
     * Tables carry no z-order of their own; they are stacked at the bottom layer.
     */
    public int getZOrder() {
        return 0;
    }
}
