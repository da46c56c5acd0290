package oz.viewer.settings2;

/**
 * On/off toggle property settings.
 *
 *
 */
public class PptxSettings extends PageSettings {

    /**
     * Enabled flag.
     */
    private boolean enabled;

    // values read by SettingsApplier
    /** pptx.saveastable */
    private boolean saveAsTable;


    /**
     * Create toggle settings.
     *
     * @param context Viewer context.
     */
    public PptxSettings(ViewerContext context) {
        super(context);
        enabled = true;
    } // PptxSettings

    /**
     * Enable toggle feature?
     *
     * @param enabled enabled flag.
     */
    public void setEnabled5(boolean enabled) {
        this.enabled = enabled;
    } // setEnabled5

    /**
     * Is toggle enabled?
     *
     * @return true if toggle enabled.
     */
    public boolean isEnabled5() {
        return enabled;
    } // isEnabled5

    public void copyTo(PptxSettings that) {
        // This overload runs only when the static type is PptxSettings.
        super.copyTo(that);
        that.enabled = enabled;
        that.saveAsTable = this.saveAsTable;
    }

    public void setSaveAsTable(boolean value) {
        this.saveAsTable = value;
    }

    public boolean isSaveAsTable() {
        return saveAsTable;
    }
}
