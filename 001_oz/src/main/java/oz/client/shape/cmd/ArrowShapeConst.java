/*
 * Holds the arrow-head shape names as string constants, each value equal to its field name,
 * including case.
 */
package oz.client.shape.cmd;

public class ArrowShapeConst {
	public final static String Triangle        = "Triangle";
	public final static String SharpTriangle   = "SharpTriangle";
	public final static String OpenTriangle    = "OpenTriangle";
	public final static String Diamond         = "Diamond";
	public final static String Circle          = "Circle";
	public final static String Semicircle      = "Semicircle";
}
