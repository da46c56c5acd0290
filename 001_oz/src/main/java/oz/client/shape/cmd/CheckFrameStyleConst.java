package oz.client.shape.cmd;

/** CheckFrame Style Consts
 */
public class CheckFrameStyleConst {

	/** Standard Style */
	public static final String Standard = "Standard";
	/** XP Style */
	public static final String WindowsXP = "WindowsXP";
	/** Flat Style */
	public static final String Flat = "Flat";
}
