package oz.export.odt;

/** Table style of the ODT styles part (name "TableS"+index). */
class TableStyle {
    int index;
    String name;
    double width;

    TableStyle(int index, String name, double width) {
        this.index = index;
        this.name = name;
        this.width = width;
    }
}
