package oz.server.servlet;

import java.util.Enumeration;

/**
 * The HTTP session as the server sees it, independent of the servlet container.
 */
public interface OZHttpSession
{
	public String getId();
	public Object getAttribute(String name);
	public void setAttribute(String name, Object value);
	public Enumeration getAttributeNames();
	public int getMaxInactiveInterval();
}
