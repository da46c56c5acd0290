package oz.client.shape.cmd;

/** Line Type Consts
 */
public class LineTypeConst {

	/** Horizontal line */
	public static final String Horizontal = "Horizontal";
	/** Vertical line */
	public static final String Vertical = "Vertical";
	/** Diagonal line to right */
	public static final String Slash = "Slash";
	/** Reverse Diagonal Line */
	public static final String BackSlash = "BackSlash";
}
