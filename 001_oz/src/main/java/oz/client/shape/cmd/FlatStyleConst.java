package oz.client.shape.cmd;

/**
 * Flat Styles
 */
public class FlatStyleConst {

	/** Flat Style */
	public static final String Flat = "Flat";
	/** Standard Style */
	public static final String Standard = "Standard";
}
