package oz.client.shape.cmd;

/** Gradient Direction Consts
 */
public class GradientDirectionConst {

	/** Horizontal */
	public static final String Horizontal = "Horizontal";
	/** Vertical */
	public static final String Vertical = "Vertical";
	/** Slash */
	public static final String Slash = "Slash";
	/** Backslash */
	public static final String BackSlash = "BackSlash";
}
