/*
 * Four legend positions as String constants, each value equal to its field name.
 */
package oz.client.shape.cmd;

/* Chart Legend Position Enum */

public class ChartLegendPositionConst {	
	public final static String Bottom = "Bottom";
	public final static String Left = "Left";
	public final static String Right = "Right";
	public final static String Top = "Top";
}
