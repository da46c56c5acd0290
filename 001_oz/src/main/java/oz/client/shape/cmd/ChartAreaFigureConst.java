/*
 * Thirteen area fill figure names held as String constants, each value equal to its field name.
 */
package oz.client.shape.cmd;

/* Chart Area Figure Enum */

public class ChartAreaFigureConst {	
	/**
	 * Empty is the only figure without a numbered twin. Every other name comes as a plain value
	 * and a "2" variant.
	 */
	public final static String Empty = "Empty";
	public final static String Horizontal = "Horizontal";
	public final static String Horizontal2 = "Horizontal2";
	public final static String LeftInclined = "LeftInclined";
	public final static String LeftInclined2 = "LeftInclined2";
	public final static String Plus = "Plus";
	public final static String Plus2 = "Plus2";
	public final static String RightInclined = "RightInclined";
	public final static String RightInclined2 = "RightInclined2";
	public final static String Scissor = "Scissor";
	public final static String Scissor2 = "Scissor2";
	public final static String Vertical = "Vertical";
	public final static String Vertical2 = "Vertical2";
}
