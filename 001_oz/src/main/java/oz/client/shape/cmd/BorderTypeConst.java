/*
 * Holds the border types: on all pages, by page, or none.
 */
package oz.client.shape.cmd;

public class BorderTypeConst {
	public final static String AllPages         = "AllPages";
	public final static String ByPage           = "ByPage";
	public final static String None             = "None";
}
