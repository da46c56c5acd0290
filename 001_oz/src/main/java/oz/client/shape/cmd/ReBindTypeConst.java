/*
 * Three rebind type names as strings: Label, Report, Data.
 */
package oz.client.shape.cmd;

public class ReBindTypeConst {
	public static final String Label = "Label";
	public static final String Report = "Report";
	public static final String Data = "Data";
}
