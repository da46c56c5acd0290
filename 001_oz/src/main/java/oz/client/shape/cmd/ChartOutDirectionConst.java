/*
 * Six output direction names held as String constants matching their field names. Horizontal's
 * reversed modifier order changes nothing.
 */
package oz.client.shape.cmd;

/* Chart Out Direction Enum */

public class ChartOutDirectionConst {	
	public final static String Normal = "Normal";
	public final static String Vertical = "Vertical";
	public static final String Horizontal = "Horizontal";
	public final static String One = "One";
	public final static String HLimit = "HLimit";
	public final static String VLimit = "VLimit";
}
