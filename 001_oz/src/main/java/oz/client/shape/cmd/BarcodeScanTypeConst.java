/*
 * Holds the barcode scan type names as strings, each equal to its field name, including case and
 * underscores.
 */
package oz.client.shape.cmd;

public class BarcodeScanTypeConst {
 	/**
 	 * The first three are group choices: all formats, linear formats or two-dimensional formats.
 	 */
 	public final static String All             = "All";
 	public final static String One_Dimensional = "One_Dimensional";
 	public final static String Two_Dimensional = "Two_Dimensional";

 	/**
 	 * The linear formats follow; CODE93_MOD47 and CODE128AUTO_MOD103 use the same strings as the
 	 * BarcodeStyleConst fields with those names.
 	 */
 	public final static String CODE39          =    "CODE39";
	public final static String CODE93_MOD47    =    "CODE93_MOD47";
	public final static String CODE128AUTO_MOD103         =    "CODE128AUTO_MOD103";
	public final static String CODABAR         =    "CODABAR";
	public final static String UPCA            =    "UPCA";
	public final static String UPCE            =   "UPCE";
	public final static String EAN8           =   "EAN8";
	public final static String EAN13            =   "EAN13";
	public final static String ITF      =         "ITF";
	public final static String RSS14    =         "RSS14";
	public final static String RSS_EXPANDED    =  "RSS_EXPANDED";

	/**
	 * The two-dimensional formats follow.
	 */
	public final static String QRCODE      =     "QRCODE";
	public final static String DATAMATRIX    =   "DATAMATRIX";
	public final static String AZTEC         =  "AZTEC";
	public final static String PDF417         =  "PDF417";
}
