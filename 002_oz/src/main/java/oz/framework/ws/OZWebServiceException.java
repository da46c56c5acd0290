package oz.framework.ws;

import oz.cp.message.OzcmException;

/**
 * A SOAP web service request the server refuses, e.g. from the servlet's preProcess.
 */
public class OZWebServiceException extends OzcmException {

	public OZWebServiceException(int errorCode, String message) {
		super(errorCode, message);
	}

	public OZWebServiceException(String message) {
		super(message);
	}
}
