/*
 * Adds three han97 save flags to the HML page settings: save as table, save links for the table of
 * contents, and save links for URLs. copyTo copies these three after the inherited fields.
 */
package oz.viewer.settings2;

public class Han97Settings extends HmlSettings {

    // values read by SettingsApplier
    /** han97.saveastable */
    private boolean saveAsTable;
    /** han97.savelinktoc */
    private boolean saveLinkToc;
    /** han97.savelinkurl */
    private boolean saveLinkUrl;



    /**
     * resetFlags is not overridden here, so this call repeats the reset that the HmlSettings
     * constructor already ran, leaving the same defaults.
     */
    public Han97Settings(ViewerContext context) {
        super(context);
        this.resetFlags();
    }

    @Override
    public void copyTo(PageSettings dest) {
        super.copyTo(dest);
        // dest must be a Han97Settings. Otherwise this cast throws ClassCastException, after
        // super.copyTo has already written the inherited fields.
        Han97Settings that = (Han97Settings) dest;
        that.saveAsTable = this.saveAsTable;
        that.saveLinkToc = this.saveLinkToc;
        that.saveLinkUrl = this.saveLinkUrl;
    }

    public void setSaveAsTable(boolean value) {
        this.saveAsTable = value;
    }

    public boolean isSaveAsTable() {
        return saveAsTable;
    }

    /**
     * These override the HmlSettings methods of the same name and work on this class's own fields,
     * which are separate from the private ones in HmlSettings. HmlSettings.copyTo carries the
     * parent's fields, and this copyTo carries these.
     */
    public void setSaveLinkToc(boolean value) {
        this.saveLinkToc = value;
    }

    public boolean isSaveLinkToc() {
        return saveLinkToc;
    }

    public void setSaveLinkUrl(boolean value) {
        this.saveLinkUrl = value;
    }

    public boolean isSaveLinkUrl() {
        return saveLinkUrl;
    }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean fillPage;
    private boolean keepLabelSize;
    public boolean isFillPage() { return fillPage; }
    public boolean isKeepLabelSize() { return keepLabelSize; }
}
