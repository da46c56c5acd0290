package oz.viewer.settings2;

/**
 * SettingsBase
 * Base for setting groups; keeps the owning ViewerContext.
 */
public class SettingsBase {
	protected ViewerContext owner;

	/**
	 * The owner is kept as given and can be read back through getOwner.
	 */
	public SettingsBase(ViewerContext owner) {
		this.owner = owner;
	}

	public ViewerContext getOwner() {
		return owner;
	}

	/** how control shapes show in the output of this group: 4096 hidden, 4351 shown, else the report's mode */
	protected int displayMode;
	protected int highlightColor;
	public int getDisplayMode() { return displayMode; }
	public void setDisplayMode(int mode) { displayMode = mode; }
	public int getDefaultDisplayMode() { return displayMode; }
	public int getHighlightColor() { return highlightColor; }
	public void setHighlightColor(int color) { highlightColor = color; }
}
