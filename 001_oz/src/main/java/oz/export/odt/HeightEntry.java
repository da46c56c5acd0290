package oz.export.odt;

/** Table row style (name "TableRS"+index); height in inches. */
class HeightEntry {
    int index;
    double height;

    HeightEntry(int index, double height) {
        this.index = index;
        this.height = height;
    }
}
