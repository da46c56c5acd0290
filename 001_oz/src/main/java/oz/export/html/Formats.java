/*
 * Holds two separator strings, read once from the default locale when the class loads, and a
 * Base64 helper that passes bytes to OZ.encodeBase64.
 */
package oz.export.html;

import java.util.Locale;

import app.core.OZ;
import oz.util.LocaleFormats;

public class Formats {
	public static final String dateFormat;
	public static final String numberFormat;

	private Formats() {
	}

	public static String encodeBytes(byte[] source) {
		return OZ.encodeBase64(source);
	}

	static {
		dateFormat = LocaleFormats.groupingSeparator(Locale.getDefault());
		numberFormat = LocaleFormats.decimalSeparator(Locale.getDefault());
	}
}
