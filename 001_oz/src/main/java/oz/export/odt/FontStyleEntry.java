package oz.export.odt;

/** Text style of the ODT styles part (name "TS"+index). */
class FontStyleEntry {
    int index;
    String fontName;
    int fontSize;
    String fontColor;
    double letterSpacing;
    int textScale;
    boolean bold;
    boolean italic;
    boolean shadow;
    boolean strikeout;
    boolean allCaps;
    boolean subscript;
    boolean superscript;
    int effect;

    FontStyleEntry(int index, String fontName, int fontSize, String fontColor, double letterSpacing, int textScale, boolean bold, boolean italic, boolean shadow, boolean strikeout, boolean allCaps, boolean subscript, boolean superscript, int effect) {
        this.index = index;
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.letterSpacing = letterSpacing;
        this.textScale = textScale;
        this.bold = bold;
        this.italic = italic;
        this.shadow = shadow;
        this.strikeout = strikeout;
        this.allCaps = allCaps;
        this.subscript = subscript;
        this.superscript = superscript;
        this.effect = effect;
    }
}
