package oz.util;

/**
 * Base64 (RFC 2045) for the server: encode gives one line, decode accepts line breaks and
 * white space in its input. Same form as oz.dm.meta.xmldtd.Base64.
 */
public final class OZBase64 {

	private OZBase64() {
	}

	public static String encode(byte[] data) {
		return oz.dm.meta.xmldtd.Base64.encode(data);
	}

	public static byte[] decode(String data) {
		return oz.dm.meta.xmldtd.Base64.decode(data);
	}
}
