/*
 * Two sign input mode names as strings: Sign and Keypad.
 */
package oz.client.shape.cmd;

public class SignInputModeConst {
	public static final String Sign = "Sign";
	public static final String Keypad = "Keypad";
}
