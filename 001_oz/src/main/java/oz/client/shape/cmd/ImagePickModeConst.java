package oz.client.shape.cmd;

/**
 * Image Pick Mode
 */
public class ImagePickModeConst {

	/** Default Setting */
	public static final String Default = "Default";
	/** File Image */
	public static final String Explorer = "Explorer";
	/** Gallery */
	public static final String Gallery = "Gallery";
	/** Camera */
	public static final String Camera = "Camera";
	/** Seal */
	public static final String Seal = "Seal";
	/** Fax Scan */
	public static final String Fax = "Fax";
	/** Scan */
	public static final String Scan = "Scan";
	/** Pick from results */
	public static final String Choice = "Choice";
	/** ID Scanning */
	public static final String ID = "ID";
}
