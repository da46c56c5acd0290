/*
 * Keeps the license name, key and edition, plus an array of license records, in static fields that
 * the setters fill and the getters read. The array reference is stored as given.
 */
package oz.framework.license;

public class LicenseInfo {
	private static oz.system2.LicenseInfo[] licenses;
	private static String licenseName;
	private static String licenseKey;
	private static String licenseEdition;
	
	
	public static void setLicenseInfo(String licName, String licKey, String licEdition) {
		licenseName = licName;
		licenseKey = licKey;
		licenseEdition = licEdition;
	}
	
	public static String getLicenseKey() {
		return licenseKey;
	}
	
	public static String getLicenseEdition() {
		return licenseEdition;
	}
	
	public static void setLicenses(oz.system2.LicenseInfo[] lic) {
		licenses = lic;
	}
	
	public static oz.system2.LicenseInfo[] getLicenses() {
		return licenses;
	}
}
