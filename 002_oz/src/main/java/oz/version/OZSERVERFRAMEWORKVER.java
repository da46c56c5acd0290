package oz.version;

/**
 * Version of the report server framework, and the root of its log category names.
 */
public final class OZSERVERFRAMEWORKVER {

	public static final String MAJOR_VERSION = "9.0";
	public static final String MINOR_VERSION = "0";
	public static final String VER = MAJOR_VERSION + "." + MINOR_VERSION;

	/** Root log category of the server; every server logger is named below it. */
	public static final String LOG_VERSION = "OZServer";

	private OZSERVERFRAMEWORKVER() {
	}

	public static String getMajor() {
		return MAJOR_VERSION;
	}

	public static String getMinor() {
		return MINOR_VERSION;
	}

	public static String getVersion() {
		return VER;
	}

	public static String getLogVer() {
		return LOG_VERSION;
	}
}
