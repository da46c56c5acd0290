/*
 * Holds axis settings whose defaults are set in the constructor. Only visibility, step, count and
 * the hidden flag can be read back, and nothing in the class changes any field after construction.
 */
package oz.export.excel;

public class AxisOptions {

    private boolean visible;
    private int start;
    private int step;
    private Number value;
    private String label;
    private int count;
    private boolean sorted;
    private boolean hidden;
    private boolean grouped;
    private boolean linked;
    private boolean fixed;

    public AxisOptions() {
        visible = false;
        hidden = false;
        sorted = false;
        grouped = false;
        linked = false;
        fixed = false;

        start = 0;
        value = 0.0;
        count = 0;
        label = "";
        // Step starts at 1, while every other number starts at zero and the label starts empty.
        step = 1;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getStep() {
        return step;
    }

    public int getCount() {
        return count;
    }

    public boolean isHidden() {
        return hidden;
    }
}
