package common.io.http;

/**
 * Creates the HTTP requests of the viewer and its scripts.
 */
public class HttpRequestFactory
{
	public static HttpRequest create()
	{
		return new HttpRequest();
	}
}
