/*
 * Plain holder for a positioned line or shape: box, z-index, text, and stroke, fill, color and
 * opacity settings. Only geometry, z-index and text can be read. The constructor sets stroke width
 * to 4, color to "#000000", opacity to 1.0, and strokeStyle and fill to empty.
 */
package oz.export.opendoc.model;

public class LineShape {
    public LineShape(double x, double y, double width, double height, int zIndex) {
        this.text = "";
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
        this.strokeWidth = 4;
        this.color = "#000000";
        this.strokeStyle = "";

        this.opacity = 1.0;

        this.opacity = 1.0;
        this.color = "#000000";
    }

    private double x;

    public double getX() {
        return x;
    }

    private double y;

    public double getY() {
        return y;
    }

    private double width;

    public double getWidth() {
        return width;
    }

    private double height;

    public double getHeight() {
        return height;
    }

    private int zIndex;

    public int getZIndex() {
        return zIndex;
    }

    private int strokeWidth;
    private String strokeStyle;
    private String fill = "";

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    private String color;

    private double opacity;
}
