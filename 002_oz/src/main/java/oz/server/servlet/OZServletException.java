package oz.server.servlet;

/**
 * Raised while the server handles an HTTP request; the servlet wraps it as a ServletException.
 */
public class OZServletException extends Exception
{
	public OZServletException(String message)
	{
		super(message);
	}

	public OZServletException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public OZServletException(Throwable cause)
	{
		super(cause);
	}
}
