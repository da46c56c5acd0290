package oz.export.odt;

/** Frame (graphic) style of the ODT styles part (name "GS"+index); sizes in inches. */
class GraphicStyleEntry {
    int index;
    boolean borderHidden;
    double strokeWidth;
    String strokeColor;
    double leftPadding;
    double rightPadding;
    double topPadding;
    double bottomPadding;
    String fillColor;
    boolean transparent;
    String verticalAlign;
    String horizontalAlign;
    int opacity;
    double leftMargin;
    double rightMargin;
    double topMargin;
    double bottomMargin;

    GraphicStyleEntry(int index, boolean borderHidden, double strokeWidth, String strokeColor, double leftPadding, double rightPadding, double topPadding, double bottomPadding, String fillColor, boolean transparent, String verticalAlign, String horizontalAlign, int opacity, double leftMargin, double rightMargin, double topMargin, double bottomMargin) {
        this.index = index;
        this.borderHidden = borderHidden;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
        this.fillColor = fillColor;
        this.transparent = transparent;
        this.verticalAlign = verticalAlign;
        this.horizontalAlign = horizontalAlign;
        this.opacity = opacity;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }
}
