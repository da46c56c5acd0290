package oz.framework.db;

import oz.framework.cp.io.AesDecryptor;

/**
 * Encrypted account values in the settings files ("encripted_..." and "&lt;key&gt;_encrypted" entries),
 * through the AES cipher of {@link AesDecryptor}.
 */
public class Auth {

	public static String encode(String plain) {
		return AesDecryptor.encrypt(plain);
	}

	public static String decode(String encoded) {
		return AesDecryptor.decrypt(encoded);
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
