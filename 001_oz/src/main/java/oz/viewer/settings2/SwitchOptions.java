package oz.viewer.settings2;

/**
 * An option group switched on or off as a whole, with the qualifiers the viewer reads of it: the
 * multi-report and multi-document modes (current report only) and the security list (blacklist,
 * restricted). Each use has its own instance in the ViewerContext.
 */
public class SwitchOptions extends SettingsBase {
	private boolean enabled;
	private boolean currentOnly;
	private boolean blacklist;
	private boolean restricted;

	public SwitchOptions(ViewerContext owner) {
		super(owner);
	}

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean value) { enabled = value; }
	public boolean isCurrentOnly() { return currentOnly; }
	public void setCurrentOnly(boolean value) { currentOnly = value; }
	public boolean isBlacklist() { return blacklist; }
	public void setBlacklist(boolean value) { blacklist = value; }
	public boolean isRestricted() { return restricted; }
	public void setRestricted(boolean value) { restricted = value; }

	public void copyTo(SwitchOptions other) {
		other.enabled = enabled;
		other.currentOnly = currentOnly;
		other.blacklist = blacklist;
		other.restricted = restricted;
	}
}
