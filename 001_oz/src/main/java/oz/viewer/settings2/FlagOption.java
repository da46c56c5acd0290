package oz.viewer.settings2;

/**
 * A single boolean setting, off by default, that copyTo carries over to another FlagOption.
 */
public class FlagOption extends SettingsBase {

    private boolean enabled;

    public FlagOption(ViewerContext viewerContext) {
        super(viewerContext);
        this.enabled = false;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void copyTo(FlagOption flagOption) {
        flagOption.enabled = this.enabled;
    }
}
