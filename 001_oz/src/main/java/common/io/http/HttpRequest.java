package common.io.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request over HttpURLConnection: open(url, method), headers, then send() or sendBody(),
 * then the response through isOk, getInputStream and getCharset. Failures are answered with false
 * (or null) rather than thrown.
 */
public class HttpRequest
{
	private HttpURLConnection connection;
	private int status = -1;

	public boolean open(String url, String method)
	{
		close();
		try
		{
			this.connection = (HttpURLConnection) new URL(url).openConnection();
			this.connection.setRequestMethod(method);
			this.connection.setDoInput(true);
			this.connection.setUseCaches(false);
			return true;
		}
		catch (IOException e)
		{
			this.connection = null;
			return false;
		}
		catch (ClassCastException e)
		{
			this.connection = null;
			return false;
		}
	}

	public void setHeader(String name, String value)
	{
		if (this.connection != null)
		{
			this.connection.setRequestProperty(name, value);
		}
	}

	/** Sends the request without a body and reads the response status. */
	public boolean send()
	{
		return sendBody(null, 0);
	}

	public boolean sendBody(String body)
	{
		byte[] bytes = body == null ? null : body.getBytes();
		return sendBody(bytes, bytes == null ? 0 : bytes.length);
	}

	public boolean sendBody(byte[] body, int length)
	{
		if (this.connection == null)
		{
			return false;
		}
		try
		{
			if (body != null && length > 0)
			{
				this.connection.setDoOutput(true);
				OutputStream out = this.connection.getOutputStream();
				out.write(body, 0, length);
				out.close();
			}
			this.status = this.connection.getResponseCode();
			return true;
		}
		catch (IOException e)
		{
			this.status = -1;
			return false;
		}
	}

	/** True for a 2xx response. */
	public boolean isOk()
	{
		return this.status >= 200 && this.status < 300;
	}

	public int getStatus()
	{
		return this.status;
	}

	public InputStream getInputStream()
	{
		if (this.connection == null)
		{
			return null;
		}
		try
		{
			return this.connection.getInputStream();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** The charset named in the Content-Type of the response, "" when there is none. */
	public String getCharset()
	{
		String type = this.connection == null ? null : this.connection.getContentType();
		if (type == null)
		{
			return "";
		}
		int at = type.toLowerCase().indexOf("charset=");
		if (at < 0)
		{
			return "";
		}
		String charset = type.substring(at + 8).trim();
		int end = charset.indexOf(';');
		if (end >= 0)
		{
			charset = charset.substring(0, end).trim();
		}
		if (charset.length() > 1 && charset.charAt(0) == '"' && charset.charAt(charset.length() - 1) == '"')
		{
			charset = charset.substring(1, charset.length() - 1);
		}
		return charset;
	}

	public void close()
	{
		if (this.connection != null)
		{
			this.connection.disconnect();
			this.connection = null;
		}
		this.status = -1;
	}
}
