/*
 * Checked exception whose toString passes its message through ExceptionFactory.maskMessage, while
 * getMessage returns it unmasked.
 */
package oz.framework.cp.client;

import oz.framework.policy.ExceptionFactory;

public class OZDMException extends Exception
{
	private String message = "";

	public OZDMException(String message)
	{
		super( message );
		this.message = message;
	}

	public String toString()
	{
		return ExceptionFactory.maskMessage(message);
	}

	public String getMessage()
	{
		return message;
    }
}
