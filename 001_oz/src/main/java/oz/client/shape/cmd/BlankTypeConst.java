/*
 * Holds the blank-value display types as strings; Empty and Zero are names, not an empty string or
 * the digit.
 */
package oz.client.shape.cmd;

public class BlankTypeConst {
	public final static String Slash           = "Slash";
	public final static String BackSlash       = "BackSlash";
	public final static String Cross           = "Cross";
	public final static String Empty           = "Empty";
	public final static String Zero            = "Zero";
	public final static String Dash            = "Dash";
}
