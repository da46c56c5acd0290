/*
 * Holds the automatic font size modes as strings; True and False are text values, not booleans.
 */
package oz.client.shape.cmd;

public class AutoFontSizeConst {
	public final static String True                      = "True";
	public final static String False                     = "False";
	public final static String SmallerOnly               = "SmallerOnly";
	public final static String LargerOnly                = "LargerOnly";
	public final static String SmallerOnlyWithEndEdit    = "SmallerOnlyWithEndEdit";
}
