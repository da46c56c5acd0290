package oz.client.shape.cmd;

/** Fit To Right Margin Consts
 */
public class FitToRightMarginConst {

	/** Not expanded */
	public static final String None = "None";
	/** Last Page Extension */
	public static final String LastHorizontalPage = "LastHorizontalPage";
	/** All Page Extension */
	public static final String AllPages = "AllPages";
}
