/*
 * Adds top and bottom margin values to PageSettings; resetDefaults restores them, and copyTo
 * copies them onto another MarginSettings after the base copy.
 */
package oz.viewer.settings2;

public class MarginSettings extends PageSettings {
    public MarginSettings(ViewerContext context) {
        super(context);

        resetDefaults();
    }

    public void resetDefaults() {
        // resetDefaults touches only these two margins and none of the inherited page fields, so a
        // later call restores 0.2 and 0.3 alone.
        marginTop = 0.2;
        marginBottom = 0.3;
    }

    public void setMarginTop(double v) {
        marginTop = v;
    }

    public double getMarginTop() {
        return marginTop;
    }

    public void setMarginBottom(double v) {
        marginBottom = v;
    }

    public double getMarginBottom() {
        return marginBottom;
    }

    @Override
    public void copyTo(PageSettings glp) {
        super.copyTo(glp);
        MarginSettings mp = (MarginSettings) glp;
        mp.marginTop = marginTop;
        mp.marginBottom = marginBottom;
    }

    private double marginTop;
    private double marginBottom;
}
