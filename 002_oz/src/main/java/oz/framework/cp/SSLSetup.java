package oz.framework.cp;

import java.lang.reflect.Method;

public class SSLSetup {

	private static double javaVersion = 0;
	private static boolean initialized = false;
	private static Method trustMethod = null;
	/**
	 * initializes the SSLSocketFactory and registers it with the https client
	 */
	public static void initSSL() {
		// The version is parsed once and kept in a static field for later calls.
		if (javaVersion <= 0) {
			String version = System.getProperty("java.version");
			// short version strings such as "9" or "11"
			if (version.length() > 3)
				version = version.substring(0, 3);
			// Worked values: "1.8.0_292" is cut to "1.8" and gives 1.8; "11" stays 11.0; "17.0.2"
			// is cut to "17." and gives 17.0.
			javaVersion = Double.parseDouble(version);
		}

		if (javaVersion < 1.4) {
			// the pre-1.4 com.sun.net.ssl API is gone from every JDK this runs on; javax.net.ssl serves both
			SSLUtilities14.trustAllHttpsCertificates();
		} else {
			SSLUtilities14.trustAllHttpsCertificates();
			System.out.println("SSL OK.");
		}
	}

}
