/*
 * True and False held as strings, not booleans.
 */
package oz.client.shape.cmd;

public class RowHeightOptionConst {
	public static final String True = "True";
	public static final String False = "False";
}
