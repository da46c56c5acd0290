/*
 * Holds only public static final constants and no methods or state. The int fields are export-mode
 * bit flags, and the String fields are the exact tokens for property values: alignment, text
 * effects, arrow and line styles, fonts, directions, image placement, buttons, autosize, barcode
 * types, export options, frames, QR levels, check boxes and image pick modes. Every field is a
 * compile-time constant, so its value is inlined into each class compiled against it. Changing a
 * value therefore takes effect only after those classes are recompiled.
 */
package oz.client.shape.cmd;

/* 속성 기본값 Enum */
public class COMP_PROPERTY_ENUM {

	// export mode flags
	public static final int All = 4094;
	/**
	 * All (4094) is the sum of every power of two from 2 through 2048, that is 2^12 - 2. It covers
	 * Pdf through Hml but not the value 1 or ByPrintable. Nothing is 0, so ANDing it with any flag
	 * gives 0.
	 */
	public static final int Nothing = 0; 
	/**
	 * 4096 is 2^12, one bit above the highest bit in All, so All | ByPrintable = 8190 and All &
	 * ByPrintable = 0.
	 */
	public static final int ByPrintable = 4096; //print 할때와 동일하게 

	/**
	 * Each format flag is a distinct power of two, so flags combine with OR and are tested with
	 * AND. For example, Pdf | Xls = 6, and 6 & Doc = 0 shows Doc is not set while 6 & Pdf = 2
	 * shows Pdf is.
	 */
	public static final int Pdf = 2;
	public static final int Xls = 4;
	public static final int Doc = 8; 

	/**
	 * These continue the doubling from 16 to 128 with no gaps, so no two flags share a bit.
	 */
	public static final int Ppt = 16;
	public static final int Html = 32;
	public static final int Txt = 64;  
	public static final int Csv = 128;  

	/**
	 * These run from 256 to 2048. Hml at 2048 is the highest bit included in All.
	 */
	public static final int Jpg = 256;
	public static final int Svg = 512;
	public static final int Tif = 1024; 
	public static final int Hml = 2048; 
	/**
	 * V_TOP and V_BOTTOM hold the same strings as POS_TOP and POS_BOTTOM, so no string comparison
	 * can tell the two groups apart. The surrounding property decides which meaning applies.
	 */
	public static final String V_TOP = "Top";
	public static final String V_MIDDLE = "Middle";
	public static final String V_BOTTOM = "Bottom";

	/**
	 * H_CENTER equals FRAME_CENTER ("Center"), so this group shares a value with the frame group.
	 */
	public static final String H_LEFT = "Left";
	public static final String H_CENTER = "Center";
	public static final String H_RIGHT = "Right";
	public static final String H_LEFTOFTEXT = "LeftOfText";
	public static final String H_RIGHTOFTEXT = "RightOfText";

	public static final String DISTRIBUTED = "Distributed";
	public static final String JUSTIFY = "Justify"; 

	/**
	 * These effect tokens are mixed case, and equals is case-sensitive, so "basic" would not match
	 * EF_BASIC.
	 */
	public static final String EF_BASIC = "Basic";
	public static final String EF_ENGRAVE = "Engrave";
	public static final String EF_HOLLOW = "Hollow";
	public static final String EF_OUTLINE = "Outline";
	public static final String EF_SEGMENTS = "Segments";
	public static final String EF_SHADOW = "Shadow";

	public static final String EF_DIMENTION = "3D";

	/**
	 * BOTH_DIRECT has the same value as AUTOSIZE_BOTH ("Both").
	 */
	public static final String BOTH_DIRECT = "Both";
	public static final String DEFAULT_DIRECT = "Normal";
	public static final String REVERSE_DIRECT = "Reverse";

	/**
	 * CIRCLE holds the same value as CHECK_STYLE_CIRCLE ("Circle").
	 */
	public static final String TRIANGLE = "Triangle";
	public static final String SHARP_TRIANGLE = "SharpTriangle";
	public static final String OPEN_TRIANGLE = "OpenTriangle";
	public static final String CIRCLE = "Circle";
	public static final String SEMI_CIRCLE = "SemiCircle";
	public static final String DIAMOND = "Diamond";

