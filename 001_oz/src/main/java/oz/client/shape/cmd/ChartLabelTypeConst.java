/*
 * Names the chart text elements as String constants whose values equal their field names. These
 * are the titles, axis labels, legend title, legend and data labels.
 */
package oz.client.shape.cmd;

/* Label Type Enum */

public class ChartLabelTypeConst {	
	public final static String TopTitle = "TopTitle";
	public final static String BottomTitle = "BottomTitle";
	public final static String XAxisRightTitle = "XAxisRightTitle";
	public final static String XAxisBottomTitle = "XAxisBottomTitle";
	public final static String YAxisTopTitle = "YAxisTopTitle";
	public final static String YAxisLeftTitle = "YAxisLeftTitle";

	/**
	 * The Y axis has separate left and right label entries, while the X and Z axes have one each.
	 */
	public final static String XAxisLabel = "XAxisLabel";
	public final static String YLeftAxisLabel = "YLeftAxisLabel";
	public final static String YRightAxisLabel = "YRightAxisLabel";
	public final static String ZAxisLabel = "ZAxisLabel";
	public final static String LegendTitle = "LegendTitle";
	public final static String Legend = "Legend";
	public final static String DataLabel = "DataLabel";
}
