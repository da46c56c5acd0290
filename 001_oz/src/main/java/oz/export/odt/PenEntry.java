package oz.export.odt;

/** Rectangle style of the ODT styles part (name "RS"+index). */
class PenEntry {
    int index;
    String fillColor;
    String strokeColor;
    double strokeWidth;
    boolean transparent;

    PenEntry(int index, String fillColor, String strokeColor, double strokeWidth, boolean transparent) {
        this.index = index;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.transparent = transparent;
    }
}