	/**
	 * LINE_HORIZONTAL and LINE_VERTICAL equal STRETCH_HORIZONTAL and STRETCH_VERTICAL, so a bare
	 * "Horizontal" or "Vertical" fits either group.
	 */
	public static final String LINE_HORIZONTAL = "Horizontal";
	public static final String LINE_VERTICAL = "Vertical";
	public static final String LINE_SLASH = "Slash";
	public static final String LINE_BACKSLASH = "BackSlash";
	
	public static final String LINEDASH_DASH = "Dash";
	public static final String LINEDASH_ROUNDDOT = "RoundDot";

	
	/**
	 * Unlike most tokens here, the font style values are all upper case.
	 */
	public static final String FONT_PLAIN = "PLAIN";
	public static final String FONT_BOLD = "BOLD";
	public static final String FONT_ITALIC = "ITALIC";
	public static final String FONT_BOLD_ITALIC = "BOLD_ITALIC";

	public static final String TopToBottom = "TopToBottom";
	public static final String BottomToTop = "BottomToTop";
	public static final String LeftToRight = "LeftToRight";
	public static final String RightToLeft = "RightToLeft";

	public static final String IGNORE_SPACE = "IgnoreSpace";
	public static final String NONASCII_WORD = "NonAsciiWord";
	
	/**
	 * "Default" is also the value of CHECK_DISPLAY_TYPE_DEFAULT and IMAGEPICK_MODE_DEFAULT. The
	 * two _2BYTE stretch values end in just "2", as in "Vertical2".
	 */
	public static final String DEFAULT = "Default";
	public static final String STRETCH_HORIZONTAL = "Horizontal";
	public static final String STRETCH_VERTICAL = "Vertical";
	public static final String STRETCH_VERTICAL_2BYTE = "Vertical2";
	public static final String STRETCH_CLOCKWISE = "ClockWise";
	public static final String STRETCH_COUNTCLOCKWISE = "CountClockWise";
	public static final String STRETCH_HORIZONTAL_2BYTE = "Horizontal2";

	/**
	 * The centered fit variants join their suffix with an underscore ("FitByWidth_Center"), while
	 * the corner and edge positions are single camel-case words.
	 */
	public static final String IS_TOP_LEFT = "TopLeft";
	public static final String IS_MIDDLE_CENTER = "MiddleCenter";
	public static final String IS_FIT = "Fit";
	public static final String IS_TILE = "Tile";
	public static final String IS_FITBYWIDTH = "FitByWidth";
	public static final String IS_FITBYWIDTH_CENTER = "FitByWidth_Center";
	public static final String IS_FITBYHEIGHT = "FitByHeight";
	public static final String IS_FITBYHEIGHT_CENTER = "FitByHeight_Center";
	public static final String IS_ISOTROPIC = "Isotropic";
	public static final String IS_ISOTROPIC_CENTER = "Isotropic_Center";
	public static final String IS_TOPCENTER = "TopCenter";
	public static final String IS_TOPRIGHT = "TopRight";
	public static final String IS_MIDDLELEFT = "MiddleLeft";
	public static final String IS_MIDDLERIGHT = "MiddleRight";
	public static final String IS_BOTTOMLEFT = "BottomLeft";
	public static final String IS_BOTTOMCENTER = "BottomCenter";
	public static final String IS_BOTTOMRIGHT = "BottomRight";

	/**
	 * BT_XML, BT_ODI and BT_JSON are upper case, and the UTF8 variants add "_UTF8" to the plain
	 * Post and Get values.
	 */
	public static final String BT_SUBMIT = "Submit";
	public static final String BT_CANCEL = "Cancel";
	public static final String BT_MEDIA = "Media";
	public static final String BT_SIGN = "Sign";
	public static final String BT_POST = "Post";
	public static final String BT_XML = "XML";
	public static final String BT_GET = "Get";
	public static final String BT_ODI = "ODI";
	public static final String BT_POST_UTF8 = "Post_UTF8";
	public static final String BT_GET_UTF8 = "Get_UTF8";
	public static final String BT_JSON = "JSON";

