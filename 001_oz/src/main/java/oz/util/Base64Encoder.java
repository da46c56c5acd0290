package oz.util;

/**
 * Base64 encoding of byte arrays and decoding of Base64 text held in bytes; the work is done by
 * Base64Encoder2.
 */
public class Base64Encoder {

	public static String encode(byte[] content) {
		return Base64Encoder2.encode(content);
	}

	/**
	 * content holds Base64 text, one character per byte.
	 */
	public byte[] decode(byte[] content) {
		return Base64Encoder2.decode(new String(content, java.nio.charset.StandardCharsets.ISO_8859_1));
	}
}
