package oz.framework.cp.client;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestCacheCM;
import oz.framework.cp.message.FrameworkResponseCache;
import oz.framework.cp.message.OZFrameworkConst;
import oz.util.SortProperties;

/**
 * Client for reading and writing the server's cache configuration, using the same connect, send,
 * receive and release cycle as the other API channels.
 */
public class OZFrameworkCacheAPI extends OZAPIChannel implements OZFrameworkConst
{
	public OZFrameworkCacheAPI(String host, int port, String user, String password, boolean ssl, String productName) throws OZCPException
	{
		super(host, port, user, password, ssl, productName);
	}

	public OZFrameworkCacheAPI(String host, int port, String user, String password, boolean ssl, boolean isAppendPassword, String productName) throws OZCPException
	{
		super(host, port, user, password, ssl, isAppendPassword, productName);
	}

	public OZFrameworkCacheAPI(String host, String portOrSSLParam, String userID, boolean isSSL, String productName) throws OZCPException
	{
		super(host, portOrSSLParam, userID, isSSL, productName);
	}

	public OZFrameworkCacheAPI(String host, String portOrSSLParam, String userID, boolean isSSL, boolean isAppendPassword, String productName) throws OZCPException
	{
		super(host, portOrSSLParam, userID, isSSL, isAppendPassword, productName);
	}

	public SortProperties getCacheConfiguration() throws OZCPException
	{
		return send(GET_CACHE_CONFIG, null).getProperty();
	}

	public void setCacheConfiguration(SortProperties props) throws OZCPException
	{
		send(SET_CACHE_CONFIG, props);
	}

	private FrameworkResponseCache send(int type, SortProperties props) throws OZCPException
	{
		FrameworkRequestCacheCM req = new FrameworkRequestCacheCM();
		try
		{
			connect();
			setUserInMessage(req);
			req.setType(type);
			if (props != null)
				req.setProperty(props);
			sendMessage(req);
			return (FrameworkResponseCache) receiveMessage();
		}
		catch (IOException e)
		{
			throw new OZCPException(e.getMessage());
		}
		finally
		{
			try
			{
				release();
			}
			catch (IOException e)
			{
			}
		}
	}
}
