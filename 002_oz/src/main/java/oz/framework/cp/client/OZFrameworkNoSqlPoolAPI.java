/*
 * Lets a client read and change the server's NoSQL pool setup over the inherited OZAPIChannel.
 * Each call opens the channel, sets the user, sends a FrameworkRequestNoSqlPoolCM with a literal
 * type code and a vendor, pool name or pool info, reads one FrameworkResponseNoSqlPool and
 * releases the channel in finally. Lookups return an object taken from that reply. Add and remove
 * read the reply only to wait for the server's answer. An IOException on the channel reaches the
 * caller as an OZCPException with the same message.
 */
package oz.framework.cp.client;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestNoSqlPoolCM;
import oz.framework.cp.message.FrameworkResponseNoSqlPool;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.nosql.NoSqlPoolInfo;
import oz.framework.nosql.NoSqlPoolStatus;

public class OZFrameworkNoSqlPoolAPI extends OZAPIChannel implements OZFrameworkConst 
{
	/**
	 * Port-as-int constructors also take a user password; port-as-String ones do not.
	 */
	public OZFrameworkNoSqlPoolAPI(String servicehost, int serviceport,	String servicecode, String userpassword, boolean useNIOChannel, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, userpassword, useNIOChannel , encoding );
	}

	public OZFrameworkNoSqlPoolAPI(String servicehost, int serviceport, String servicecode, String userpassword, boolean useNIOChannel,boolean wantReadyOpen, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, userpassword, useNIOChannel, wantReadyOpen, encoding );
	}
	public OZFrameworkNoSqlPoolAPI(String servicehost, String serviceport, String servicecode, boolean useNIOChannel, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, useNIOChannel , encoding ) ;
	}
	
	public OZFrameworkNoSqlPoolAPI(String servicehost, String serviceport, String servicecode, boolean useNIOChannel,boolean wantReadyOpen, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, useNIOChannel , wantReadyOpen,encoding ) ;
	}
//////////////////////////////////////////////////////////////////////////////
	
	public NoSqlPoolInfo getPoolInfo(String vendor, String poolName) throws OZCPException
	{
		FrameworkRequestNoSqlPoolCM msg = new FrameworkRequestNoSqlPoolCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			// Type codes are sent as literal numbers, one per operation in this class.
			msg.setType(440) ;
			msg.setVendor(vendor);
			// The pool name travels in the message's alias field; together with vendor it selects
			// one pool.
			msg.setAlias(poolName);
			sendMessage(msg) ;
			FrameworkResponseNoSqlPool resp = (FrameworkResponseNoSqlPool) receiveMessage() ;
			return resp.getPoolInfo() ;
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
	public NoSqlPoolStatus getPoolStatus(String vendor, String poolName) throws OZCPException
	{
		FrameworkRequestNoSqlPoolCM msg = new FrameworkRequestNoSqlPoolCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(441) ;
			msg.setVendor(vendor);
			msg.setAlias(poolName);
			sendMessage(msg) ;
			FrameworkResponseNoSqlPool resp = (FrameworkResponseNoSqlPool) receiveMessage() ;
			return resp.getPoolStatus() ;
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
	public NoSqlPoolInfo[] getPoolInfoList(String vendor) throws OZCPException
	{
		FrameworkRequestNoSqlPoolCM msg = new FrameworkRequestNoSqlPoolCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			// Only the vendor is set, so the reply is expected to list that vendor's pools.
			msg.setType(442) ;
			msg.setVendor(vendor);
			sendMessage(msg) ;
			FrameworkResponseNoSqlPool resp = (FrameworkResponseNoSqlPool) receiveMessage() ;
			return resp.getPoolInfoList() ;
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
	public void addPool(NoSqlPoolInfo poolInfo) throws OZCPException
	{
		FrameworkRequestNoSqlPoolCM msg = new FrameworkRequestNoSqlPoolCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(443) ;
			// The whole NoSqlPoolInfo is sent, so it must hold the vendor and name the server will
			// store it under.
			msg.setPoolInfo(poolInfo);
			sendMessage(msg) ;
			// The reply is read and discarded; waiting for it keeps release from running before
			// the server has answered.
			FrameworkResponseNoSqlPool resp = (FrameworkResponseNoSqlPool) receiveMessage() ;
			return ;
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
	public void removePool(String vendor, String poolName) throws OZCPException
	{
		FrameworkRequestNoSqlPoolCM msg = new FrameworkRequestNoSqlPoolCM() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			// Removal is keyed the same way as the lookups: vendor plus pool name in the alias
			// field.
			msg.setType(444) ;
			msg.setVendor(vendor);
			msg.setAlias(poolName);
			sendMessage(msg) ;
			FrameworkResponseNoSqlPool resp = (FrameworkResponseNoSqlPool) receiveMessage() ;
			return ;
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
}
