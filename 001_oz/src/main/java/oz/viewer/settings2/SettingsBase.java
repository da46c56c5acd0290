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
}
