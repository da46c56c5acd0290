/*
 * Seven return key type names as string constants, Default first, each value spelled exactly like
 * its identifier.
 */
package oz.client.shape.cmd;

public class ReturnKeyTypeConst {
	public static final String Default = "Default";
	public static final String Done = "Done";
	public static final String Go = "Go";
	public static final String Join = "Join";
	public static final String Next = "Next";
	public static final String Search = "Search";
	public static final String Send = "Send";
}
