package oz.client.shape.cmd;

/** Gradient Types
 */
public class GradientTypeConst {

	/** System Default Setting */
	public static final String Default = "Default";
	/** From Topleft to Bottomright */
	public static final String LeftTop_BottomRight = "LeftTop_BottomRight";
	/** From middle Topleft to Bottomright finally back to Topleft	 */
	public static final String LeftTop_Center_BottomRight = "LeftTop_Center_BottomRight";
	/** From Bottomright to Topleft */
	public static final String BottomRight_LeftTop = "BottomRight_LeftTop";
	/** From middle Bottomright to Topleft finally back to Bottomright */
	public static final String BottomRight_Center_LeftTop = "BottomRight_Center_LeftTop";
	/** From Top to Bottom */
	public static final String Top_Bottom = "Top_Bottom";
	/** From middle Top to Bottom finally back to Top */
	public static final String Top_Center_Bottom = "Top_Center_Bottom";
	/** From Bottom to Top	 */
	public static final String Bottom_Top = "Bottom_Top";
	/** From middle Bottom to Top finally back to Bottom */
	public static final String Bottom_Center_Top = "Bottom_Center_Top";
	/** From Righttop to Leftbottom */
	public static final String RightTop_LeftBottom = "RightTop_LeftBottom";
	/** From middle Righttop to Leftbottom finally back to Righttop */
	public static final String RightTop_Center_LeftBottom = "RightTop_Center_LeftBottom";
	/** From Leftbottom to Righttop */
	public static final String LeftBottom_RightTop = "LeftBottom_RightTop";
	/** From middle Leftbottom to Righttop finally back to Leftbottom */
	public static final String LeftBottom_Center_RightTop = "LeftBottom_Center_RightTop";
	/** From Left to Right */
	public static final String Left_Right = "Left_Right";
	/** From middle Left to Right finally back to Left */
	public static final String Left_Center_Right = "Left_Center_Right";
	/** From Right to Left */
	public static final String Right_Left = "Right_Left";
	/** From middle Right to Left finally back to Right */
	public static final String Right_Center_Left = "Right_Center_Left";
}
