package oz.export.hwpml;

/**
 * Placement of a rendered control icon: the caller passes a starting box and the renderer fills
 * in the icon's offset (x, y) within the shape and its size.
 */
public class IconPlacement {
    public double x;
    public double y;
    public int width;
    public int height;

    public IconPlacement(double x, double y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
