package oz.viewer.settings2;

/**
 * File settings that can be copied to another instance.
 *
 *
 */
public class CopySettings extends FileSettings {

    // values read by SettingsApplier
    /** brl.extension */
    private String extension = "";


    /**
     * Create copyable file settings.
     *
     * @param context Viewer context.
     */
    public CopySettings(ViewerContext context) {
        super(context);
    } // CopySettings

    /**
     * No super.copyTo call is made. Only these four FileSettings fields are copied.
     */
    public void copyTo(CopySettings pDestSettings) {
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
