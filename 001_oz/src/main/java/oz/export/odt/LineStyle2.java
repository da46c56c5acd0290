package oz.export.odt;

/** Dash style of the ODT styles part: name, display name, dash length and gap (inches). */
class LineStyle2 {
    String name;
    String displayName;
    double length;
    double distance;

    LineStyle2(String name) {
        this(name, name, 0.0, 0.0);
    }

    LineStyle2(String name, String displayName, double length, double distance) {
        this.name = name;
        this.displayName = displayName;
        this.length = length;
        this.distance = distance;
    }
}
