/*
 * Holds one element that is also a TextStyle, so it carries font and text settings besides its
 * own. It owns an ordered list of EntryGroup paragraphs, created through addParagraph and read
 * back as the stored list, and many layout, border, spacing and label properties that are plain
 * stored values with defaults set at the field. Only two accessors do more than store or return:
 * getOpacityPercent scales the stored opacity and setHighlightColor passes its input through
 * OZ.replaceText.
 */
package oz.export.elements;

import app.core.OZ;
import app.core.ObjectList;

public class Frame extends TextStyle {
    /**
     * Paragraphs kept in the order addParagraph created them; nothing here removes or reorders
     * them.
     */
    private ObjectList paragraphs = new ObjectList(EntryGroup.class);
    private double marginLeft = 0;
    private double marginTop = 0;
    private double marginRight = 0;
    private double marginBottom = 0;
    private String unit = "pt";
    /**
     * Background, fill and the four border color defaults are strings that start with a leading
     * '#'.
     */
    private String backgroundColor = "#FFFFFF";
    private boolean enabled = false;
    /**
     * Raw opacity as given to setOpacity, read back only through the scaled getOpacityPercent; it
     * defaults to 0, so getOpacityPercent gives 0 until it is set.
     */
    private int opacity = 0;
    private String fillColor = "#000000";
    private int rowIndex = 0;
    private int columnIndex = 0;
    private int tabIndex = 0;
    /**
     * -1 here and in groupIndex is the default before any setter runs; the other index fields
     * start at 0.
     */
    private int selectedIndex = -1;
    /**
     * Scale 100, width 250 and height 0 hold until the setters change them; no setter range-checks
     * its value.
     */
    private int scale = 100;
    private int indent = 0;
    private int width = 250;
    private int height = 0;
    private String infoText = "";
    private int infoIndex = 0;
    private int infoFlags = 0;
    private int infoCount = 0;
    private int infoState = 0;
    private String infoLabel = "";
    private boolean visible = false;
    private String topBorderColor = "#000000";
    private String rightBorderColor = "#000000";
    private String bottomBorderColor = "#000000";
    private String leftBorderColor = "#000000";
    /**
     * All four border widths start at 0.125 and are stored exactly as passed, with no rounding or
     * limits.
     */
    private double topBorderWidth = 0.125;
    private double rightBorderWidth = 0.125;
    private double bottomBorderWidth = 0.125;
    private double leftBorderWidth = 0.125;
    private boolean dashed = false;
    private double letterSpacing = 0;
    private double wordSpacing = 0;
    private double lineSpacing = 0;
    private double paragraphSpacing = 0;
    private String headerText = "";
    private String footerText = "";
    private String leftText = "";
    private String rightText = "";
    private String prefix = "";
    private String suffix = "";
    private String placeholder = "";
    private String tooltip = "";
    private boolean selected = false;
    private int groupIndex = -1;
    private String name = "";
    private int rotation = 0;
    private boolean locked = false;
    /**
     * The highlight default keeps its '#', while values given to setHighlightColor go through
     * OZ.replaceText first; the corner radius default is 6.
     */
    private String highlightColor = "#FFFFFF";
    private int cornerRadius = 6;

    /** Default constructor */
    public Frame() {}

