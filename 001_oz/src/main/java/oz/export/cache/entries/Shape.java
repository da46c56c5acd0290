/*
 * Holds the geometry and drawing settings of one shape on top of BaseElement, made through
 * ElementFactory.createShape or createElement(5). Values are stored as given, with no range or
 * format check.
 */
package oz.export.cache.entries;

public class Shape extends BaseElement {
    private int shapeType = 0;
    private int left = 0;
    private int top = 0;
    private int width = 0;
    /**
     * Defaults differ by field: the width starts at 0 but the height at 1, so a fresh shape is not
     * zero in both dimensions.
     */
    private int height = 1;
    private int lineWidth = 1;
    private int lineStyle = 4;
    /**
     * The fill starts as "#000000" and the stroke colour as an empty string, so getStrokeColor
     * returns "" until setStrokeColor runs.
     */
    private String fillColor = "#000000";
    private String strokeColor = "";

    public Shape() {
    }

    public void setFillColor(String value) {
        this.fillColor = value;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public int getShapeType() {
        return this.shapeType;
    }

    public void setStrokeColor(String value) {
        this.strokeColor = value;
    }

    public void setLeft(int value) {
        this.left = value;
    }

    public int getLeft() {
        return this.left;
    }

    public void setTop(int value) {
        this.top = value;
    }

    public int getTop() {
        return this.top;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public int getHeight() {
        return this.height;
    }

    public void setLineWidth(int value) {
        this.lineWidth = value;
    }

    public int getLineWidth() {
        return this.lineWidth;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return this.lineStyle;
    }

    public String getFillColor() {
        return this.fillColor;
    }

    public String getStrokeColor() {
        return this.strokeColor;
    }
}
