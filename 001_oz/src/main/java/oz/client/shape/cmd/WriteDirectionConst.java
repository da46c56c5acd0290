/*
 * Four write directions as strings: ToRight, ToBottom, ToLeft and ToTop.
 */
package oz.client.shape.cmd;

public class WriteDirectionConst {
	public static final String ToRight = "ToRight";
	public static final String ToBottom = "ToBottom";
	public static final String ToLeft = "ToLeft";
	public static final String ToTop = "ToTop";
}
