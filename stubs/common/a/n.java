package common.a;

/**
 * Stand-in for the product's cipher keys, which are not part of this code: there is none, so
 * paths are used as they are.
 */
public class n {
	public static final String d = "";
	public static final String e = "";
	public static final String f = "";
}
