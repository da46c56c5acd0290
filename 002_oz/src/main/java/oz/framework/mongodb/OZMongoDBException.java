/*
 * Wraps a MongoDB failure as a framework exception that keeps the underlying cause and an error
 * code. getMessages walks the chain of ImmediateError origins, and getErrorCode can fall back to
 * the cause's code.
 */
package oz.framework.mongodb;

import oz.ImmediateError;
import oz.framework.cp.OZCPException;

/**
 * MongoDB exception class
 * 
 */
public class OZMongoDBException extends OZCPException {
	private Throwable originError;

	/**
	 * -1905 marks a code that was never set; each constructor sets it to the code it is given.
	 */
	private int errorCode11 = -1905;

	public OZMongoDBException(int errorCode, String msg) {
		super(errorCode, msg);
		errorCode11 = errorCode;
	}

	public OZMongoDBException(int errorCode, String msg, Throwable e) {
		super(errorCode, msg);
		errorCode11 = errorCode;
		this.originError = e;
	}

	public String getMessages() {
		Throwable error = this;
		String message = "";
		while (error != null) {
			message += error.getClass().getName() + ": " + error.getMessage()
					+ "\n";
			if (error instanceof ImmediateError) {
				error = ((ImmediateError) error).getOriginError();
			} else
				error = null;
		}
		return message;
	}

	public Throwable getOriginError() {
		return originError;
	}

	@Override
	public int getErrorCode() {
		// Delegates only when the code still equals -1905 and the cause is an ImmediateError.
		// Because both constructors assign the code they are given, passing -1905 itself triggers
		// this fallback.
		if (errorCode11 == -1905 && getOriginError() != null
				&& getOriginError() instanceof ImmediateError) {
			return ((ImmediateError) getOriginError()).getErrorCode();
		} else
			return errorCode11;
	}

}
