package oz.server.servlet;

/**
 * The servlet context as the server sees it, independent of the servlet container.
 */
public interface OZServletContext
{
	public String getServerInfo();
	public String getRealPath(String path);
}
