/*
 * Holds chart options: label, caption, colour, rotation, integer width, height and depth, and
 * flags for legend, grid, title, axis, values, smoothing and stacking. Each setter stores its
 * argument as is and the matching getter returns it. No value is range-checked or tied to another
 * field.
 */
package oz.export.page.style;

public class ChartSettings {
    private String label;
    private String caption;
    private String color;
    private double rotation;
    private int width;
    private int height;
    private boolean showLegend;
    private boolean showGrid;
    private boolean showTitle;
    private boolean showAxis;
    private boolean showValues;
    private int depth;
    private boolean smooth;
    private boolean stacked;

    /**
     * Defaults: empty label and caption, black colour, width 100 by height 10, depth 0, rotation
     * -0.0138, and every flag off.
     */
    public ChartSettings() {
        this.label = "";
        this.caption = "";
        this.color = "#000000";
        this.rotation = -0.0138;
        this.width = 100;
        this.height = 10;
        this.showLegend = false;
        this.showGrid = false;
        this.showTitle = false;
        this.showAxis = false;
        this.showValues = false;
        this.depth = 0;
        this.smooth = false;
        this.stacked = false;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }

    /**
     * Stored without normalising, so negative values such as the default stay negative.
     */
    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public double getRotation() {
        return this.rotation;
    }

    /**
     * Ints with no lower bound, so zero or negative sizes are accepted as given.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Every show-flag setter names its parameter visible, yet each one changes only its own flag.
     */
    public void setShowLegend(boolean visible) {
        this.showLegend = visible;
    }

    public boolean isShowLegend() {
        return this.showLegend;
    }

    public void setShowGrid(boolean visible) {
        this.showGrid = visible;
    }

    public boolean isShowGrid() {
        return this.showGrid;
    }

    public void setShowTitle(boolean visible) {
        this.showTitle = visible;
    }

    public boolean isShowTitle() {
        return this.showTitle;
    }

    public void setShowAxis(boolean visible) {
        this.showAxis = visible;
    }

    public boolean isShowAxis() {
        return this.showAxis;
    }

    public void setShowValues(boolean visible) {
        this.showValues = visible;
    }

    public boolean isShowValues() {
        return this.showValues;
    }

    /**
     * Independent of stacked; both may be true at once.
     */
    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public boolean isSmooth() {
        return this.smooth;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    public boolean isStacked() {
        return this.stacked;
    }

    /**
     * Stored as given; 0 is the default and negatives are not rejected.
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return this.depth;
    }

}
