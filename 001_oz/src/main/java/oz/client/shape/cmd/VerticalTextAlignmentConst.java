/*
 * Five vertical text alignment names as strings, from Top to Justify.
 */
package oz.client.shape.cmd;

public class VerticalTextAlignmentConst {
	public static final String Top = "Top";
	public static final String Middle = "Middle";
	public static final String Bottom = "Bottom";
	public static final String Distributed = "Distributed";
	public static final String Justify = "Justify";
}
