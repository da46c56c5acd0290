package app.export.excel.model;

import oz.export.ExportUtil;

/**
 * A font of the workbook's font list: name, size in points, colour (RGB) and the bold, italic,
 * underline and strike-out flags. Used as a cache key, so hashCode and equals must agree.
 */
public class FontFormat {
    public boolean modified = false;

    private String fontName;
    private int fontSize;
    private int color;
    private boolean bold;
    private boolean italic;
    private int underline;
    private boolean strike;
    private int charset;

    public FontFormat() {
        fontName = "";
        fontSize = 10;
        color = 0;
        bold = false;
        italic = false;
        underline = 0;
        strike = false;
        // 1 is DEFAULT_CHARSET.
        charset = 1;
    }

    public String getFontName() {
        return fontName;
    }

    /** A null name is kept as the empty name. */
    public void setFontName(String name) {
        fontName = name == null ? "" : name;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int size) {
        fontSize = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    /** 0 none, 1 single, 2 double. */
    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    /** The SpreadsheetML name of the underline kind. */
    public String getUnderlineValue() {
        return underline == 2 ? "double" : "single";
    }

    public boolean isStrike() {
        return strike;
    }

    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    public int getCharset() {
        return charset;
    }

    public void setCharset(int charset) {
        this.charset = charset;
    }

    @Override
    public int hashCode() {
        int flags = (bold ? 1 : 0) | (italic ? 2 : 0) | (strike ? 4 : 0) | (underline << 3);
        return fontName.hashCode() ^ ExportUtil.rotateLeft(fontSize, 8) ^ ExportUtil.rotateLeft(color, 12) ^ ExportUtil.rotateLeft(flags, 24);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FontFormat)) {
            return false;
        }
        FontFormat other = (FontFormat) obj;
        return fontName.equals(other.fontName) && fontSize == other.fontSize && color == other.color
                && bold == other.bold && italic == other.italic && underline == other.underline
                && strike == other.strike && charset == other.charset;
    }
}