    /**
     * Creates an empty EntryGroup, adds it to paragraphs and returns it, so the caller fills in a
     * group that is already part of this frame.
     */
    public EntryGroup addParagraph() {
        EntryGroup p = (new EntryGroup());
        this.paragraphs.add(p);
        return p;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ObjectList getParagraphs() {
        return this.paragraphs;
    }

    /**
     * Margins are doubles starting at 0 and stored as passed; nothing here checks that they are
     * non-negative or fit within width and height.
     */
    public void setMarginLeft(double marginLeft) {
        this.marginLeft = marginLeft;
    }

    public double getMarginLeft() {
        return this.marginLeft;
    }

    public void setMarginTop(double marginTop) {
        this.marginTop = marginTop;
    }

    public double getMarginTop() {
        return this.marginTop;
    }

    public void setMarginRight(double marginRight) {
        this.marginRight = marginRight;
    }

    public double getMarginRight() {
        return this.marginRight;
    }

    public void setMarginBottom(double marginBottom) {
        this.marginBottom = marginBottom;
    }

    public double getMarginBottom() {
        return this.marginBottom;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * enabled, visible, dashed, selected and locked all default to false and are independent; no
     * setter here changes another flag.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * Divides by 255 and multiplies by 100 and 1000, so the result is a percentage times 1000, cut
     * toward zero: 255 gives 100000, 128 gives 50196, and nothing is clamped, so 510 gives 200000.
     */
    public int getOpacityPercent() {
        return (int) ((double) this.opacity / 255 * 100 * 1000);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setHeight(int rowHeight) {
        this.height = rowHeight;
    }

    public int getHeight() {
        return this.height;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setColumnIndex(int column) {
        this.columnIndex = column;
    }

    public int getColumnIndex() {
        return this.columnIndex;
    }

    /**
     * selectedIndex is not tied to the selected flag; setting one leaves the other unchanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getScale() {
        return this.scale;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getIndent() {
        return this.indent;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public String getFillColor() {
        return this.fillColor;
    }

    public void setTopBorderColor(String color) {
        this.topBorderColor = color;
    }

    public String getTopBorderColor() {
        return this.topBorderColor;
    }

    public void setRightBorderColor(String color) {
        this.rightBorderColor = color;
    }

    public String getRightBorderColor() {
        return this.rightBorderColor;
    }

    public void setBottomBorderColor(String color) {
        this.bottomBorderColor = color;
    }

    public String getBottomBorderColor() {
        return this.bottomBorderColor;
    }

    public void setLeftBorderColor(String color) {
        this.leftBorderColor = color;
    }

    public String getLeftBorderColor() {
        return this.leftBorderColor;
    }

    public void setTopBorderWidth(double rgb) {
        this.topBorderWidth = rgb;
    }

    public double getTopBorderWidth() {
        return this.topBorderWidth;
    }

    public void setRightBorderWidth(double rgb) {
        this.rightBorderWidth = rgb;
    }

    public double getRightBorderWidth() {
        return this.rightBorderWidth;
    }

    public void setLeftBorderWidth(double rgb) {
        this.leftBorderWidth = rgb;
    }

    public double getLeftBorderWidth() {
        return this.leftBorderWidth;
    }

    public void setBottomBorderWidth(double rgb) {
        this.bottomBorderWidth = rgb;
    }

    public double getBottomBorderWidth() {
        return this.bottomBorderWidth;
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    public boolean isDashed() {
        return this.dashed;
    }

    /**
     * Letter, word and line spacing start at 0 and are stored exactly as passed.
     */
    public void setLetterSpacing(double letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public double getLetterSpacing() {
        return this.letterSpacing;
    }

    public void setWordSpacing(double wordSpacing) {
        this.wordSpacing = wordSpacing;
    }

    public double getWordSpacing() {
        return this.wordSpacing;
    }

    public void setLineSpacing(double lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public double getLineSpacing() {
        return this.lineSpacing;
    }

    public double getParagraphSpacing() {
        return this.paragraphSpacing;
    }

    /**
     * Header, footer, left, right, prefix, suffix, placeholder and tooltip texts start as empty
     * strings, so their getters return "" until set, or null if a caller passes null.
     */
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getHeaderText() {
        return this.headerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public String getFooterText() {
        return this.footerText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getLeftText() {
        return this.leftText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String getRightText() {
        return this.rightText;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getPlaceholder() {
        return this.placeholder;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getTooltip() {
        return this.tooltip;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Same effect as setSelected(false); selectedIndex and groupIndex keep their values.
     */
    public void clearSelection() {
        this.selected = false;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupIndex() {
        return this.groupIndex;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * getHighlightColor returns the result of the OZ.replaceText call, not the argument as passed.
     */
    public void setHighlightColor(String color) {
        this.highlightColor = OZ.replaceText(color, "#", "");
    }

    public String getHighlightColor() {
        return this.highlightColor;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getCornerRadius() {
        return this.cornerRadius;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return this.rotation;
    }
}
