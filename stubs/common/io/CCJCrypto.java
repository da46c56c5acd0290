package common.io;

/**
 * Stand-in: the product's cipher of data module answers is not part of this code. It refuses, so
 * an encrypted answer is not read.
 */
public class CCJCrypto {

	public static String decryptStringWithOptions(String key, String text, boolean hexKey) {
		throw new UnsupportedOperationException("the data module cipher is not available");
	}

	public static byte[] decryptBytes(boolean flag, String key, boolean hexKey, byte[] data, int offset, int length) {
		throw new UnsupportedOperationException("the data module cipher is not available");
	}
}
