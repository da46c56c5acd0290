package oz.client.shape.cmd;

/** Graph Type
 */
public class DrawingTypeConst {

	/** Label */
	public static final String Label = "Label";
	/** Static Image */
	public static final String Image = "Image";
	/** Barcode */
	public static final String Barcode = "Barcode";
	/** PDF417 2D Barcode */
	public static final String PDF417Barcode = "PDF417Barcode";
	/** HTML Element */
	public static final String HTML = "HTML";
	/** User Component */
	public static final String UserComponent = "UserComponent";
	/** QR Code */
	public static final String QRBarcode = "QRBarcode";
	/** DataMatrix Barcode */
	public static final String DataMatrixBarcode = "DataMatrixBarcode";
}
