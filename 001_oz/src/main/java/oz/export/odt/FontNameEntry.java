package oz.export.odt;

/** Font face declaration of the ODT document. */
class FontNameEntry {
    int index;
    String name;

    FontNameEntry(int index, String name) {
        this.index = index;
        this.name = name;
    }
}
