package oz.framework.db;

/**
 * Encoded account values in the settings files ("encripted_..." and "&lt;key&gt;_encrypted" entries)
 * and the web console's key in oz_jwt, which {@link oz.webconsole.oauth.OAuthKeys#decodeString} reads back:
 * each byte, XORed with '\\' plus its index, as two characters ('D' + low nibble, 'a' + high nibble).
 */
public class Auth {

	public static String encode(String plain) {
		StringBuilder sb = new StringBuilder();
		byte[] b = plain.getBytes();
		for (int ii = 0; ii < b.length; ii++) {
			int i = b[ii] ^ ('\\' + ii);
			sb.append((char) ('D' + (i & 0xf))).append((char) ('a' + ((i >> 4) & 0xf)));
		}
		return sb.toString();
	}

	public static String decode(String encoded) {
		return oz.webconsole.oauth.OAuthKeys.decodeString(encoded);
	}

	/** Returns "&lt;module&gt;.&lt;key&gt;_encrypted=" followed by the encrypted "&lt;module&gt;.&lt;key&gt;" and value. */
	public static String enc(String module, String key, String plain) {
		String name = module + "." + key;
		return name + "_encrypted=" + encode(name + "\n" + plain);
	}

	/** The inverse of the value part of {@link #enc}: { "&lt;module&gt;.&lt;key&gt;", value }. */
	public static String[] denc(String encoded) {
		String text = decode(encoded);
		int i = text == null ? -1 : text.indexOf('\n');
		return i < 0 ? new String[] { "", text } : new String[] { text.substring(0, i), text.substring(i + 1) };
	}
}
