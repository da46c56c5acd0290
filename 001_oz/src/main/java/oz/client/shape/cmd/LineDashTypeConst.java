package oz.client.shape.cmd;

/**Line Objects' Separate Style Const */
public class LineDashTypeConst {

	/** Dash */
	public static final String Dash = "Dash";
	/** Round Dot */
	public static final String RoundDot = "RoundDot";
}
