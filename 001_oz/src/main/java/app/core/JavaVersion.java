/*
 * Reads the java.version and java.runtime.name system properties once, when the class loads, and
 * derives flags for the running Java release from them.
 */
package app.core;

public class JavaVersion {

	public final static String javaVersion = System.getProperty("java.version");

	public static final String runtimeName = System.getProperty("java.runtime.name");

	/**
	 * Lexicographic comparison: the same prefix followed by more characters counts as greater, and
	 * a '1' in second position sorts above '.'.
	 */
	public final static boolean isJava5OrLater = javaVersion.compareTo("1.5") > 0;

	public final static boolean isJava6OrLater = javaVersion.compareTo("1.6") > 0;

	public final static boolean isJava7OrLater = javaVersion.compareTo("1.7") > 0;

	public final static boolean isJava8OrLater = javaVersion.compareTo("1.8") > 0;

	/**
	 * Uses majorVersion(), for example "11.0.2" gives 11 and a bare "17" gives 17.
	 */
	public final static boolean isJava9OrLater = majorVersion() >= 9;

	public final static boolean isJava6Start = javaVersion.startsWith("1.6");

	public final static boolean isJava6Prefix = javaVersion.startsWith("1.6");

	public static int updateNumber = 0;

	static {
		// updateNumber takes the digits after the underscore, up to the first hyphen if there is
		// one; it stays 0 when the value has no underscore.
		int ui = javaVersion.indexOf("_");
		if (ui != -1) {
			int ut = javaVersion.indexOf("-");
			if (ut != -1) {
				updateNumber = Integer.parseInt(javaVersion.substring(ui + 1, ut));
			} else {
				updateNumber = Integer.parseInt(javaVersion.substring(ui + 1));
			}
		}
	}

	public static int majorVersion() {
		if (javaVersion.startsWith("1.5")) {
			return 5;
		} else if (javaVersion.startsWith("1.6")) {
			return 6;
		} else if (javaVersion.startsWith("1.7")) {
			return 7;
		} else if (javaVersion.startsWith("1.8")) {
			return 8;
		}
		// Later release strings start with the major number, parsed up to the first dot or as a
		// whole; any parse failure returns 0.
		int x = javaVersion.indexOf(".");
		try {
			if (x == -1) {
				x = Integer.parseInt(javaVersion);
			} else {
				x = Integer.parseInt(javaVersion.substring(0, x));
			}
			return x;
		} catch (Throwable th) {
			return 0;
		}
	}

	public static boolean isOpenJdk() {
		return runtimeName.startsWith("OpenJDK");
	}
}
