package oz.server.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * OZHttpServletRequest over a javax.servlet HttpServletRequest.
 */
public class HttpRequestAdapter implements OZHttpServletRequest
{
	private HttpServletRequest request;

	public HttpRequestAdapter(HttpServletRequest request)
	{
		this.request = request;
	}

	public String getMethod() { return request.getMethod(); }
	public String getParameter(String name) { return request.getParameter(name); }
	public String[] getParameterValues(String name) { return request.getParameterValues(name); }
	public Enumeration getParameterNames() { return request.getParameterNames(); }
	public Map getParameterMap() { return request.getParameterMap(); }
	public String getHeader(String name) { return request.getHeader(name); }
	public Enumeration getHeaderNames() { return request.getHeaderNames(); }
	public String getRemoteAddr() { return request.getRemoteAddr(); }
	public String getScheme() { return request.getScheme(); }
	public String getServerName() { return request.getServerName(); }
	public int getServerPort() { return request.getServerPort(); }
	public String getRequestURI() { return request.getRequestURI(); }
	public String getQueryString() { return request.getQueryString(); }
	public String getPathInfo() { return request.getPathInfo(); }
	public String getServletPath() { return request.getServletPath(); }
	public String getContextPath() { return request.getContextPath(); }
	public int getContentLength() { return request.getContentLength(); }
	public Object getAttribute(String name) { return request.getAttribute(name); }
	public void setAttribute(String name, Object value) { request.setAttribute(name, value); }

	public void setCharacterEncoding(String env) throws UnsupportedEncodingException
	{
		request.setCharacterEncoding(env);
	}

	public InputStream getInputStream() throws IOException { return request.getInputStream(); }
	public BufferedReader getReader() throws IOException { return request.getReader(); }

	public OZHttpSession getSession()
	{
		return wrap(request.getSession());
	}

	public OZHttpSession getSession(boolean create)
	{
		return wrap(request.getSession(create));
	}

	public Object getHttpServletRequest()
	{
		return request;
	}

	private static OZHttpSession wrap(final HttpSession session)
	{
		if(session == null)
			return null;
		return new OZHttpSession() {
			public String getId() { return session.getId(); }
			public Object getAttribute(String name) { return session.getAttribute(name); }
			public void setAttribute(String name, Object value) { session.setAttribute(name, value); }
			public Enumeration getAttributeNames() { return session.getAttributeNames(); }
			public int getMaxInactiveInterval() { return session.getMaxInactiveInterval(); }
		};
	}
}
