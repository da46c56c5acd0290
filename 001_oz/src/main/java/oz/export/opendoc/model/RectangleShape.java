package oz.export.opendoc.model;

/**
 * A rectangle frame of a table (position and size in inches, z-order) drawn with the graphic
 * style named by styleName.
 */
public class RectangleShape {
    public RectangleShape(double x, double y, double width, double height, int zIndex) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
        this.styleName = "";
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

    private String styleName;

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }
}
