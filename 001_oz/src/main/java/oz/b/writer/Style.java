/*
 * Plain holder of fill, stroke and text settings; every field starts at zero, false or an empty
 * string.
 */
package oz.b.writer;

public class Style {
    public int fillColor = 0;
    public int strokeColor = 0;
    public float strokeWidth = 0;
    public int textAlign = 0;
    public int textFlags = 0;

    public String fontName = "";
    public float fontSize = 0;
    public boolean bold = false;
    public boolean italic = false;

    public float lineSpacing;
}
