package oz.client;

/** Inner text padding of a cell, per side. */
public class TextPadding {
    public double left, top, right, bottom;

    public TextPadding(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
