package oz.framework.cp.io;

/**
 * Stand-in: the product's parameter cipher is not part of this code. Every call refuses.
 */
public class ParamEncrypter {

	public static String encrypt(byte[] key, String param) {
		return encrypt(key, param, false);
	}

	public static String encrypt(byte[] key, String param, boolean flag) {
		throw new UnsupportedOperationException("the parameter cipher is not available");
	}
}
