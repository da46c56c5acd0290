/*
 * Seven callout style names held as String constants, each value spelled exactly as its field
 * name.
 */
package oz.client.shape.cmd;

/* Callout Style Enum */

public class CalloutTypeConst {	
	public final static String Memo = "Memo";
	public final static String Image = "Image";
	public final static String Circle = "Circle";
	public final static String Arrow = "Arrow";
	public final static String Line = "Line";
	public final static String Rectangle = "Rectangle";
	public final static String CheckMark = "CheckMark";
}
