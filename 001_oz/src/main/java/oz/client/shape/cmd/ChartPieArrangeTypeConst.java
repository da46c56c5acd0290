/*
 * Three pie arrangement names held as String constants, each equal to its field name.
 */
package oz.client.shape.cmd;

/* Pie Arrange Type Enum */

public class ChartPieArrangeTypeConst {	
	public final static String Default = "Default";
	public final static String Horizontal = "Horizontal";
	public final static String Vertical = "Vertical";
}
