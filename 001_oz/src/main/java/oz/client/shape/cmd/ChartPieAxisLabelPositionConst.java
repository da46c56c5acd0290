/*
 * Five pie axis label positions held as String constants. Their values match the first five gauge
 * data positions.
 */
package oz.client.shape.cmd;

/* Pie Axis Label Position Enum */

public class ChartPieAxisLabelPositionConst {	
	public final static String Center = "Center";
	public final static String In = "In";
	public final static String Out = "Out";
	public final static String Side = "Side";
	public final static String Auto = "Auto";
}
