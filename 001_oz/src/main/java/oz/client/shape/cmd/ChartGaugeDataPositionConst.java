/*
 * Six gauge data label positions as String constants. Center, In and Out match the gauge bar
 * position values.
 */
package oz.client.shape.cmd;

/* Gauge Data Position Enum */

public class ChartGaugeDataPositionConst {	
	public final static String Center = "Center";
	public final static String In = "In";
	public final static String Out = "Out";
	public final static String Side = "Side";
	public final static String Auto = "Auto";
	public final static String ShowWithLinkLine = "ShowWithLinkLine";
}
