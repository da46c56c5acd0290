package oz.client.shape.cmd;

/** Image Alignment Consts
 */
public class ImageAlignmentConst {

	/**Normal */
	public static final String Normal = "Normal";
	/**Expand */
	public static final String Fit = "Fit";
	/**Center */
	public static final String Center = "Center";
	/**Tile */
	public static final String Tile = "Tile";

	/**by Width-scaled */
	public static final String FitByWidth = "FitByWidth";
	/**by Width-scaled center */
	public static final String FitByWidth_Center = "FitByWidth_Center";
	/**by Height-scaled */
	public static final String FitByHeight = "FitByHeight";
	/**by Height-scaled center */
	public static final String FitByHeight_Center = "FitByHeight_Center";
	/**close as possible */
	public static final String Isotropic = "Isotropic";
	/**closest scale center */
	public static final String Isotropic_Center = "Isotropic_Center";

	/**	top center */
	public static final String TopCenter = "TopCenter";
	/**top right align	 */
	public static final String TopRight = "TopRight";
	/**	left align in the middle */
	public static final String MiddleLeft = "MiddleLeft";
	/**right align in the middle	 */
	public static final String MiddleRight = "MiddleRight";
	/**	left align at the bottom */
	public static final String BottomLeft = "BottomLeft";
	/**center align at the bottom */
	public static final String BottomCenter = "BottomCenter";
	/**right align at the bottom */
	public static final String BottomRight = "BottomRight";
}
