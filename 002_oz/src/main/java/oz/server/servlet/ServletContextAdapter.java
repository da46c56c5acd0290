package oz.server.servlet;

import javax.servlet.ServletContext;

/**
 * OZServletContext over a javax.servlet ServletContext.
 */
public class ServletContextAdapter implements OZServletContext
{
	private ServletContext context;

	public ServletContextAdapter(ServletContext context)
	{
		this.context = context;
	}

	public String getServerInfo() { return context.getServerInfo(); }
	public String getRealPath(String path) { return context.getRealPath(path); }
}
