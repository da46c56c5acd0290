/*
 * Five sign pad type strings: Default, Keypad, Direct, Dialog and Zoom.
 */
package oz.client.shape.cmd;

public class SignPadType {
	public static final String Default = "Default";
	public static final String Keypad = "Keypad";
	public static final String Direct = "Direct";
	public static final String Dialog = "Dialog";
	public static final String Zoom = "Zoom";
}
