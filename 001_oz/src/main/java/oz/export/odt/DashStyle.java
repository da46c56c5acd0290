package oz.export.odt;

/** Dash style of the ODT styles part: name, display name, dash length and gap (inches). */
class DashStyle {
    String name;
    String displayName;
    double length;
    double distance;

    DashStyle(String name) {
        this(name, name, 0.0, 0.0);
    }

    DashStyle(String name, String displayName, double length, double distance) {
        this.name = name;
        this.displayName = displayName;
        this.length = length;
        this.distance = distance;
    }
}
