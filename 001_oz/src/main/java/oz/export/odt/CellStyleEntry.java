package oz.export.odt;

/**
 * Table cell style of the ODT styles part (name "TableCellS"+index). Sides are left, right, top,
 * bottom; widths and paddings in inches.
 */
class CellStyleEntry {
    int index;
    boolean borderHidden;
    double leftBorderWidth, rightBorderWidth, topBorderWidth, bottomBorderWidth;
    double leftPadding, rightPadding, topPadding, bottomPadding;
    String leftBorderColor, rightBorderColor, topBorderColor, bottomBorderColor;
    String background;
    String verticalAlign;
    boolean transparent;
    int opacity;
    String leftBorderStyle, rightBorderStyle, topBorderStyle, bottomBorderStyle;

    CellStyleEntry(int index, boolean borderHidden, double left, double right, double top, double bottom, double leftPadding,
            double rightPadding, double topPadding, double bottomPadding, String leftColor, String rightColor, String topColor,
            String bottomColor, String background, String verticalAlign, boolean transparent, int opacity, String leftStyle,
            String rightStyle, String topStyle, String bottomStyle) {
        this.index = index;
        this.borderHidden = borderHidden;
        this.leftBorderWidth = left;
        this.rightBorderWidth = right;
        this.topBorderWidth = top;
        this.bottomBorderWidth = bottom;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
        this.leftBorderColor = leftColor;
        this.rightBorderColor = rightColor;
        this.topBorderColor = topColor;
        this.bottomBorderColor = bottomColor;
        this.background = background;
        this.verticalAlign = verticalAlign;
        this.transparent = transparent;
        this.opacity = opacity;
        this.leftBorderStyle = leftStyle;
        this.rightBorderStyle = rightStyle;
        this.topBorderStyle = topStyle;
        this.bottomBorderStyle = bottomStyle;
    }
}
