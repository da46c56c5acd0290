package oz.server.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * The HTTP response as the server and scheduler see it, independent of the servlet container.
 * HttpResponseAdapter serves it over javax.servlet.
 */
public interface OZHttpServletResponse
{
	public void setHeader(String name, String value);
	public void addHeader(String name, String value);
	public void setDateHeader(String name, long date);
	public void setContentType(String type);
	public void setContentLength(int len);
	public void setStatus(int sc);
	public void sendError(int sc) throws IOException;
	public void sendError(int sc, String msg) throws IOException;
	public OutputStream getOutputStream() throws IOException;
	public PrintWriter getWriter() throws IOException;
}
