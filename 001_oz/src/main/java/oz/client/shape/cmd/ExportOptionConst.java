package oz.client.shape.cmd;

/** User Option Export Format Value
 * 
 */
public class ExportOptionConst {

	/** PDF File Format */
	public static final String PDF = "PDF";
	/** XLS File Format */
	public static final String XLS = "XLS";
	/** XLSX File Format */
	public static final String XLSX = "XLSX";
	/** DOC File Format */
	public static final String DOC = "DOC";
	/** DOCX File Format */
	public static final String DOCX = "DOCX";
	/** PPT File Format */
	public static final String PPT = "PPT";
	/** PPTX File Format */
	public static final String PPTX = "PPTX";
	/** HTML File Format */
	public static final String HTML = "HTML";
	/** TXT File Format */
	public static final String TXT = "TXT";
	/** CSV File Format */
	public static final String CSV = "CSV";
	/** JPG File Format */
	public static final String JPG = "JPG";
	/** SVG File Format */
	public static final String SVG = "SVG";
	/** TIF File Format */
	public static final String TIF = "TIF";
	/** HML File Format */
	public static final String HML = "HML";
	/** HWPX File Format */
	public static final String HWPX = "HWPX";
	/** ODT File Format */
	public static final String ODT = "ODT";
	/** MHT File Format */
	public static final String MHT = "MHT";
	/** Do not register */
	public static final String Nothing = "Nothing";
	/** Register by nPrintable value */
	public static final String ByPrintable = "ByPrintable";
	/** Register all Export option */
	public static final String All = "All";
	/** Bankbook File Format */
	public static final String Bankbook = "Bankbook";
	/** GUL File Format */
	public static final String GUL = "GUL";
	/** PNG File Format */
	public static final String PNG = "PNG";
	/** GIF File Format */
	public static final String GIF = "GIF";
	/** OPZ File Format */
	public static final String OPZ = "OPZ";
}
