package oz.client.shape.cmd;

/** Filter Type
 */
public class InputFilterTypeConst {

	/** Bar Code Scan Filter */
	public static final String BarcodeScanFilter = "BarcodeScanFilter";
	/** ID Scan Filter */
	public static final String IDScanFilter = "IDScanFilter";
	/** Image Filter */
	public static final String ImageFilter = "ImageFilter";
	/** Number Text Filter */
	public static final String NumberTextFilter = "NumberTextFilter";
	/** Seal Scan Filter */
	public static final String SealScanFilter = "SealScanFilter";
	/** String Text Filter */
	public static final String StringTextFilter = "StringTextFilter";
	/** NFC Scan Filter */
	public static final String NFCScanFilter = "NFCScanFilter";
}
