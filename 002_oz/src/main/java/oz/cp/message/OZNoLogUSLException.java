/*
 * An OzcmException subtype that also carries the NoLoggable marker; each constructor hands its
 * arguments straight to the matching OzcmException constructor, so code, message and cause behave
 * exactly as there.
 */
package oz.cp.message;

import com.ralreto.log4oz.NoLoggable;

public class OZNoLogUSLException extends OzcmException implements NoLoggable { 

	public OZNoLogUSLException(int errorCode, String message, Throwable originError) {
		super(errorCode, message, originError);
	}

	public OZNoLogUSLException(int errorCode, String message) {
		super(errorCode, message);
	}
	public OZNoLogUSLException(String message, int errorCode) {
		super(message,errorCode);
	}

	public OZNoLogUSLException() {
		super(-1905, "", null);
	}

	public OZNoLogUSLException(String  message) {
		super(message); 
	}
}
