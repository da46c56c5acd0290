package oz.export.odt;

/** Table column style (name "TableCS"+index); width in inches. */
class WidthEntry {
    int index;
    double width;

    WidthEntry(int index, double width) {
        this.index = index;
        this.width = width;
    }
}
