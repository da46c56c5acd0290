/*
 * Auto, True and False held as strings, not booleans.
 */
package oz.client.shape.cmd;

public class UseAnimateGIFConst {
	public static final String Auto = "Auto";
	public static final String True = "True";
	public static final String False = "False";
}
