/*
 * Client calls for managing a server's connection pools: reading one pool's info, listing statuses
 * and infos, adding and removing pools, and saving the setup. Each public method runs the same
 * exchange on the channel inherited from OZAPIChannel: connect, put the user into a
 * FrameworkRequestConnectionPoolCM, then set a request type from OZFrameworkConst and any payload.
 * It then sends the request and reads one FrameworkResponseConnectionPool. The channel is released
 * in a finally block, so each call opens and closes its own connection and keeps no state between
 * calls.
 */
package oz.framework.cp.client;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestConnectionPoolCM;
import oz.framework.cp.message.FrameworkResponseConnectionPool;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolStatus;

public class OZFrameworkConnectionPoolAPI extends OZAPIChannel implements OZFrameworkConst {

	/**
	 * Constructors only forward to OZAPIChannel; the forms without a port take a useSSL flag, and
	 * the forms that omit sslp pass null for it.
	 */
	public OZFrameworkConnectionPoolAPI(String host, int port, String user_id, String passwd, boolean isTCP) throws OZCPException {
		super(host, port, user_id, passwd, isTCP, null);
	}
	
	public OZFrameworkConnectionPoolAPI(String host, int port, String user_id, String passwd, boolean isTCP, String sslp) throws OZCPException {
		super(host, port, user_id, passwd, isTCP, sslp);
	}
	
	public OZFrameworkConnectionPoolAPI(String host, int port, String user_id, String passwd, boolean isTCP, boolean useSSL, String sslp) throws OZCPException {
		super(host, port, user_id, passwd, isTCP, useSSL, sslp);
	}
	
	public OZFrameworkConnectionPoolAPI(String host, String user_id, String passwd, boolean useSSL) throws OZCPException {
		super(host, user_id, passwd, useSSL, null);
	}
	
	public OZFrameworkConnectionPoolAPI(String host, String user_id, String passwd, boolean useSSL, String sslp) throws OZCPException {
		super(host, user_id, passwd, useSSL, sslp);
	}
	
	public OZFrameworkConnectionPoolAPI(String host, String user_id, String passwd, boolean useTCP, boolean useSSL, String sslp) throws OZCPException {
		super(host, user_id, passwd, useTCP, useSSL, sslp);
	}
	
	/**
	 * 현재 설정된 Connection Pool 정보를 Memory 정보를 기준으로 한다. <br>
	 * @return Server Connection Pool 정보 
	 * @throws OZCPException 결과 수신에 문제가 있을 경우 발생한다.
	 */
	public ConnectionPoolInfo getPoolInfo(String alias) throws OZCPException{
		
		FrameworkRequestConnectionPoolCM sendMsg = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool rcvMsg = null;
		try{
			connect();
			setUserInMessage(sendMsg);
			sendMsg.setType(GET_POOL_INFO);
			sendMsg.setAlias(alias);
			sendMessage(sendMsg);
			// The reply is cast straight to FrameworkResponseConnectionPool; a reply of another
			// type raises ClassCastException, which is not an IOException and so leaves the method
			// without being wrapped.
			rcvMsg = (FrameworkResponseConnectionPool)receiveMessage();
			
			return rcvMsg.getPoolInfo();
		}catch(IOException e){
			// Only the message text of the IOException is kept; its type and stack trace are not
			// carried into the OZCPException.
			throw new OZCPException(e.getMessage());
		}finally{
			// release runs on success and failure alike; an IOException from it is dropped so it
			// cannot replace the result being returned or the OZCPException already thrown.
			try{
				release();
			}catch(IOException e1){}
		}		
	}
	
	public ConnectionPoolStatus[] getPoolStatusList()  throws OZCPException{
		
		FrameworkRequestConnectionPoolCM sendMsg = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool rcvMsg = null;
		try{
			connect();
			setUserInMessage(sendMsg);
			// Unlike getPoolInfo, no alias is set; the request carries only the user and the type.
			sendMsg.setType(GET_POOL_STATUS_LIST);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseConnectionPool)receiveMessage();
			
			return rcvMsg.getPoolStatusList();
	
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}
		
				
	}
	
	/**
	 * 현재 설정된 Connection Pool 정보를 Memory 정보를 기준으로 한다. <br>
	 * @return Server Connection Pool 정보 
	 * @throws OZCPException 결과 수신에 문제가 있을 경우 발생한다.
	 */
	public ConnectionPoolInfo[] getPoolInfoList() throws OZCPException{
		
		FrameworkRequestConnectionPoolCM sendMsg = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool rcvMsg = null;
		
		try{
			connect();
			setUserInMessage(sendMsg);
			// Same exchange as getPoolStatusList but with the GET_POOL_INFO_LIST type, returning
			// ConnectionPoolInfo entries instead of status entries.
			sendMsg.setType(GET_POOL_INFO_LIST);			
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseConnectionPool)receiveMessage();
			
			return rcvMsg.getPoolInfoList();
	
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}	
	}
	
	/**
	 * ConnectionPool를 추가한다. <br>
	 * @param pi Pool 정보
	 * @throws OZCPException Pool 추가시 에러가 발생한 경우
	 */
	public void addPool(ConnectionPoolInfo pi) throws OZCPException{
		
		FrameworkRequestConnectionPoolCM sendMsg = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool rcvMsg = null;
		
		try{
			connect();
			setUserInMessage(sendMsg);
			sendMsg.setType(ADD_POOL);			
			// The pool info object is set on the request as given; the client makes no check of
			// its contents before sending.
			sendMsg.setPoolInfo(pi);
			sendMessage(sendMsg);
			// Nothing from the reply is returned; the call ends once a reply has been read and
			// cast.
			rcvMsg = (FrameworkResponseConnectionPool)receiveMessage();
			
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}			
	}
	
	/**
	 * ConnectionPool을 제거한다. <br>
	 * @param poolAlias ConnectionPool Alias
	 * @throws OZCPException Pool 제거시 에러가 발생한 경우
	 */
	public void removePool(String poolAlias) throws OZCPException{
		FrameworkRequestConnectionPoolCM sendMsg = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool rcvMsg = null;
		
		try{
			connect();
			setUserInMessage(sendMsg);
			sendMsg.setType(REMOVE_POOL);			
			// The alias is sent as given, with no client-side check.
			sendMsg.setAlias(poolAlias);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseConnectionPool)receiveMessage();
			
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}			
	}
	
	/**
	 * Connection Pool 정보를 Server Configuration에 Save한다. <br>
	 * @throws OZCPException 결과 수신에 문제가 있을 경우 발생한다.
	 */
	public void save()  throws OZCPException{
		
		FrameworkRequestConnectionPoolCM sendMsg = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool rcvMsg = null;
		try{
			connect();			
			setUserInMessage(sendMsg);
			
			// SAVE carries no payload beyond the user and the type.
			sendMsg.setType(SAVE);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseConnectionPool)receiveMessage();
			release();
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}				
	}	
	
}
