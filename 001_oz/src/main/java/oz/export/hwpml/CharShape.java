package oz.export.hwpml;

/**
 * One character shape of an HWPML document: the font it uses and the look of the text. The id is
 * the CHARSHAPE Id written to the document; fontId is the FONTID of the face.
 */
public class CharShape {
    public int id;
    public int fontId;
    public String fontName;
    public int size;
    public int color;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean superscript;
    public boolean subscript;
    public boolean strikeout;
    public double spacing;
    /** Width ratio in percent; 100 is the normal width. */
    public int widthScale = 100;
    /** Text effect code: 0 none, 2 drop shadow, 3 outline. */
    public int effect;

    public CharShape(int id, int fontId, String fontName, int size, int color) {
        this(id, fontId, fontName, size, color, false, false);
    }

    public CharShape(int id, int fontId, String fontName, int size, int color, boolean bold, boolean italic) {
        this.id = id;
        this.fontId = fontId;
        this.fontName = fontName;
        this.size = size;
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public CharShape(int id, int fontId, String fontName, int size, int color, boolean bold, boolean italic,
            boolean underline, boolean superscript, boolean subscript, boolean strikeout, double spacing,
            int widthScale, int effect) {
        this(id, fontId, fontName, size, color, bold, italic);
        this.underline = underline;
        this.superscript = superscript;
        this.subscript = subscript;
        this.strikeout = strikeout;
        this.spacing = spacing;
        this.widthScale = widthScale;
        this.effect = effect;
    }
}
