package oz.export.odt;

/** Table style of the ODT styles part (name "TableS"+index). */
class Table2 {
    int index;
    String name;
    double width;

    Table2(int index, String name, double width) {
        this.index = index;
        this.name = name;
        this.width = width;
    }
}