	/**
	 * AUTOSIZE_NONE and POS_NONE are both "None".
	 */
	public static final String AUTOSIZE_NONE = "None";
	public static final String AUTOSIZE_BOTH = "Both";
	public static final String AUTOSIZE_LARGER_ONLY = "LargerOnly";
	public static final String AUTOSIZE_SMALLER_ONLY = "SmallerOnly";
	public static final String AUTOSIZE_SMALLER_ONLY_WITH_ENDEDIT = "SmallerOnlyWithEndEdit";
	
	public static final String POS_NONE = "None";
	public static final String POS_TOP = "Top";
	public static final String POS_BOTTOM = "Bottom";
	
	/**
	 * Barcode type values contain spaces and parenthesised checksum suffixes, and a match must
	 * reproduce them character for character.
	 */
	public static final String CODABAR = "CODABAR";
	public static final String CODABAR_MOD16 = "CODABAR (MOD16)";
	public static final String CODE11 = "CODE 11";
	public static final String CODE11_MOD11 = "CODE 11 (MOD11)";
	public static final String CODE11_MOD11_11 = "CODE 11 (MOD11/11)";
	public static final String CODE39 = "CODE 39";
	public static final String CODE39_MOD43 = "CODE 39 (MOD43)";
	/**
	 * EXTENDED_MOD43 holds the name without a checksum suffix. The suffixed form is
	 * EXTENDED_CODE_39_MOD43.
	 */
	public static final String EXTENDED_MOD43 = "EXTENDED CODE 39";
	public static final String EXTENDED_CODE_39_MOD43 = "EXTENDED CODE 39 (MOD43)";
	public static final String CODE93 = "CODE 93";
	public static final String CODE93_MOD47 = "CODE 93 (MOD47)";
	public static final String FULLCODE93 = "FULL CODE 93";
	public static final String FULLCODE93_MOD47 = "FULL CODE 93 (MOD47)";
	public static final String EAN8 = "EAN8";
	public static final String EAN8_2 = "EAN8 + 2";
	public static final String EAN8_5 = "EAN8 + 5";
	public static final String EAN13 = "EAN13";
	public static final String EAN13_2 = "EAN13 + 2";
	public static final String EAN13_5 = "EAN13 + 5";
	/**
	 * The identifiers read 20F5, but the values read "2OF5", so look these up by value rather than
	 * by identifier spelling.
	 */
	public static final String STANDARD_20F5 = "STANDARD 2OF5";
	public static final String STANDARD_20F5_MOD10 = "STANDARD 2OF5 (MOD10)";
	public static final String INDUSTRIAL_20F5 = "INDUSTRIAL 2OF5";
	public static final String INDUSTRIAL_20F5_MOD10 = "INDUSTRIAL 2OF5 (MOD10)";
	public static final String INTERLEAVED_20F5 = "INTERLEAVED 2OF5";
	public static final String INTERLEAVED_20F5_MOD10 = "INTERLEAVED 2OF5 (MOD10)";
	public static final String MSI = "MSI";
	public static final String MSI_MOD10 = "MSI (MOD10)";
	public static final String MSI_MOD11 = "MSI (MOD11)";
	public static final String MSI_MOD10_10 = "MSI (MOD10/10)";
	public static final String MSI_MOD10_11 = "MSI (MOD10/11)";
	public static final String OPC = "OPC";
	public static final String OPC_212_MOD10 = "OPC (212 MOD10)";
	public static final String POSTNET = "POSTNET";
	public static final String UPCA = "UPCA";
	public static final String UPCA_2 = "UPCA + 2";
	public static final String UPCA_5 = "UPCA + 5";
	public static final String UPCE = "UPCE";
	public static final String UPCE_2 = "UPCE + 2";
	public static final String UPCE_5 = "UPCE + 5";
	/**
	 * The CODE128 values attach "(MOD103)" with no space before it, unlike the other suffixed
	 * barcode names.
	 */
	public static final String CODE128A = "CODE128A";
	public static final String CODE128A_MOD103 = "CODE128A(MOD103)";
	public static final String CODE128B = "CODE128B";
	public static final String CODE128B_MOD103 = "CODE128B(MOD103)";
	public static final String CODE128C = "CODE128C";
	public static final String CODE128C_MOD103 = "CODE128C(MOD103)";
	public static final String CODE128AUTO = "CODE128AUTO";
	public static final String CODE128_MOD103 = "CODE128AUTO(MOD103)";

