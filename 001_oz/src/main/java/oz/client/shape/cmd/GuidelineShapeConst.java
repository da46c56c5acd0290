package oz.client.shape.cmd;

/** Guideline Shape Consts
 */
public class GuidelineShapeConst {

	/** No line */
	public static final String None = "None";
	/** Default line */
	public static final String Default = "Default";
	/** Underline */
	public static final String Underline = "Underline";
}
