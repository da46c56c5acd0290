package oz.export.odt;

/** Paragraph style of the ODT styles part (name "PARAS"+index). */
class ParagraphStyle {
    int index;
    String textAlign;
    double marginTop;
    double marginBottom;

    ParagraphStyle(int index, String textAlign, double marginTop, double marginBottom) {
        this.index = index;
        this.textAlign = textAlign;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
    }
}
