/*
 * Five sign pad type strings, matching SignPadType except that Embedded stands where Keypad is.
 */
package oz.client.shape.cmd;

public class SignPadTypeConst {
	public static final String Default = "Default";
	public static final String Embedded = "Embedded";
	public static final String Direct = "Direct";
	public static final String Dialog = "Dialog";
	public static final String Zoom = "Zoom";
}
