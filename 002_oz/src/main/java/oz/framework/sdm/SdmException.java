/*
 * Checked exception for scheduled-data failures that carries an error code; toString masks the
 * message through ExceptionFactory, while getMessage returns it unmasked.
 */
package oz.framework.sdm;

import oz.framework.policy.ExceptionFactory;

public class SdmException extends Exception {

	private String message = "";

	private int errorCode = 0;

	public SdmException(int errorCode, String message) {
		this.message = message;
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return ExceptionFactory.maskMessage(message);
	}

	@Override
	public String getMessage() {
		return message;
	}	
}
