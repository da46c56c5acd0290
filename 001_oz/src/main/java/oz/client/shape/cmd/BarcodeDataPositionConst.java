/*
 * Holds the barcode data text positions as strings equal to their field names.
 */
package oz.client.shape.cmd;

public class BarcodeDataPositionConst {
	public final static String None            = "None";
	public final static String Top             = "Top";
	public final static String Bottom          = "Bottom";
}
