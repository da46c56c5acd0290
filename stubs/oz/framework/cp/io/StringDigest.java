package oz.framework.cp.io;

/**
 * Stand-in: the product's parameter digest is not part of this code. Every call refuses.
 */
public class StringDigest {

	public static String digest(String str) {
		throw new UnsupportedOperationException("the parameter digest is not available");
	}
}
