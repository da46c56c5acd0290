package oz.export.opendoc.model;

/**
 * A picture of a table: position and size in inches, z-order, graphic style name, the picture
 * bytes and the entry name they are stored under in the package (e.g. media/image0.jpg), which is
 * also the frame's link target.
 */
public class ImageFrame {
    public ImageFrame(double x, double y, double width, double height, int zIndex, String name, byte[] data) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
        this.name = name;
        this.data = data;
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

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The link target of the image frame: the package entry name. */
    public String getHref() {
        return name;
    }

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    private String styleName;

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }
}
