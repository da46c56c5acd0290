package oz.viewer.settings2;

/**
 * A single boolean setting, off by default, that copyTo carries over to another StatusBarSettings.
 */
public class StatusBarSettings extends SettingsBase {

    private boolean enabled;

    public StatusBarSettings(ViewerContext viewerContext) {
        super(viewerContext);
        this.enabled = false;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void copyTo(StatusBarSettings flagOption) {
        flagOption.enabled = this.enabled;
    }
}
