package oz.viewer.settings2;

/**
 * On/off toggle settings, off by default.
 *
 *
 */
public class EformXmlSettings extends PageSettings {

	/**
	 * Toggle enabled?
	 */
	private boolean enabled;

	/**
	 * Create toggle settings.
	 *
	 * @param context Viewer context settings.
	 *
	 */
	public EformXmlSettings(ViewerContext context) {
		super(context);
		enabled = false;
	} // EformXmlSettings

	public void copyTo(EformXmlSettings that) {
		// This overload runs only when the static type is EformXmlSettings. A
		// PageSettings-typed call goes through the override below.
		super.copyTo(that);
		that.enabled = enabled;
	} // copyTo

	@Override
	public void copyTo(PageSettings that) {
		super.copyTo(that);
		if (that instanceof EformXmlSettings) {
			((EformXmlSettings) that).enabled = enabled;
		}
	} // copyTo

	/**
	 * Set the enabled flag.
	 *
	 * @param enabled enabled flag.
	 */
	public void setEnabled6(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Get the enabled value.
	 *
	 * @return enabled flag.
	 */
	public boolean isEnabled6() {
		return enabled;
	} // isEnabled6

	/** eform_xml.groupbyreport: the toggle XmlStateWriter reads to write each report's inputs under its name */
	public void setGroupByReport(boolean value) {
		setEnabled6(value);
	}
} // class EformXmlSettings
