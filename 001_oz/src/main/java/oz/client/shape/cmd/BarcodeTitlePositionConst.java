/*
 * Holds the barcode title positions as strings equal to their field names.
 */
package oz.client.shape.cmd;

public class BarcodeTitlePositionConst {
	public final static String None            = "None";
	public final static String Top             = "Top";
	public final static String Bottom          = "Bottom";
}
