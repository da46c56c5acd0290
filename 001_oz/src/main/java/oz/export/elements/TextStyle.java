/*
 * Holds font and text-decoration settings that Frame and DefaultTextStyle inherit: font name,
 * size, color, link, text and a set of boolean styles. Each is a plain stored value read back by
 * its getter.
 */
package oz.export.elements;

public class TextStyle extends Element {
    /**
     * The default name Dialog is one of Java's logical font names.
     */
    private String fontName = "Dialog";
    /**
     * textColor keeps its leading '#', and setTextColor stores whatever it gets, unlike the
     * TextElement and ShapeElement color setters that call OZ.replaceText.
     */
    private String textColor = "#000000";
    private String link = "";
    private int fontSize = 10;
    /**
     * All six style flags start false and are independent; setting one, such as bold, leaves the
     * others as they are.
     */
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikethrough = false;
    private boolean shadow = false;
    private String text = "";
    private boolean outlined = false;
    private boolean printable = false;

    /** Default constructor */
    public TextStyle() {

    }

    /**
     * Text and link default to empty strings, so their getters give "" until a setter runs;
     * passing null stores null.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return fontName;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    public boolean isOutlined() {
        return outlined;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public boolean isPrintable() {
        return printable;
    }
}
