package common.sources;

/**
 * Stand-in: the prefixes that mark a parameter value as encrypted with the product's parameter
 * cipher, which is not part of this code (see PageLoader). Values carrying them are refused.
 */
public class SourceFactory {

	public static final String serverPrefix = "[encryptedforserver].";
	public static final String viewerPrefix = "[encryptedforviewer].";
	public static final String viewerUtf8Prefix = "[encryptedforviewer].[utf-8].";
	public static final String viewerOz1Prefix = "[encryptedforviewer].[oz1].";
	public static final String INTERNAL_SERVER = "[encryptedforinternal].";
	public static final int CIPHER_MODE = 0;

	public static void setKeys(String key, String iv) {
	}

	public static void resetKeys() {
	}

	/** Whether a value is marked as encrypted. */
	static boolean isEncrypted(String value) {
		return value != null && (value.startsWith(serverPrefix) || value.startsWith(viewerPrefix) || value.startsWith(INTERNAL_SERVER));
	}
}
