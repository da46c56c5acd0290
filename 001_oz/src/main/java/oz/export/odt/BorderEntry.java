package oz.export.odt;

/** Line style of the ODT styles part (name "LS"+index): stroke kind, colour, width, dash, cap and end markers. */
class BorderEntry {
    int index;
    String stroke;
    double width;
    String color;
    String dash;
    String cap;
    String markerStart;
    String markerEnd;

    BorderEntry(int index, String stroke, double width, String color, String dash, String cap) {
        this(index, stroke, width, color, dash, cap, "", "");
    }

    BorderEntry(int index, String stroke, double width, String color, String dash, String cap, String markerStart, String markerEnd) {
        this.index = index;
        this.stroke = stroke;
        this.width = width;
        this.color = color;
        this.dash = dash;
        this.cap = cap;
        this.markerStart = markerStart;
        this.markerEnd = markerEnd;
    }
}
