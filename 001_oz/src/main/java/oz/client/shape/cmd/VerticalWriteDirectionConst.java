/*
 * Two vertical write directions as strings: ToBottom and ToTop.
 */
package oz.client.shape.cmd;

public class VerticalWriteDirectionConst {
	public static final String ToBottom = "ToBottom";
	public static final String ToTop = "ToTop";
}
