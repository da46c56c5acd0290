package oz.export.odt;

/** Line-end marker of the ODT styles part: its name and arrow type. */
class ImageRef {
    String name;
    int type;

    ImageRef(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
