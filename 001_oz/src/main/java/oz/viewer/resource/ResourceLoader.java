package oz.viewer.resource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import app.core.BarcodeException;
import app.core.OZ;

/**
 * The viewer's language resources: the language in use ("ko_KR", "ja_JP" ...) and the
 * resource.Message bundle for it, chosen by setLocale; also reads text files the viewer is pointed
 * at, through the path filter of oz.util.ResourceLoader.
 */
public class ResourceLoader {
	private static final String BUNDLE_NAME = "resource.Message";

	public static String language = Locale.getDefault().toString();

	public static ResourceBundle bundle = null;

	private ResourceLoader() {
	}

	/**
	 * Picks the language (an empty one means the default locale's), loads its bundle and returns
	 * the language now in use.
	 */
	public static synchronized String setLocale(String lang) {
		Locale locale;
		if (OZ.isNullOrEmpty(lang)) {
			locale = Locale.getDefault();
		} else {
			int sep = lang.indexOf('_');
			if (sep < 0) {
				sep = lang.indexOf('-');
			}
			locale = sep < 0 ? new Locale(lang) : new Locale(lang.substring(0, sep), lang.substring(sep + 1));
		}
		bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
		language = locale.toString();
		return language;
	}

	/**
	 * The text of the given key in the current bundle; a key the bundle lacks is given back as it is.
	 */
	public static String load(String key) {
		try {
			if (bundle == null) {
				setLocale(language);
			}
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * The whole file at path as text in the given encoding (the platform's when empty).
	 */
	public static String loadText(String path, String encoding) {
		try {
			byte[] data = oz.util.ResourceLoader.readAllBytes(path);
			if (OZ.isNullOrEmpty(encoding)) {
				return new String(data);
			}
			return new String(data, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new BarcodeException("unsupported encoding: " + encoding);
		} catch (IOException e) {
			throw new BarcodeException("cannot read " + path + ": " + e.getMessage());
		}
	}

	public static void addPath(String path) {
		oz.util.ResourceLoader.addPath(path);
	}
}
