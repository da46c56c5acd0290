/*
 * Holds the button alignment options as strings equal to their field names.
 */
package oz.client.shape.cmd;

public class ButtonAlignmentConst {
	public final static String      Right      = "Right";
	public final static String      Left       = "Left";
}
