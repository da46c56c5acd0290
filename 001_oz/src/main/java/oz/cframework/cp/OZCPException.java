/*
 * An exception for message-protocol failures that adds an integer error code to BarcodeException.
 * Only the (int, String) constructor sets that code; the others leave it at 0. A null message
 * becomes "<<no message>>" in both String constructors. fetchMessage() uses code 82000 for a
 * session the server rejected.
 */
package oz.cframework.cp;

import app.core.BarcodeException;

/**
 * Thrown while communication by the message protocol(OZCP)
 * 
 */
public class OZCPException extends BarcodeException {
	private static final long serialVersionUID = 7336389434764453843L;
	public OZCPException(String message) {
		this(0, message);
	}
	public OZCPException(Throwable cause) {
		super(cause);
	}
	public OZCPException(Throwable e, String message) {
		super(e, message);
	}
	
	private int code = 0;
	public OZCPException(int code, String message) {
		super(message != null ? message : "<<no message>>");
		this.code = code;
	}
	
	public String toString() {
		return super.toString();
	}
	
	public String getMessage() {
		return super.getMessage();
	}
	
	public int getErrorCode() {
		return code;
	}
}
