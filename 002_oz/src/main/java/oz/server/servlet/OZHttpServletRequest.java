package oz.server.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Map;

/**
 * The HTTP request as the server and scheduler see it, independent of the servlet container.
 * HttpRequestAdapter serves it over javax.servlet.
 */
public interface OZHttpServletRequest
{
	public String getMethod();
	public String getParameter(String name);
	public String[] getParameterValues(String name);
	public Enumeration getParameterNames();
	public Map getParameterMap();
	public String getHeader(String name);
	public Enumeration getHeaderNames();
	public String getRemoteAddr();
	public String getScheme();
	public String getServerName();
	public int getServerPort();
	public String getRequestURI();
	public String getQueryString();
	public String getPathInfo();
	public String getServletPath();
	public String getContextPath();
	public int getContentLength();
	public Object getAttribute(String name);
	public void setAttribute(String name, Object value);
	public void setCharacterEncoding(String env) throws UnsupportedEncodingException;
	public InputStream getInputStream() throws IOException;
	public BufferedReader getReader() throws IOException;
	public OZHttpSession getSession();
	public OZHttpSession getSession(boolean create);

	/** The container's own request object (javax.servlet.http.HttpServletRequest). */
	public Object getHttpServletRequest();
}
