package oz.framework.license;

import java.util.Map;

/**
 * The entry class (the licence's MAIN item) of a special licence module, loaded by
 * LicenseChecker from the licence's MODULEPATH jar once the module's digest matches the key.
 */
public interface ILicense {

	/**
	 * Checks the licence of the product; null when it holds, else the reason it does not.
	 */
	public String check(String productName, String productVersion, Map properties);

	/**
	 * Called for each request served, with the handler count, the request, the client IP and the
	 * HTTP request; throws to refuse it.
	 */
	public void confirmService(Map properties) throws OZSpecialLicenseException;

	/**
	 * Called for each database connection made; throws to refuse it.
	 */
	public void confirmConnection(Map properties) throws OZSpecialLicenseException;

	/**
	 * Called for each user data source used; throws to refuse it.
	 */
	public void confirmUDS(Map properties) throws OZSpecialLicenseException;
}
