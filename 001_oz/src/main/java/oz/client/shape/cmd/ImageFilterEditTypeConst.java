package oz.client.shape.cmd;

/** Image Filter Edit Type
 */
public class ImageFilterEditTypeConst {

	/** Disable filter */
	public static final String Disable = "Disable";
	/** Enable filter */
	public static final String Enable = "Enable";
	/** Enable Edit Only */
	public static final String EditOnly = "EditOnly";
	
}
