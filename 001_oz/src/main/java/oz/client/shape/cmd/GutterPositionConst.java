package oz.client.shape.cmd;

/** Gutter Position Consts
 */
public class GutterPositionConst {

	/** Set Gutter on Left */
	public static final String Left = "Left";
	/** Set Gutter on Right */
	public static final String Right = "Right";
}
