/*
 * A BaseElement with font, alignment and colour settings, made by ElementFactory.createTextStyle
 * or createElement(4). Each setter stores its value as given, and nothing keeps the fields
 * consistent with each other.
 */
package oz.export.cache.entries;

public class TextStyle extends BaseElement {
    private int fontSize = 0;
    /**
     * fontWeight and bold are independent: setBold(true) leaves fontWeight at 0, and setFontWeight
     * does not change isBold.
     */
    private int fontWeight = 0;
    private int alignment = 0;
    private int spacing = 0;
    /**
     * The line and column counts start at 1, while the other numbers start at 0.
     */
    private int lineCount = 1;
    private int columnCount = 1;
    private boolean bold = false;
    private String color = "#000000";
    private String background = "#FFFFFF";
    /**
     * opacityLevel is an int kept apart from the float opacity inherited from BaseElement; setting
     * one leaves the other unchanged.
     */
    private int opacityLevel = 0;

    public TextStyle() {
    }

    public void setFontSize(int value) {
        this.fontSize = value;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void setFontWeight(int value) {
        this.fontWeight = value;
    }

    public int getFontWeight() {
        return this.fontWeight;
    }

    public void setAlignment(int value) {
        this.alignment = value;
    }

    public int getAlignment() {
        return this.alignment;
    }

    public void setSpacing(int value) {
        this.spacing = value;
    }

    public int getSpacing() {
        return this.spacing;
    }

    public void setLineCount(int value) {
        this.lineCount = value;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public void setColumnCount(int value) {
        this.columnCount = value;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public void setBold(boolean value) {
        this.bold = value;
    }

    public boolean isBold() {
        return this.bold;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getBackground() {
        return this.background;
    }

    public void setOpacityLevel(int value) {
        this.opacityLevel = value;
    }

    public int getOpacityLevel() {
        return this.opacityLevel;
    }
}
