/*
 * Holds one text box's position, size, alignment, font size and color, the text itself, and length
 * and line limits, as stored values with defaults. It extends Element directly, so it has none of
 * TextStyle's fields.
 */
package oz.export.elements;

import app.core.OZ;

public class TextElement extends Element {
    private int left = 0;
    private int top = 0;
    private int width = 0;
    private int height = 0;
    private int alignment = 1;
    /**
     * A separate fontSize, defaulting to 4, distinct from TextStyle's default of 10.
     */
    private int fontSize = 4;
    private String fontColor = "000000";
    private String text = "";
    private int maxLength = 0;
    /**
     * maxLines starts at -1 while maxLength starts at 0; the setters store any value without
     * checking.
     */
    private int maxLines = -1;

    /** Default constructor */
    public TextElement() {}

    public void setLeft(int left) {
        this.left = left;
    }

    public int getLeft() {
        return this.left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getTop() {
        return this.top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getAlignment() {
        return this.alignment;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    /**
     * getFontColor returns the OZ.replaceText result rather than the argument itself; setText by
     * contrast stores its string unchanged.
     */
    public void setFontColor(String color) {
        this.fontColor = OZ.replaceText(color, "#", "");
    }

    public String getFontColor() {
        return this.fontColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return this.maxLines;
    }
}
