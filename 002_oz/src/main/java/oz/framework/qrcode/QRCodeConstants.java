/*
 * Shared names and values for the QR code classes: JSON keys and result-table keys, file name
 * parts, and the algorithm, provider and charset names given to the crypto calls.
 */
package oz.framework.qrcode;

public class QRCodeConstants {

	public static String issueInfo	= "issueinfo";
	public static String fileName	= "fileName";
	public static String issueId	= "issueid";
	public static String issueTime	= "issuetime";
	public static String companyId	= "companyid";
	public static String signature	= "signature";
	public static String companyName = "companyname";
	public static String serverUrl	= "serverurl";
	/**
	 * Used as the file name suffix for standard-type issues, so their files carry no marker.
	 */
	public static String emptyValue	= "";
	public static String status		= "status";
	public static String message	= "message";
	public static String testValue  = "test";
	/**
	 * Marks test-type file names, which distinguishes them from standard-type files that use the
	 * empty suffix.
	 */
	public static String testFileSuffix = "_T";
	public static String pdfExtension	= ".pdf";
	public static String staticKey	=	"statickey";
	public static String rsaTransformation = "RSA/ECB/PKCS1Padding";
	public static String eciesTransformation = "ECIESwithAES-CBC";
	public static String rsaAlgorithm = "RSA";
	public static String ecAlgorithm = "EC";
	public static String aesAlgorithm = "AES";
	public static String bouncyCastleProvider = "BC";
	/**
	 * Used to read and write the configuration file and to encode text before private-key
	 * encryption.
	 */
	public static String charsetName = "UTF-8";
	/**
	 * Matches the type the manager picks only when QR code is enabled and the company ID and all
	 * three keys are present; otherwise it picks 1, the test type.
	 */
	public static int qrcodeTypeStandard = 0;
	public static String fixedKey = "<FIXED_KEY_PLACEHOLDER>";
	public static String aesCbcTransformation = "AES/CBC/PKCS5Padding";
	public static String signatureAlgorithm = "SHA1withECDSA";
}
