package oz.viewer.settings2;

/**
 * File settings that can be copied to another instance.
 *
 *
 */
public class CopySettings extends FileSettings {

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
    }
}
