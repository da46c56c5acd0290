package oz.framework.repositoryex;

import oz.framework.policy.ExceptionFactory;

/**
 * Raised by the repository stores; keeps a numeric error code with the message. toString masks
 * the message through ExceptionFactory, while getMessage returns it unmasked.
 */
public class OZRepositoryException extends Exception
{
	public static final int E_10605012 = 10605012;
	public static final int E_10606032 = 10606032;
	public static final int E_10611001 = 10611001;

	private String message;
	private int errorCode = 0;

	public OZRepositoryException(String message)
	{
		if (message == null)
			message = "<<no message>>";
		this.message = message;
	}

	public OZRepositoryException(int errorCode, String message)
	{
		if (message == null)
			message = "<<no message>>";
		this.errorCode = errorCode;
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

	public int getErrorCode()
	{
		return errorCode;
	}
}
