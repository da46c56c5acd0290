/*
 * Four one-letter string constants: L, M, Q and H.
 */
package oz.client.shape.cmd;

public class QRECCConst {
	public static final String L = "L";
	public static final String M = "M";
	public static final String Q = "Q";
	public static final String H = "H";
}
