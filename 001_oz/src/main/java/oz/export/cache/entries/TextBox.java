/*
 * Holds what one text element needs on top of BaseElement: text and font settings, paragraph
 * indents, per-side border colours and widths, padding and margins, direction, a gradient, and the
 * ids of the header properties its text refers to. Most setters store values as given;
 * setTransparency is the only one that converts. The border and gradient queries near the end
 * derive their answers from the stored side values. Instances come from
 * ElementFactory.createTextBox or createElement(2).
 */
package oz.export.cache.entries;

import app.core.ObjectList;

public class TextBox extends BaseElement {
    /**
     * formats holds the SegmentList objects made by createSegment and returned by getSegments.
     * fonts holds the strings passed to setFormat and read back through getFormats.
     */
    private ObjectList formats = new ObjectList(SegmentList.class);
    private ObjectList fonts = new ObjectList(String.class);
    /**
     * TextBox and TextStyle each keep their own font size, line spacing and colour; nothing here
     * links a box to a TextStyle.
     */
    private int fontSize = 0;
    private int lineSpacing = 0;
    private int leftIndent = 0;
    private int rightIndent = 0;
    private int tabStop = 1;
    private String textColor = "#FFFFFF";
    private boolean underlined = false;
    private int transparency = 0;
    /**
     * alignment is a free string such as "CENTER", with no check, while TextStyle keeps its
     * alignment as an int.
     */
    private String alignment = "CENTER";
    private boolean italic = false;
    private String topColor;
    private String bottomColor;
    private String leftColor;
    private String rightColor;
    private double topWidth;
    private double bottomWidth;
    private double leftWidth;
    private double rightWidth;
    private boolean wrapped;
    /**
     * These double padding fields are separate from the int leftPadding, rightPadding and
     * topPadding below, so setPaddingLeft(2.0) leaves leftPadding unchanged.
     */
    private double paddingTop;
    private double paddingBottom;
    private double paddingLeft;
    private double paddingRight;
    private String text;
    /**
     * font and fontName are separate strings that both start empty; setFont does not change
     * fontName.
     */
    private String font;
    private String fontName;
    private String link;
    private String caption;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private String tooltip;
    /**
     * Defaults to "HORIZONTAL", the one value that isDirection treats as false.
     */
    private String direction;
    private int columnGap;
    private int rowGap;
    /**
     * hyperlinked is a flag kept apart from link, and setLink does not set it. A box can therefore
     * have an empty link with hyperlinked true, or the reverse.
     */
    private boolean hyperlinked;
    private String background;
    private int maxLines;
    private boolean selected;
    private String borderColor;
    private String fontColor;
    private String fontFamily;
    /**
     * Fields not set in the constructor keep Java defaults: 0 or 0.0 for numbers, false for flags
     * and null for strings such as fontColor, borderColor and fontFamily.
     */
    private double marginLeft;
    private double marginRight;
    private double marginTop;
    private int leftPadding;
    private int rightPadding;
    private int topPadding;

    public TextBox() {
        this.caption = "";
        this.startX = 0;
        this.startY = 0;
        this.endX = 0;
        this.endY = 0;
        this.tooltip = "";
        // Each side starts as "#000000" at width 0.125, so a new box counts as solid in
        // isBorderSolid and as not hidden in isBorderHidden.
        this.topColor = "#000000";
        this.bottomColor = "#000000";
        this.leftColor = "#000000";
        this.rightColor = "#000000";
        this.topWidth = 0.125;
        this.bottomWidth = 0.125;
        this.leftWidth = 0.125;
        this.rightWidth = 0.125;
        this.wrapped = false;
        this.paddingTop = 0.0;
        this.paddingBottom = 0.0;
        this.paddingLeft = 0.0;
        this.paddingRight = 0.0;
        this.text = "";
        this.font = "";
        this.fontName = "";
        this.link = "";
        this.direction = "HORIZONTAL";
        this.columnGap = 0;
        this.rowGap = 0;
        this.hyperlinked = false;
        this.background = "#FFFFFF";
        this.maxLines = 6;
        this.selected = false;
    }

    public SegmentList createSegment() {
        // Each call adds a new SegmentList to formats and returns it, so callers fill it in place.
        SegmentList list = new SegmentList();
        (this.formats).add(list);
        return list;
    }

