/*
 * Twenty-seven point marker figure names held as String constants, each value equal to its field
 * name. The order of declaration has no effect, since each constant stands alone.
 */
package oz.client.shape.cmd;

/* Mark Figure Enum */

public class ChartMarkFigureConst {	
	/**
	 * Six shapes (Circle, Diamond, InvertedTriangle, Rectangle, Triangle and Star) each have a
	 * variant named with a "_Transparent" suffix, joined by an underscore.
	 */
	public final static String Circle = "Circle";
	public final static String Circle_Transparent = "Circle_Transparent";
	public final static String Diamond = "Diamond";
	public final static String Diamond_Transparent = "Diamond_Transparent";
	public final static String Empty = "Empty";
	/**
	 * HorizontalLine comes in five numbered forms, 1 through 5, while VerticalLine carries no
	 * number.
	 */
	public final static String HorizontalLine1 = "HorizontalLine1";
	public final static String HorizontalLine2 = "HorizontalLine2";
	public final static String HorizontalLine3 = "HorizontalLine3";
	public final static String HorizontalLine4 = "HorizontalLine4";
	public final static String HorizontalLine5 = "HorizontalLine5";
	public final static String InvertedTriangle = "InvertedTriangle";
	public final static String InvertedTriangle_Transparent = "InvertedTriangle_Transparent";
	public final static String LongBar = "LongBar";
	public final static String Plus = "Plus";
	public final static String Rectangle = "Rectangle";
	public final static String Rectangle_Transparent = "Rectangle_Transparent";
	public final static String Scissor = "Scissor";
	public final static String ShortBar = "ShortBar";
	public final static String Snow = "Snow";
	public final static String Triangle = "Triangle";
	public final static String Triangle_Transparent = "Triangle_Transparent";
	public final static String VerticalLine = "VerticalLine";
	/**
	 * Star, Doughnut, LessThan and GreaterThan follow the alphabetical run above rather than
	 * sitting inside it.
	 */
	public final static String Star = "Star";
	public final static String Star_Transparent = "Star_Transparent";
	public final static String Doughnut = "Doughnut";
	public final static String LessThan = "LessThan";
	public final static String GreaterThan = "GreaterThan";
}
