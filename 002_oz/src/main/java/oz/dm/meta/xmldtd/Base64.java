package oz.dm.meta.xmldtd;

/**
 * Base64 (RFC 2045) as the server writes binary data into XML and text: encode gives one line,
 * decode accepts line breaks and white space in its input. Backed by java.util.Base64.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