	/**
	 * Every value starts with "Export_". The suffix is lower case except All, ByPrintable, Nothing
	 * and Bankbook. Several formats here, such as xlsx, docx, pptx, hwpx, odt, mht, png and gif,
	 * have no matching int flag above.
	 */
	public static final String EXPORT_ALL = "Export_All";
	public static final String EXPORT_BYPRINTABLE = "Export_ByPrintable";
	public static final String EXPORT_NOTHING = "Export_Nothing";
	public static final String EXPORT_PDF = "Export_pdf";
	public static final String EXPORT_XLS = "Export_xls";
	public static final String EXPORT_XLSX = "Export_xlsx";
	public static final String EXPORT_DOC = "Export_doc";
	public static final String EXPORT_DOCX = "Export_docx";
	public static final String EXPORT_PPT = "Export_ppt";
	public static final String EXPORT_PPTX = "Export_pptx";
	public static final String EXPORT_HTML = "Export_html";
	public static final String EXPORT_JPG = "Export_jpg";
	public static final String EXPORT_TIF = "Export_tif";
	public static final String EXPORT_SVG = "Export_svg";
	public static final String EXPORT_HML = "Export_hml";
	public static final String EXPORT_HWPX = "Export_hwpx";
	public static final String EXPORT_ODT = "Export_odt";
	public static final String EXPORT_TXT = "Export_txt";
	public static final String EXPORT_CSV = "Export_csv";
	public static final String EXPORT_MHT = "Export_mht";
	public static final String EXPORT_BANKBOOK = "Export_Bankbook";
	public static final String EXPORT_PNG = "Export_png";
	public static final String EXPORT_GIF = "Export_gif";

	/**
	 * FRAME_CENTER repeats H_CENTER's value "Center".
	 */
	public static final String FRAME_INSIDE = "Inside";
	public static final String FRAME_CENTER = "Center";
	public static final String FRAME_OUTSIDE = "Outside";

	/**
	 * These are the four QR Code error-correction levels, from L (lowest recovery) to H (highest).
	 */
	public static final String QR_ECC_L = "L";
	public static final String QR_ECC_M = "M";
	public static final String QR_ECC_Q = "Q";
	public static final String QR_ECC_H = "H";
	
	public static final String CHECK_FRAME_STANDARD = "Standard";
	public static final String CHECK_FRAME_WIN_XP = "WindowsXP";
	public static final String CHECK_FRAME_FLAT = "Flat";
	
	/**
	 * CHECK_STYLE_CIRCLE shares its value with CIRCLE.
	 */
	public static final String CHECK_STYLE_CHECK = "Check";
	public static final String CHECK_STYLE_RADIO = "Radio";
	public static final String CHECK_STYLE_CIRCLE = "Circle";
	
	public static final String CHECK_DISPLAY_TYPE_DEFAULT = "Default";
	public static final String CHECK_DISPLAY_TYPE_TOGGLE = "Toggle";

	/**
	 * IMAGEPICK_MODE_ID is the only upper-case value in this group.
	 */
	public static final String IMAGEPICK_MODE_DEFAULT = "Default";
	public static final String IMAGEPICK_MODE_EXPLORER = "Explorer";
	public static final String IMAGEPICK_MODE_GALLERY = "Gallery";
	public static final String IMAGEPICK_MODE_CAMERA = "Camera";
	public static final String IMAGEPICK_MODE_SEAL = "Seal";
	public static final String IMAGEPICK_MODE_FAX = "Fax";
	public static final String IMAGEPICK_MODE_SCAN = "Scan";
	public static final String IMAGEPICK_MODE_CHOICE = "Choice";
	public static final String IMAGEPICK_MODE_ID = "ID";
}
