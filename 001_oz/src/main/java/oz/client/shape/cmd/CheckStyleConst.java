package oz.client.shape.cmd;

/** Check Styles
 */
public class CheckStyleConst {

	/** Radio Check Style */
	public static final String Radio = "Radio";
	/** Check CheckStyle */
	public static final String Check = "Check";
	/** Circle CheckStyle */
	public static final String Circle = "Circle";
}
