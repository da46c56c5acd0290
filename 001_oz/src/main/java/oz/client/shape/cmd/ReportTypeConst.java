/*
 * Two report type names as strings: Multiple and Composite.
 */
package oz.client.shape.cmd;

public class ReportTypeConst {
	public static final String Multiple = "Multiple";
	public static final String Composite = "Composite";
}
