package oz.server.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * OZHttpServletResponse over a javax.servlet HttpServletResponse.
 */
public class HttpResponseAdapter implements OZHttpServletResponse
{
	private HttpServletResponse response;

	public HttpResponseAdapter(HttpServletResponse response)
	{
		this.response = response;
	}

	public void setHeader(String name, String value) { response.setHeader(name, value); }
	public void addHeader(String name, String value) { response.addHeader(name, value); }
	public void setDateHeader(String name, long date) { response.setDateHeader(name, date); }
	public void setContentType(String type) { response.setContentType(type); }
	public void setContentLength(int len) { response.setContentLength(len); }
	public void setStatus(int sc) { response.setStatus(sc); }
	public void sendError(int sc) throws IOException { response.sendError(sc); }
	public void sendError(int sc, String msg) throws IOException { response.sendError(sc, msg); }
	public OutputStream getOutputStream() throws IOException { return response.getOutputStream(); }
	public PrintWriter getWriter() throws IOException { return response.getWriter(); }
}
