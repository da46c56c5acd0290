/*
 * Holds shape styling: a fixed name, four width slots, four border colours, four border styles,
 * fill colour, margins, vertical alignment, visibility and a stacking index. The side-indexed
 * setters share one scheme: side 0 writes all four slots of a group, sides 1 to 4 write one slot
 * each, and the matching getter reads back with the same number. For widths, colours and styles,
 * sides 1 to 4 map to the group's base field (lineWidth, borderColor, borderStyle) and then top,
 * right and bottom. For margins, sides 1 to 4 map to top, left, right and bottom.
 */
package oz.export.page.style;

public class ShapeStyle {
    private String name;
    private double lineWidth;
    private double topWidth;
    private double rightWidth;
    private double bottomWidth;
    private String borderColor;
    private String topColor;
    private String rightColor;
    private String bottomColor;
    private String fillColor;
    private String writingMode;
    private String vAlign;
    private double marginTop;
    private double marginLeft;
    private double marginRight;
    private double marginBottom;
    private boolean visible;
    private int zIndex;
    private boolean rounded;
    private String borderStyle;
    private String topStyle;
    private String rightStyle;
    private String bottomStyle;

    /**
     * Defaults: zero margins and widths, black border colours, "solid" border styles, fill
     * "ffffff" with no leading '#', writing mode "lr-tb", middle alignment, hidden, not rounded.
     */
    public ShapeStyle(String name) {
        this.name = name;
        this.marginTop = 0;
        this.marginLeft = 0;
        this.marginRight = 0;
        this.marginBottom = 0;
        this.lineWidth = 0;
        this.topWidth = 0;
        this.rightWidth = 0;
        this.bottomWidth = 0;
        this.borderColor = "#000000";
        this.topColor = "#000000";
        this.rightColor = "#000000";
        this.bottomColor = "#000000";
        this.fillColor = "ffffff";
        this.writingMode = "lr-tb";
        this.rounded = false;
        this.zIndex = 0;
        this.vAlign = "middle";
        this.visible = false;
        this.borderStyle = "solid";
        this.topStyle = "solid";
        this.rightStyle = "solid";
        this.bottomStyle = "solid";
    }

    public String getName() {
        return this.name;
    }

    /**
     * No setter assigns rounded, so this returns false for every instance.
     */
    public boolean isRounded() {
        return this.rounded;
    }

    // side: 0 sets all four sides, 1 to 4 set a single side
    public void setLineWidth(int side, double width) {
        // Side 1 writes lineWidth, and sides 2, 3 and 4 write topWidth, rightWidth and
        // bottomWidth; any other side changes nothing.
        switch (side) {
            // Example: setLineWidth(0, 2.0) makes getLineWidth(n) return 2.0 for every n from 1 to
            // 4.
            case 0:
                this.lineWidth = width;
                this.topWidth = width;
                this.rightWidth = width;
                this.bottomWidth = width;
                break;
            case 1:
                this.lineWidth = width;
                break;
            case 2:
                this.topWidth = width;
                break;
            case 3:
                this.rightWidth = width;
                break;
            case 4:
                this.bottomWidth = width;
                break;
        }
    }

    /**
     * Side 0 and out-of-range sides read as 0.0, the same as an unset width.
     */
    public double getLineWidth(int side) {
        if (side == 1) return this.lineWidth;
        if (side == 2) return this.topWidth;
        if (side == 3) return this.rightWidth;
        if (side == 4) return this.bottomWidth;
        return 0.0;
    }

    /**
     * Same numbering as setLineWidth: 1 is borderColor, 2 to 4 are top, right and bottom, 0 writes
     * all four, and other values are ignored.
     */
    public void setBorderColor(int side, String color) {
        switch (side) {
            case 0:
                this.borderColor = color;
                this.topColor = color;
                this.rightColor = color;
                this.bottomColor = color;
                break;
            case 1:
                this.borderColor = color;
                break;
            case 2:
                this.topColor = color;
                break;
            case 3:
                this.rightColor = color;
                break;
            case 4:
                this.bottomColor = color;
                break;
        }
    }

    /**
     * Sides outside 1 to 4, including 0, return "#ffffff" instead of any stored colour.
     */
    public String getBorderColor(int side) {
        if (side == 1) return this.borderColor;
        if (side == 2) return this.topColor;
        if (side == 3) return this.rightColor;
        if (side == 4) return this.bottomColor;
        return "#ffffff";
    }

    public void setFillColor(String color) {
        this.fillColor = color;
    }

    public String getFillColor() {
        return this.fillColor;
    }

    /**
     * Nothing in this class assigns writingMode after the constructor, so this returns "lr-tb".
     */
    public String getWritingMode() {
        return this.writingMode;
    }

    public void setVAlign(String vAlign) {
        this.vAlign = vAlign;
    }

    public String getVAlign() {
        return this.vAlign;
    }

    /**
     * The order here differs from BoxStyle: 2 is left and 3 is right, while BoxStyle uses 2 for
     * right and 4 for left.
     */
    public void setMargin(int side, double margin) {
        switch (side) {
            case 0:
                this.marginTop = margin;
                this.marginLeft = margin;
                this.marginRight = margin;
                this.marginBottom = margin;
                break;
            case 1:
                this.marginTop = margin;
                break;
            case 2:
                this.marginLeft = margin;
                break;
            case 3:
                this.marginRight = margin;
                break;
            case 4:
                this.marginBottom = margin;
                break;
        }
    }

    /**
     * Side 0 and out-of-range sides read as 0.0.
     */
    public double getMargin(int side) {
        if (side == 1) return this.marginTop;
        if (side == 2) return this.marginLeft;
        if (side == 3) return this.marginRight;
        if (side == 4) return this.marginBottom;
        return 0.0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * Side 1 is borderStyle, and 2 to 4 are topStyle, rightStyle and bottomStyle; 0 writes all
     * four and other values are ignored.
     */
    public void setBorderStyle(int side, String borderStyle) {
        switch (side) {
            case 0:
                this.borderStyle = borderStyle;
                this.topStyle = borderStyle;
                this.rightStyle = borderStyle;
                this.bottomStyle = borderStyle;
                break;
            case 1:
                this.borderStyle = borderStyle;
                break;
            case 2:
                this.topStyle = borderStyle;
                break;
            case 3:
                this.rightStyle = borderStyle;
                break;
            case 4:
                this.bottomStyle = borderStyle;
                break;
        }
    }

    /**
     * Unknown sides return "solid", which equals the default, so an out-of-range read cannot be
     * told apart from an unchanged style.
     */
    public String getBorderStyle(int side) {
        if (side == 1) return this.borderStyle;
        if (side == 2) return this.topStyle;
        if (side == 3) return this.rightStyle;
        if (side == 4) return this.bottomStyle;
        return "solid";
    }

}
