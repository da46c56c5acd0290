package oz.client.shape.cmd;

/** Chart Text Position Consts
 */
public class ChartTextPositionConst {

	/** Default */
	public static final String Default = "Default";
	/** Lower */
	public static final String CenterLower = "CenterLower";
	/** Upper */
	public static final String CenterUpper = "CenterUpper";
	/** Middle */
	public static final String CenterMiddle = "CenterMiddle";
	/** Top Lower */
	public static final String TopLower = "TopLower";
	/** Top Upper */
	public static final String TopUpper = "TopUpper";
	/** Top Middle */
	public static final String TopMiddle = "TopMiddle";
	/** Bottom Upper */
	public static final String BottomUpper = "BottomUpper";
	/** Bottom Lower */
	public static final String BottomLower = "BottomLower";
	/** Bottom Middle */
	public static final String BottomMiddle = "BottomMiddle";
	/** Show with Link Line */
	public static final String ShowWithLinkLine = "ShowWithLinkLine";
}
