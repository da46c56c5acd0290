package oz.framework.cp.client;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.OZFrameworkConst;

/**
 * Client of the report server's framework services (the server-side counterpart of the viewer's
 * OZFrameWorkAPI). The connection, login and USL handling are those of OZAPIChannel: with
 * bAutoLogin the user logs in when the object is made.
 */
public class OZFrameworkAPI extends OZAPIChannel implements OZFrameworkConst
{
	public OZFrameworkAPI(String svrAddress, int svrPort, String user_name, String passwd, boolean bAutoLogin) throws OZCPException
	{
		super(svrAddress, svrPort, user_name, passwd, bAutoLogin);
	}

	public OZFrameworkAPI(String svrAddress, int svrPort, String user_name, String passwd, boolean bAutoLogin, String accessid) throws OZCPException
	{
		super(svrAddress, svrPort, user_name, passwd, bAutoLogin, accessid);
	}

	public OZFrameworkAPI(String svrAddress, int svrPort, String user_name, String passwd, boolean bAutoLogin, boolean isUSL, String accessid) throws OZCPException
	{
		super(svrAddress, svrPort, user_name, passwd, bAutoLogin, isUSL, accessid);
	}

	public OZFrameworkAPI(String svrURL, String user_name, String passwd, boolean bAutoLogin) throws OZCPException
	{
		super(svrURL, user_name, passwd, bAutoLogin);
	}

	public OZFrameworkAPI(String svrURL, String user_name, String passwd, boolean bAutoLogin, String accessid) throws OZCPException
	{
		super(svrURL, user_name, passwd, bAutoLogin, accessid);
	}

	public OZFrameworkAPI(String svrURL, String user_name, String passwd, boolean bAutoLogin, boolean isUSL, String accessid) throws OZCPException
	{
		super(svrURL, user_name, passwd, bAutoLogin, isUSL, accessid);
	}
}
