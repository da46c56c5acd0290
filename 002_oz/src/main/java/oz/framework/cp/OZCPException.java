/*
 * Checked exception carrying a message and a numeric error code, 0 unless given; a null message
 * becomes a placeholder text, and toString passes the message through
 * ExceptionFactory.maskMessage.
 */
package oz.framework.cp;

import oz.framework.policy.ExceptionFactory;

public class OZCPException extends Exception
{
	String message;
	int    errorCode =  0;
	public OZCPException(String message) 
	{
		if ( message == null ) 
			message = "<<no message>>";
		this.message = message;
	}
	public OZCPException(int errorCode, String message) 
	{
		if ( message == null ) 
			message = "<<no message>>";
		this.errorCode = errorCode;
		this.message = message;
	}

	public String toString() {
		return ExceptionFactory.maskMessage(message);
	}
	
	public String getMessage() { return message;   }
	public int getErrorCode()  { return errorCode; }    
}
