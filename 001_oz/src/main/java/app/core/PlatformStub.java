package app.core;

/**
 * Every method only prints a trace and returns a fixed result.
 */
public class PlatformStub {

	public static void init () {
		OZ.printTrace();
	}
	
	public static boolean isValid () {
		OZ.printTrace();
		return true;
	}

	public static int getVersionCode () {
		OZ.printTrace();
		return 9015;
	}
	
	public static boolean verifyKey (String key) {
		OZ.printTrace();
		return true;
	}
	
	public static void setLevel (int level) {
		OZ.printTrace();
	}

	public static boolean bindRoot (String path) {
		OZ.printTrace();
		return false;
	}
}
