/*
 * Holds the border placement options as strings; OutSide keeps its capital S.
 */
package oz.client.shape.cmd;

public class BorderLocationConst {
	public final static String Inside           = "Inside";
	public final static String Center           = "Center";
	public final static String OutSide          = "OutSide";
}
