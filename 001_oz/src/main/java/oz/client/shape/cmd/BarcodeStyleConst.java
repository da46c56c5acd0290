/*
 * Holds the barcode style names as strings, each equal to its field name, grouped by symbology.
 * Within a group a plain name picks the base encoding, a _MODn suffix picks a variant with a check
 * character computed modulo n, and PLUS2 or PLUS5 adds a two- or five-digit supplement.
 */
package oz.client.shape.cmd;

public class BarcodeStyleConst
{
	/**
	 * CODABAR_MOD16 adds a modulo 16 check character to plain Codabar.
	 */
	public final static String CODABAR                     = "CODABAR";
	public final static String CODABAR_MOD16               = "CODABAR_MOD16";

	/**
	 * Code 11 has variants with no check, one modulo 11 check, or two modulo 11 checks in
	 * sequence.
	 */
	public final static String CODE11                      = "CODE11";
	public final static String CODE11_MOD11                = "CODE11_MOD11";
	public final static String CODE11_MOD11_MOD11          = "CODE11_MOD11_MOD11";

	/**
	 * The EXTENDED forms cover full ASCII, and each form has a modulo 43 check variant.
	 */
	public final static String CODE39                      = "CODE39";
	public final static String CODE39_MOD43                = "CODE39_MOD43";
	public final static String CODE39EXTENDED              = "CODE39EXTENDED";
	public final static String CODE39EXTENDED_MOD43        = "CODE39EXTENDED_MOD43";

	/**
	 * Code 93 and its full-ASCII form each come plain or with a modulo 47 check.
	 */
	public final static String CODE93                      = "CODE93";
	public final static String CODE93_MOD47                = "CODE93_MOD47";

	public final static String CODE93FULL                  = "CODE93FULL";
	public final static String CODE93FULL_MOD47            = "CODE93FULL_MOD47";

	/**
	 * EAN-8 and EAN-13 each come plain or with a two- or five-digit supplement.
	 */
	public final static String EAN8                        = "EAN8";
	public final static String EAN8PLUS2                   = "EAN8PLUS2";
	public final static String EAN8PLUS5                   = "EAN8PLUS5";

	public final static String EAN13                       = "EAN13";
	public final static String EAN13PLUS2                  = "EAN13PLUS2";
	public final static String EAN13PLUS5                  = "EAN13PLUS5";

	/**
	 * Each 2 of 5 family has a plain form and a modulo 10 check form.
	 */
	public final static String STANDARD2OF5                = "STANDARD2OF5";
	public final static String STANDARD2OF5_MOD10          = "STANDARD2OF5_MOD10";
	public final static String INDUSTRIAL2OF5              = "INDUSTRIAL2OF5";
	public final static String INDUSTRIAL2OF5_MOD10        = "INDUSTRIAL2OF5_MOD10";

	public final static String INTERLEAVED2OF5             = "INTERLEAVED2OF5";
	public final static String INTERLEAVED2OF5_MOD10       = "INTERLEAVED2OF5_MOD10";

	/**
	 * MSI has no check, a single modulo 10 or 11 check, or two checks in the order named.
	 */
	public final static String MSI                         = "MSI";
	public final static String MSI_MOD10                   = "MSI_MOD10";
	public final static String MSI_MOD11                   = "MSI_MOD11";
	public final static String MSI_MOD10_MOD10             = "MSI_MOD10_MOD10";
	public final static String MSI_MOD10_MOD11             = "MSI_MOD10_MOD11";

	public final static String OPC                         = "OPC";
	public final static String OPC_MOD10                   = "OPC_MOD10";

	/**
	 * POSTNET has no variants in this list.
	 */
	public final static String POSTNET                     = "POSTNET";

	/**
	 * UPC-A and UPC-E follow the same supplement pattern as EAN.
	 */
	public final static String UPCA                        = "UPCA";
	public final static String UPCAPLUS2                   = "UPCAPLUS2";
	public final static String UPCAPLUS5                   = "UPCAPLUS5";

	public final static String UPCE                        = "UPCE";
	public final static String UPCEPLUS2                   = "UPCEPLUS2";
	public final static String UPCEPLUS5                   = "UPCEPLUS5";


	/**
	 * Code 128 covers subsets A, B and C plus AUTO, and each comes with or without the modulo 103
	 * check.
	 */
	public final static String CODE128A                    = "CODE128A";
	public final static String CODE128A_MOD103             = "CODE128A_MOD103";
	public final static String CODE128B                    = "CODE128B";
	public final static String CODE128B_MOD103             = "CODE128B_MOD103";
	public final static String CODE128C                    = "CODE128C";
	public final static String CODE128C_MOD103             = "CODE128C_MOD103";
	public final static String CODE128AUTO                 = "CODE128AUTO";
	public final static String CODE128AUTO_MOD103          = "CODE128AUTO_MOD103";
}
