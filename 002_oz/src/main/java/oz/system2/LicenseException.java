package oz.system2;

import oz.cp.message.OzcmException;

/**
 * A licence file that cannot be read or parsed, or a product the licence does not register.
 */
public class LicenseException extends OzcmException {

	public LicenseException(int errorCode, String message, Throwable originError) {
		super(errorCode, message, originError);
	}

	public LicenseException(int errorCode, String message) {
		super(errorCode, message);
	}

	public LicenseException(String message) {
		super(message);
	}
}
