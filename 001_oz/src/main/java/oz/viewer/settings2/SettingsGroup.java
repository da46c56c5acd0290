package oz.viewer.settings2;

import app.core.OZ;
import app.core.StringMap;

/**
 * Viewer settings of the fields of one report group, keyed by field name.
 */
public class SettingsGroup extends SettingsBase {
	private final StringMap settings = new StringMap();

	public SettingsGroup(ViewerContext owner) {
		super(owner);
	}

	public StringMap getAll() { return settings; }

	/** the setting whose field name matches without regard to case, or null */
	public ViewerSettings findSetting(String name) {
		for (Object key : settings.keySet())
			if (OZ.compareIgnoreCase((String) key, name) == 0)
				return (ViewerSettings) settings.get(key);
		return null;
	}
}
