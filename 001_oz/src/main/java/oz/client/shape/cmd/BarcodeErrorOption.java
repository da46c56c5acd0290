/*
 * Holds the barcode error display options as strings equal to their field names.
 */
package oz.client.shape.cmd;

public class BarcodeErrorOption {
	public final static String ShowErrorData   = "ShowErrorData";
	public final static String ShowErrorSize   = "ShowErrorSize";
	public final static String ShowEmptyData   = "ShowEmptyData";
}
