package common.io;

/**
 * Stand-in: the product's cipher of protected report templates is not part of this code. It
 * refuses, so a protected template is not opened.
 */
public class Crypto {

	public static byte[] decode(boolean flag, String key, boolean hexKey, byte[] data, int offset, int length) {
		throw new UnsupportedOperationException("the template cipher is not available");
	}
}
