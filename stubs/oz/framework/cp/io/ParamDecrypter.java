package oz.framework.cp.io;

/**
 * Stand-in: the product's parameter cipher is not part of this code. Every call refuses, so an
 * encrypted parameter is never read.
 */
public class ParamDecrypter {

	public static String decrypt(byte[] key, String param) {
		throw new UnsupportedOperationException("the parameter cipher is not available");
	}

	public static byte[] decrypt(byte[] key, byte[] data) {
		throw new UnsupportedOperationException("the parameter cipher is not available");
	}
}
