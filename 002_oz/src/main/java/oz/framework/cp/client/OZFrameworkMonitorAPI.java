/*
 * Gives a client for server monitoring: memory use, version data, the monitor log as bytes or a
 * file, and a live log stream. The one-shot calls each open the inherited channel, send one typed
 * request, read one FrameworkResponseServerInfo and release the channel in finally. The live log
 * breaks this pattern. It sends the request, reads only the first response without closing the
 * socket, and hands the open streams to a started LogAgent. That agent is kept in a field so
 * getLogAgent can return it later.
 */
package oz.framework.cp.client;

import java.io.FileOutputStream;
import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.log.LogAgent;
import oz.framework.cp.log.RealTimeLog;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestLogCM;
import oz.framework.cp.message.FrameworkRequestServerInfoCM;
import oz.framework.cp.message.FrameworkResponseLog;
import oz.framework.cp.message.FrameworkResponseServerInfo;
import oz.framework.cp.message.OZFrameworkConst;
import oz.server.ServerMemoryInfo;
import oz.server.ServerInfo;

/**
 * Server Monitor 용 클라이언트 API
 */
public class OZFrameworkMonitorAPI extends OZAPIChannel implements OZFrameworkConst
{
	public OZFrameworkMonitorAPI(String servicehost, int serviceport,	String servicecode, String userpassword, boolean useNIOChannel)
	throws OZCPException {
		// Constructors without an encoding argument pass null for it.
		super(servicehost , serviceport , servicecode, userpassword, useNIOChannel , null );
	}

	public OZFrameworkMonitorAPI(String servicehost, int serviceport,	String servicecode, String userpassword, boolean useNIOChannel, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, userpassword, useNIOChannel , encoding );
	}

	public OZFrameworkMonitorAPI(String servicehost, int serviceport, String servicecode, String userpassword, boolean useNIOChannel,boolean wantReadyOpen, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, userpassword, useNIOChannel, wantReadyOpen, encoding );
	}
	
	public OZFrameworkMonitorAPI(String servicehost, String serviceport, String servicecode, boolean useNIOChannel)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, useNIOChannel , null ) ;
	}
	
	public OZFrameworkMonitorAPI(String servicehost, String serviceport, String servicecode, boolean useNIOChannel, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, useNIOChannel , encoding ) ;
	}

	public OZFrameworkMonitorAPI(String servicehost, String serviceport, String servicecode, boolean useNIOChannel,boolean wantReadyOpen, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, useNIOChannel , wantReadyOpen, encoding ) ;
	}
//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Retrieve the memory used by server
	 * @return ServerMemoryInfo instance
	 * @throws OZCPException
	 */
	public ServerMemoryInfo getMemoryInfo() throws OZCPException
	{
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(GET_MEMORYINFO) ;
			sendMessage(msg) ;
			FrameworkResponseServerInfo resp = (FrameworkResponseServerInfo) receiveMessage() ;
			// Returns whatever ServerMemoryInfo the reply carries; connection failures become
			// OZCPException.
			return resp.getMemoryInfo();
		}
		catch(IOException ie)
		{
			throw new OZCPException(ie.getMessage()) ;
		}
		finally
		{
			try { release() ; } catch( IOException ie) { }
		}
	}
	
	/**
	 * Retrieve the version info. of framework server
	 * @return ServerInfo instance
	 * @throws OZCPException
	 */
	public ServerInfo getVersions() throws OZCPException
	{
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(GET_VERSIONS) ;
			sendMessage(msg) ;
			FrameworkResponseServerInfo resp = (FrameworkResponseServerInfo) receiveMessage() ;
			return resp.getVersion();
		}
		catch(IOException ie)
		{
			throw new OZCPException(ie.getMessage()) ;
		}
		finally
		{
			try { release() ; } catch( IOException ie) { }
		}
	}	
	
	/**
	 * Retrieve the server monitor log content
	 * @return content bytes of monitor log
	 * @throws OZCPException
	 */
	public byte[] downloadMonitorLog() throws OZCPException
	{
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(DOWN_MONITOR_LOG) ;
			sendMessage(msg) ;
			FrameworkResponseServerInfo resp = (FrameworkResponseServerInfo) receiveMessage() ;
			// The whole log comes back in one reply as a byte array held in memory.
			return resp.getLogContent();
		}
		catch(IOException ie)
		{
			throw new OZCPException(ie.getMessage()) ;
		}
		finally
		{
			try { release() ; } catch( IOException ie) { }
		}
	}
	
	/**
	 * Download the server monitor log to specified file
	 * @param fileName full pathed file
	 * @throws OZCPException
	 * @throws IOException
	 */
	public void downloadMonitorLog(String fileName) throws OZCPException, IOException
	{
		FileOutputStream fos = null ;
		try
		{
			// The bytes are fetched over their own connection before the file is opened, so a
			// failed download leaves no file behind.
			byte[] buf = downloadMonitorLog() ;
			fos = new FileOutputStream(fileName) ;
			fos.write(buf) ;
			fos.flush() ;
		}
		catch(OZCPException ze) { throw ze ; }
		catch(IOException ie) { throw new OZCPException(ie.getMessage()) ; }
		finally
		{
			// The stream is closed even after a failed write; errors from close are ignored.
			try { if ( fos != null ) fos.close() ; } catch(Exception e) { }
		}
	}

	/**
	 * Holds the agent made by the latest getRealTimeLog call; each call replaces it.
	 */
	protected LogAgent lgc = null;
	/**
	 * Passed to each new LogAgent as given.
	 */
	protected RealTimeLog da = null;
	
	public LogAgent getRealTimeLog() throws OZCPException
	{
		FrameworkRequestLogCM msg = new FrameworkRequestLogCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(GET_REALTIME_MONITOR_LOG) ;
			sendMessage(msg) ;
			OZDataInputStream ins = null;
			OZDataOutputStream outs = null;
			
			// A TCP channel yields both streams from the socket; otherwise only the URL
			// connection's input is used and outs stays null.
			if(isTCP)
			{
				ins = new OZDataInputStream(sock.getInputStream());
				outs = new OZDataOutputStream(sock.getOutputStream());
			}
			else
			{
				ins = new OZDataInputStream(urlConnection.getInputStream());
			}
			// Reads the first reply while leaving the socket open, so the same input stream can go
			// on feeding the agent.
			FrameworkResponseLog resp = (FrameworkResponseLog) receiveMessageWithoutCloseSocket(ins) ;			
			// There is no finally with release(): the connection stays open for the started agent,
			// and closing it is left to whoever stops that agent.
			this.lgc = new LogAgent(this.da,ins,outs);
			this.lgc.start();
			return this.lgc;
		}
		catch(IOException ie)
		{
			throw new OZCPException(ie.getMessage()) ;
		}
	}
	
	public LogAgent getLogAgent()
	{
		// Returns null until getRealTimeLog has run successfully.
		return this.lgc;
	}
}
