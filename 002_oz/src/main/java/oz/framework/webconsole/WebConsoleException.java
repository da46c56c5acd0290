/*
 * A checked exception holding an integer code and a message. getMessage returns the raw text,
 * while toString returns it masked by ExceptionFactory.
 */
package oz.framework.webconsole;

import oz.framework.policy.ExceptionFactory;

public class WebConsoleException extends Exception 
{
	private String message = "";
	private int code = 0;
	
	public WebConsoleException(int code, String message)
	{
		this.message = message;
		this.code = code;
	}
	
	public String toString()
	{
		return ExceptionFactory.maskMessage(this.message);
	}
	
	public String getMessage() {
		return message;
	}
}