    public ObjectList getSegments() {
        return this.formats;
    }

    public void setFormat(String format) {
        (this.fonts).append(format);
    }

    public ObjectList getFormats() {
        // Returns a fresh ObjectList filled from fonts, not the field itself.
        ObjectList list = new ObjectList(String.class);
        (list).addAll(this.fonts);
        return list;
    }

    public void setFontSize(int size) {
        this.fontSize = size;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    public void setLeftIndent(int indent) {
        this.leftIndent = indent;
    }

    public int getLeftIndent() {
        return this.leftIndent;
    }

    public void setRightIndent(int indent) {
        this.rightIndent = indent;
    }

    public int getRightIndent() {
        return this.rightIndent;
    }

    public void setTabStop(int stop) {
        this.tabStop = stop;
    }

    public int getTabStop() {
        return this.tabStop;
    }

    public void setTextColor(String color) {
        this.textColor = color;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public boolean isUnderlined() {
        return this.underlined;
    }

    public void setTransparency(int value) {
        // Stores the complement within 255: setTransparency(55) makes getTransparency() return
        // 200, and setTransparency(255) makes it 0. There is no clamp, so 300 stores -45. Passing
        // a value read from getTransparency back in flips it: 200 goes back to 55.
        this.transparency = 255 - value;
    }

    public int getTransparency() {
        return this.transparency;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setAlignment(String align) {
        this.alignment = align;
    }

    public String getAlignment() {
        return this.alignment;
    }

    public void setTopColor(String color) {
        this.topColor = color;
    }

    public String getTopColor() {
        return this.topColor;
    }

    public void setBottomColor(String color) {
        this.bottomColor = color;
    }

    public String getBottomColor() {
        return this.bottomColor;
    }

    public void setLeftColor(String color) {
        this.leftColor = color;
    }

    public String getLeftColor() {
        return this.leftColor;
    }

    public void setRightColor(String color) {
        this.rightColor = color;
    }

    public String getRightColor() {
        return this.rightColor;
    }

    public void setTopWidth(double value) {
        this.topWidth = value;
    }

    public double getTopWidth() {
        return this.topWidth;
    }

    public void setBottomWidth(double value) {
        this.bottomWidth = value;
    }

    public double getBottomWidth() {
        return this.bottomWidth;
    }

    public void setRightWidth(double value) {
        this.rightWidth = value;
    }

    public double getRightWidth() {
        return this.rightWidth;
    }

    public void setLeftWidth(double value) {
        this.leftWidth = value;
    }

    public double getLeftWidth() {
        return this.leftWidth;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    public boolean isWrapped() {
        return this.wrapped;
    }

    public void setPaddingTop(double padding) {
        this.paddingTop = padding;
    }

    public double getPaddingTop() {
        return this.paddingTop;
    }

    public void setPaddingBottom(double padding) {
        this.paddingBottom = padding;
    }

    public double getPaddingBottom() {
        return this.paddingBottom;
    }

    public void setPaddingLeft(double padding) {
        this.paddingLeft = padding;
    }

    public double getPaddingLeft() {
        return this.paddingLeft;
    }

    public double getPaddingRight() {
        return this.paddingRight;
    }

    public void setText(String value) {
        this.text = value;
    }

    public String getText() {
        return this.text;
    }

    public void setFont(String value) {
        this.font = value;
    }

    public String getFont() {
        return this.font;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setLink(String url) {
        this.link = url;
    }

    public String getLink() {
        return this.link;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return this.direction;
    }

    public void setColumnGap(int padding) {
        this.columnGap = padding;
    }

    public int getColumnGap() {
        return this.columnGap;
    }

    public void setRowGap(int padding) {
        this.rowGap = padding;
    }

    public int getRowGap() {
        return this.rowGap;
    }

    public void setHyperlinked(boolean hyperlinked) {
        this.hyperlinked = hyperlinked;
    }

    public boolean isHyperlinked() {
        return this.hyperlinked;
    }

    public void setBackground(String color) {
        this.background = color;
    }

    public String getBackground() {
        return this.background;
    }

    public void setMaxLines(int value) {
        this.maxLines = value;
    }

    public int getMaxLines() {
        return this.maxLines;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setBorderColor(String value) {
        this.borderColor = value;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    public void setFontColor(String value) {
        this.fontColor = value;
    }

    public void setFontFamily(String value) {
        this.fontFamily = value;
    }

    public void setMarginLeft(double value) {
        this.marginLeft = value;
    }

    public double getMarginLeft() {
        return this.marginLeft;
    }

    public double getMarginRight() {
        return this.marginRight;
    }

    public double getMarginTop() {
        return this.marginTop;
    }

    public void setMarginRight(double value) {
        this.marginRight = value;
    }

    public void setMarginTop(double value) {
        this.marginTop = value;
    }

    /**
     * marginBottom is declared here, next to its accessors, but like the other margins it starts
     * at 0.0.
     */
    private double marginBottom;

    public void setMarginBottom(double value) {
        this.marginBottom = value;
    }

    public double getMarginBottom() {
        return this.marginBottom;
    }

    public void setPaddingRight(double value) {
        this.paddingRight = value;
    }

    public void setTooltip(String value) {
        this.tooltip = value;
    }

    public void setLeftPadding(int value) {
        this.leftPadding = value;
    }

    public void setRightPadding(int value) {
        this.rightPadding = value;
    }

    public void setTopPadding(int value) {
        this.topPadding = value;
    }

    /**
     * True for any direction other than the default "HORIZONTAL".
     */
    public boolean isDirection() {
        // A null direction also counts as non-default, because equals on the literal returns false
        // for null.
        return !"HORIZONTAL".equals(this.direction);
    }

    /** Ids of the character and paragraph properties (header charPr/paraPr) the text refers to. */
    private int charShapeId;
    /**
     * Both ids start at 0 until they are set.
     */
    private int paraShapeId;

    /** No side has a border width. */
    public boolean isBorderHidden() {
        // Widths are compared as doubles against 0, so negative widths count as absent. With all
        // four at 0, every side style getter returns "NONE".
        return this.topWidth <= 0 && this.bottomWidth <= 0 && this.leftWidth <= 0 && this.rightWidth <= 0;
    }
    /** All four sides share one width and colour, so the outline of the rectangle draws them. */
    public boolean isBorderSolid() {
        // Widths are compared with exact double equality, so setting only topWidth to 0.25 on a
        // new box makes this false. If the widths agree and are above 0 but topColor is null, the
        // equals call throws NullPointerException.
        return !isBorderHidden() && this.topWidth == this.bottomWidth && this.topWidth == this.leftWidth && this.topWidth == this.rightWidth
                && this.topColor.equals(this.bottomColor) && this.topColor.equals(this.leftColor) && this.topColor.equals(this.rightColor);
    }
    public String getTopStyle() {
        // A side is "SOLID" for any width above 0 and "NONE" otherwise, whatever its colour.
        return this.topWidth > 0 ? "SOLID" : "NONE";
    }
    public String getBottomStyle() {
        return this.bottomWidth > 0 ? "SOLID" : "NONE";
    }
    public String getLeftStyle() {
        return this.leftWidth > 0 ? "SOLID" : "NONE";
    }
    public String getRightStyle() {
        return this.rightWidth > 0 ? "SOLID" : "NONE";
    }
    /** Gradation from the text (fill) colour to the start colour; kind uses the shape gradient codes. */
    private String gradientStart = "";
    private int gradientType;
    /**
     * type is stored whatever start is, so setGradient("", 2) keeps 2 while hasGradient stays
     * false.
     */
    public void setGradient(String start, int type) {
        this.gradientStart = start;
        this.gradientType = type;
    }
    public boolean hasGradient() {
        // A null start and an empty start both mean there is no gradient.
        return this.gradientStart != null && this.gradientStart.length() > 0;
    }
    public String getGradientStart() {
        return this.gradientStart;
    }
    public int getGradientType() {
        return this.gradientType;
    }

    public void setCharShapeId(int id) {
        this.charShapeId = id;
    }

    public int getCharShapeId() {
        return this.charShapeId;
    }

    public void setParaShapeId(int id) {
        this.paraShapeId = id;
    }

    public int getParaShapeId() {
        return this.paraShapeId;
    }
}
