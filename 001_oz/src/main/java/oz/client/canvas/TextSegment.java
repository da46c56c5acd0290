package oz.client.canvas;

import oz.client.FontSpec;

/**
 * A run of text placed on a page: its font, orientation, position and the cumulative advance of
 * each character (widths[i] is the distance from the start to the end of character i), so a
 * part of the run can be highlighted and redrawn.
 */
public abstract class TextSegment {
    protected FontSpec font;
    protected int orientation;
    protected String text;
    protected double x;
    protected double y;
    protected double[] widths;
    protected double ascent;
    protected double height;

    public TextSegment(FontSpec font, int orientation, String text, double x, double y, double[] glyphWidths, double ascent, double height) {
        this.font = font;
        this.orientation = orientation;
        this.text = text == null ? "" : text;
        this.x = x;
        this.y = y;
        this.widths = glyphWidths;
        this.ascent = ascent;
        this.height = height;
    }

    /** The angle of the run in degrees. */
    public abstract double getAngle();

    /**
     * Draws characters start to end (inclusive; a negative end means the last character)
     * highlighted.
     */
    public abstract void paint(PageRenderer s, int start, int end);

    public FontSpec getFont() {
        return font;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getText() {
        return text;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getAscent() {
        return ascent;
    }

    public double getHeight() {
        return height;
    }

    /** The advance from the start of the run to the end of character i. */
    public double getWidthTo(int i) {
        return i < 0 || widths == null || widths.length == 0 ? 0.0 : widths[Math.min(i, widths.length - 1)];
    }
}
