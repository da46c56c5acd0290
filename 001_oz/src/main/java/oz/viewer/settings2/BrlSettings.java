package oz.viewer.settings2;

/**
 * File settings that can be copied to another instance.
 *
 *
 */
public class BrlSettings extends FileSettings {

    // values read by SettingsApplier
    /** brl.extension */
    private String extension = "";


    /**
     * Create copyable file settings.
     *
     * @param context Viewer context.
     */
    public BrlSettings(ViewerContext context) {
        super(context);
    } // BrlSettings

    /**
     * No super.copyTo call is made. Only these four FileSettings fields are copied.
     */
    public void copyTo(BrlSettings pDestSettings) {
        pDestSettings.pageName = pageName;
        pDestSettings.folder = folder;
        pDestSettings.author = author;
        pDestSettings.subject = subject;
        pDestSettings.extension = this.extension;
    }

    public void setExtension(String value) {
        this.extension = value;
    }

    public String getExtension() {
        return extension;
    }
}
