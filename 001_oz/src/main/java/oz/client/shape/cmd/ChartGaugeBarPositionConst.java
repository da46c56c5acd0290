/*
 * Three gauge bar positions as String constants, each equal to its field name.
 */
package oz.client.shape.cmd;

/* Gauge Bar Position Enum */

public class ChartGaugeBarPositionConst {	
	public final static String Center = "Center";
	public final static String In = "In";
	public final static String Out = "Out";
}
