package oz.viewer.resource;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The viewer's messages by id, from the resource.Message bundles (resource.Message and its
 * Message_ko_KR, Message_ja_JP, Message_zh_CN, Message_zh_TW variants) in the default locale.
 */
public class Messages {
	private static final String BUNDLE_NAME = "resource.Message";

	private Messages() {
	}

	/**
	 * The message for id; an id no bundle holds is given back as it is.
	 */
	public static String getMessage(String id) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault()).getString(id);
		} catch (MissingResourceException e) {
			return id;
		}
	}
}
