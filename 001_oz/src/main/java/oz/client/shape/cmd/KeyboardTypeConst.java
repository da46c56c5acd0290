package oz.client.shape.cmd;

/** Soft Keyboard Document's Entry Method
 */
public class KeyboardTypeConst {

	/** Default Keyboard */
	public static final String Default = "Default";
	/** Alphabetic Keyboard */
	public static final String Alphabet = "Alphabet";
	/** Numeric Keyboard */
	public static final String Numeric = "Numeric";
	/** Native Keyboard */
	public static final String Native = "Native";
	/** E-mail Keyboard */
	public static final String Email = "Email";
	/** Phone Keyboard */
	public static final String Phone = "Phone";
	/** URL Keyboard */
	public static final String URL = "URL";
	/** Alphabet and Numeric Specification Keyboard */
	public static final String AlphabetFull = "AlphabetFull";
	/** Katakana Keyboard */
	public static final String Katakana = "Katakana";
	/** Half-width Katakana Keyboard */
	public static final String KatakanaHalf = "KatakanaHalf";
	/** Bill Keyboard */
	public static final String Bill = "Bill";
	/** Address Keyboard */
	public static final String Address = "Address";
}
