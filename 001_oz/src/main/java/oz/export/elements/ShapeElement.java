/*
 * Holds one shape's position, size, line, fill and shadow settings and a parent index, as plain
 * stored values; only the two color setters change their input, passing it through OZ.replaceText.
 */
package oz.export.elements;

import app.core.OZ;

/**
 * Rectangle-style shape. Colors are stored as hex without '#', unlike the Frame defaults that
 * keep it.
 */
public class ShapeElement extends Element {
    private int left = 0;
    private int top = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Defaults are line width 1, unfilled, stroke "000000", fill "FFFFFF", shadow offset 0, and
     * parentIndex -1 until a parent index is set.
     */
    private int lineWidth = 1;
    /**
     * fillColor is kept whether or not filled is true; the two are set independently.
     */
    private boolean filled = false;
    private String strokeColor = "000000";
    private String fillColor = "FFFFFF";
    private int shadowOffset = 0;
    private int parentIndex = -1;

    /** Default constructor */
    public ShapeElement() {}

    /**
     * Position and size setters accept any int, including negatives, without checks.
     */
    public void setLeft(int left) {
        this.left = left;
    }

    public int getLeft() {
        return this.left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getTop() {
        return this.top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineWidth() {
        return this.lineWidth;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isFilled() {
        return this.filled;
    }

    /**
     * getStrokeColor returns what OZ.replaceText produced, not the argument as passed.
     */
    public void setStrokeColor(String color) {
        this.strokeColor = OZ.replaceText(color, "#", "");
    }

    public String getStrokeColor() {
        return this.strokeColor;
    }

    public void setFillColor(String color) {
        this.fillColor = OZ.replaceText(color, "#", "");
    }

    public String getFillColor() {
        return this.fillColor;
    }

    public void setShadowOffset(int shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    public int getShadowOffset() {
        return this.shadowOffset;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public int getParentIndex() {
        return this.parentIndex;
    }
}
