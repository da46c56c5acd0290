package oz.framework.license;

import oz.framework.cp.OZCPException;

/**
 * Refusal by a special licence module (ILicense) of a service, a connection or a data source.
 */
public class OZSpecialLicenseException extends OZCPException {

	public OZSpecialLicenseException(String message) {
		super(message);
	}

	public OZSpecialLicenseException(int errorCode, String message) {
		super(errorCode, message);
	}
}
