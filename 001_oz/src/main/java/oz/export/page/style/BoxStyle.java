/*
 * Holds formatting for a box: title, size, bold and italic flags, per-side border widths and
 * margins, tooltip, link, alignment strings, stacking order and writing mode. Values go through
 * setters and getters unchanged. The side-indexed pairs for borders and margins share one
 * numbering: 1 to 4 select top, right, bottom and left, and side 0 on a setter writes all four
 * sides at once.
 */
package oz.export.page.style;

public class BoxStyle {
    private String title;
    private double size;
    private boolean bold;
    /**
     * Border widths per side, addressed by setBorderWidth and getBorderWidth through side numbers
     * 1 to 4.
     */
    private double borderTop, borderRight, borderBottom, borderLeft;
    private String tooltip;
    private String link;
    private boolean italic;
    private String vAlign;
    private String hAlign;
    private int zOrder;
    private String fontFamily;
    private String fontColor;
    private String fontWeight;
    private String fontSize;
    private boolean underline;
    private boolean strikeout;
    private boolean shadow;
    private String writingMode;
    private double marginTop, marginBottom, marginLeft, marginRight;

    /**
     * Defaults: numeric values 0, text values empty, both alignments centred ("middle" vertically,
     * "center" horizontally), writing mode "lr-tb".
     */
    public BoxStyle() {
        this.title = "";
        this.size = 0.0;
        this.bold = false;
        this.borderTop = 0.0;
        this.borderRight = 0.0;
        this.borderBottom = 0.0;
        this.borderLeft = 0.0;
        this.tooltip = "";
        this.link = "";
        this.italic = false;
        this.vAlign = "middle";
        this.hAlign = "center";
        this.zOrder = 0;
        this.fontFamily = "";
        this.fontColor = "";
        this.fontWeight = "";
        this.fontSize = "";
        this.underline = false;
        this.strikeout = false;
        this.shadow = false;
        this.writingMode = "lr-tb";
        this.marginTop = 0;
        this.marginRight = 0;
        this.marginBottom = 0;
        this.marginLeft = 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return this.size;
    }

    public void setBold(boolean isBold) {
        this.bold = isBold;
    }

    public boolean isBold() {
        return this.bold;
    }

    // side: 0 sets all four sides, 1 to 4 set a single side
    public void setBorderWidth(int side, double width) {
        // Side values other than 0 to 4 match no case and leave every border unchanged without
        // raising an error.
        switch (side) {
            // Example: setBorderWidth(0, 1.5) makes getBorderWidth(1) through getBorderWidth(4)
            // each return 1.5.
            case 0:
                this.borderTop = width;
                this.borderRight = width;
                this.borderBottom = width;
                this.borderLeft = width;
                break;
            case 1:
                this.borderTop = width;
                break;
            case 2:
                this.borderRight = width;
                break;
            case 3:
                this.borderBottom = width;
                break;
            case 4:
                this.borderLeft = width;
                break;
        }
    }

    /**
     * Side 0 is not readable: it and any value outside 1 to 4 return 0.0, so widths written with
     * side 0 must be read back one side at a time.
     */
    public double getBorderWidth(int side) {
        if (side == 1) return this.borderTop;
        if (side == 2) return this.borderRight;
        if (side == 3) return this.borderBottom;
        if (side == 4) return this.borderLeft;
        return 0.0;
    }

    // side: 0 sets all four sides, 1 to 4 set a single side
    public void setMargin(int side, double margin) {
        // Uses the same side numbers as setBorderWidth; unknown sides are ignored silently.
        switch (side) {
            case 0:
                this.marginTop = margin;
                this.marginRight = margin;
                this.marginBottom = margin;
                this.marginLeft = margin;
                break;
            case 1:
                this.marginTop = margin;
                break;
            case 2:
                this.marginRight = margin;
                break;
            case 3:
                this.marginBottom = margin;
                break;
            case 4:
                this.marginLeft = margin;
                break;
        }
    }

    /**
     * Sides other than 1 to 4, including 0, return 0.0, which looks the same as a margin set to
     * zero.
     */
    public double getMargin(int side) {
        if (side == 1) return this.marginTop;
        if (side == 2) return this.marginRight;
        if (side == 3) return this.marginBottom;
        if (side == 4) return this.marginLeft;
        return 0.0;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getTooltip() {
        return this.tooltip;
    }

    public void setItalic(boolean isItalic) {
        this.italic = isItalic;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return this.link;
    }

    /**
     * Stored as given with no check against a list of allowed values; the default is "middle".
     */
    public void setVAlign(String vAlign) {
        this.vAlign = vAlign;
    }

    public String getVAlign() {
        return this.vAlign;
    }

    /**
     * Stored as given with no check against a list of allowed values; the default is "center".
     */
    public void setHAlign(String hAlign) {
        this.hAlign = hAlign;
    }

    public String getHAlign() {
        return this.hAlign;
    }

    /**
     * Any int is accepted, including negatives; the default is 0.
     */
    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public int getZOrder() {
        return this.zOrder;
    }


    /**
     * Nothing in this class assigns writingMode after the constructor, so this returns "lr-tb".
     */
    public String getWritingMode() {
        return this.writingMode;
    }

}
