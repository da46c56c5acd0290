package oz.export.pdf;

/**
 * An image area recorded on a page while images are collected: its box in points, whether it is
 * shown, its size in pixels and the code settings (encoding, error level, margin in pixels).
 */
public class ImageArea {
    public double x1, y1, x2, y2;
    public boolean visible;
    public int fontFlags, fontWeight;
    public int fontIndex, glyphSize, charset;
}
