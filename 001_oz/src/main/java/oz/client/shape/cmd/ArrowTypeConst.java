/*
 * Holds the arrow direction options as strings equal to their field names.
 */
package oz.client.shape.cmd;

public class ArrowTypeConst {
	public final static String Normal          = "Normal";
	public final static String Reverse         = "Reverse";
	public final static String Both            = "Both";
}
