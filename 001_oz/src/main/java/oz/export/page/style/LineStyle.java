/*
 * Holds stroke settings for a line: name, dash, width, colour, pattern, endpoint, cap and join,
 * each passed unchanged through its setter and getter.
 */
package oz.export.page.style;

public class LineStyle {

    private String name;
    private String dash;
    private String endpoint;
    private String startArrow;
    private double width;
    private String color;
    private String pattern;
    private String cap;
    private String join;

    /**
     * endpoint is not assigned here, so getEndpoint returns null until setEndpoint is called,
     * whereas the other strings start empty or with a default.
     */
    public LineStyle() {
        this.name = "";
        this.startArrow = "none";
        this.dash = "solid";
        // Default stroke: width 0.0017, dash "solid", colour black.
        this.width = 0.0017;
        this.color = "#000000";
        this.pattern = "";
        this.cap = "";
        this.join = "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setDash(String dash) {
        this.dash = dash;
    }

    public String getDash() {
        return this.dash;
    }

    /**
     * Stored unscaled, unlike the widths in DashStyle.
     */
    public void setWidth(double width) {
        this.width = width;
    }

    public double getWidth() {
        return this.width;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return this.pattern;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getCap() {
        return this.cap;
    }

    public void setJoin(String join) {
        this.join = join;
    }

    public String getJoin() {
        return this.join;
    }

}
