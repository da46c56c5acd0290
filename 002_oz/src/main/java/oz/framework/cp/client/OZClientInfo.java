package oz.framework.cp.client;

import java.net.InetAddress;
import java.util.TimeZone;

/**
 * What an API client tells the server about the machine it runs on with every request: its IP
 * address, operating system, time zone and Java version.
 */
public class OZClientInfo
{
	private String clientIP;
	private String clientOS;
	private String timeZone;
	private String jvmVersion;

	public OZClientInfo()
	{
		try
		{
			clientIP = InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e)
		{
			clientIP = "127.0.0.1";
		}
		clientOS = System.getProperty("os.name") + " " + System.getProperty("os.version");
		timeZone = TimeZone.getDefault().getID();
		jvmVersion = System.getProperty("java.version");
	}

	public String getClientIP()
	{
		return clientIP;
	}

	public void setClientIP(String clientIP)
	{
		this.clientIP = clientIP;
	}

	public String getClientOS()
	{
		return clientOS;
	}

	public String getTimeZone()
	{
		return timeZone;
	}

	public String getJVMVersion()
	{
		return jvmVersion;
	}
}
