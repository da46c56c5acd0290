package oz.export.pdf;

import java.awt.Color;

/** A verification QR to be drawn on a page of an exported PDF: its cell in points from the page top and its code settings. */
public class QrPlacement
{
    public double x, y, width, height;
    public String content = "";
    public int encoding, errorLevel, margin;
    public Color foreground = Color.black, background = Color.white;

    /** placements with the same key draw the same image */
    public String getKey()
    {
        return content + "|" + encoding + "|" + errorLevel + "|" + margin + "|" + foreground.getRGB() + "|" + background.getRGB();
    }
}
