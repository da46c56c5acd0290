/*
 * Six text direction names as strings; Vertical2Bytes and Horizontal2Bytes are values apart from
 * Vertical and Horizontal.
 */
package oz.client.shape.cmd;

public class TextDirectionConst {
	public static final String Horizontal = "Horizontal";
	public static final String Vertical = "Vertical";
	public static final String CounterClockwise = "CounterClockwise";
	public static final String Vertical2Bytes = "Vertical2Bytes";
	public static final String Clockwise = "Clockwise";
	public static final String Horizontal2Bytes = "Horizontal2Bytes";
}
