/*
 * Text input mode names as strings: Keyboard, Barcode, NFC.
 */
package oz.client.shape.cmd;

public class TextInputModeConst {
	public static final String Keyboard = "Keyboard";
	public static final String Barcode = "Barcode";
	public static final String NFC = "NFC";
}
