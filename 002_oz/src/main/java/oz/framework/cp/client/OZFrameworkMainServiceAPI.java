/*
 * Gives a client for server-wide control: garbage collection, stop, restart, handler count, thread
 * dump and max-client reset. Every request opens the inherited channel, sets the user and one type
 * code on a request message, sends it and releases the channel in finally. stop and restart send
 * without reading any reply. The other calls read one FrameworkResponseServerInfo and take a value
 * from it. Error handling differs by method: IOException is wrapped as OZCPException,
 * getThreadDump returns null instead, and initMaxClient wraps any Throwable.
 */
package oz.framework.cp.client;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestServerInfoCM;
import oz.framework.cp.message.FrameworkRequestStopCM;
import oz.framework.cp.message.FrameworkResponseServerInfo;
import oz.framework.cp.message.OZFrameworkConst;

/**
 * Server Monitor 용 클라이언트 API
 */
public class OZFrameworkMainServiceAPI extends OZAPIChannel implements OZFrameworkConst
{
	public OZFrameworkMainServiceAPI(String servicehost, int serviceport,	String servicecode, String userpassword, boolean useNIOChannel)
	throws OZCPException {
		// Constructors that take no encoding argument pass null for it to OZAPIChannel.
		super(servicehost , serviceport , servicecode, userpassword, useNIOChannel , null );
	}

	public OZFrameworkMainServiceAPI(String servicehost, int serviceport,	String servicecode, String userpassword, boolean useNIOChannel, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, userpassword, useNIOChannel , encoding );
	}

	public OZFrameworkMainServiceAPI(String servicehost, int serviceport, String servicecode, String userpassword, boolean useNIOChannel,boolean wantReadyOpen, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, userpassword, useNIOChannel, wantReadyOpen, encoding );
	}
	
	public OZFrameworkMainServiceAPI(String servicehost, String serviceport, String servicecode, boolean useNIOChannel)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, useNIOChannel , null ) ;
	}
	
	public OZFrameworkMainServiceAPI(String servicehost, String serviceport, String servicecode, boolean useNIOChannel, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, useNIOChannel , encoding ) ;
	}

	public OZFrameworkMainServiceAPI(String servicehost, String serviceport, String servicecode, boolean useNIOChannel,boolean wantReadyOpen, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, useNIOChannel , wantReadyOpen, encoding ) ;
	}
//////////////////////////////////////////////////////////////////////////////
	
	public void garbageCollect() throws OZCPException
	{
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(GARBAGE_COLLECT) ;
			sendMessage(msg) ;
			// The reply is only awaited, not used; the cast still fails with a ClassCastException,
			// which is not wrapped, if another response type comes back.
			FrameworkResponseServerInfo resp = (FrameworkResponseServerInfo) receiveMessage() ;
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
	 * 서버의 서비스 중지를 요청합니다. 
	 * @param graceful
	 * @throws OZCPException
	 */
	public void stop(boolean graceful) throws OZCPException
	{
		FrameworkRequestStopCM msg = new FrameworkRequestStopCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(SERVER_STOP) ;
			// No receiveMessage follows, so the call returns once the request is written and
			// release runs, without knowing whether the server stopped.
			sendMessage(msg) ;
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
	 * 서버의 서비스 재시작을 요청합니다.
	 * @throws OZCPException
	 */
	public void restart() throws OZCPException
	{
		FrameworkRequestStopCM msg = new FrameworkRequestStopCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(SERVER_RESTART) ;
			sendMessage(msg) ;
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
	 * Retrieve the current active handler count
	 * @return
	 * @throws OZCPException
	 */
	public int getHandlerCount() throws OZCPException
	{
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM() ;
		try
		{
			int ret = 0;
			connect() ;
			setUserInMessage(msg);
			msg.setType(GET_HANDLER_COUNT) ;
			sendMessage(msg) ;
			FrameworkResponseServerInfo resp = (FrameworkResponseServerInfo) receiveMessage() ;
			ret = resp.getHandlerCount() ;
			// The count is read from the reply; on an IOException no value is returned and an
			// OZCPException is thrown instead.
			return ret ;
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
	
	@Override
	public boolean ping(){
		// Overridden only to make it public here; the check itself is the channel's.
		return super.ping();
	}
	
	public String getThreadDump()
	{
		FrameworkRequestServerInfoCM msg = new FrameworkRequestServerInfoCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			// The literal type code is sent as given; any failure, including a cast error or a
			// runtime exception, makes the method return null.
			msg.setType(433) ;
			sendMessage(msg) ;
			FrameworkResponseServerInfo resp = (FrameworkResponseServerInfo) receiveMessage() ;
			return resp.getThreadDump();
		}
		catch(Throwable ie)
		{
			return null ;
		}
		finally
		{
			try { release() ; } catch( IOException ie) { }
		}
	}
	
	/**
	 * Asks the server to reinitialize its max client setting.
	 * @throws OZCPException
	 */
	public void initMaxClient( )throws OZCPException
	{
		FrameworkRequestServerInfoCM msg ;
		try {
			msg = new FrameworkRequestServerInfoCM();
			connect();
			setUserInMessage(msg);
			// The literal type code is sent as given; because the catch takes Throwable, even
			// runtime errors reach the caller as OZCPException.
			msg.setType(1802);
			sendMessage(msg);
			FrameworkResponseServerInfo resp = (FrameworkResponseServerInfo) receiveMessage();
		} catch (Throwable e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
			} catch (IOException e) {
			}
		}
	}

}
