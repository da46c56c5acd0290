/*
 * Client calls for a server's logging: reading and replacing the log configuration, changing the
 * level, downloading the file-appender log as bytes or to a local file, listing and fetching
 * archived log files, and polling recent entries. Most calls use one short exchange on the
 * inherited OZAPIChannel. Each connects, stamps the user into a request, sets a type from
 * OZFrameworkConst, sends it, reads one reply and releases the channel in a finally block.
 * getRealTimeLog and logAgentTest instead leave the channel open and start a LogAgent on its
 * streams. The agent and the RealTimeLog it feeds are kept in fields, and logAgentTest uses
 * whatever realTimeLogger already holds.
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
import oz.framework.cp.message.FrameworkRequestLogExCM;
import oz.framework.cp.message.FrameworkResponseLog;
import oz.framework.cp.message.FrameworkResponseLogEx;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.log.RecentLogData;
import oz.webconsole.util.StreamCloser;

public class OZFrameworkLogAPI extends OZAPIChannel implements OZFrameworkConst {

	/**
	 * Constructors forward to OZAPIChannel, passing null for sslp where it is not given.
	 */
	public OZFrameworkLogAPI(String host, int port, String user_id, String passwd, boolean isTCP) throws OZCPException {
		super(host, port, user_id, passwd, isTCP, null);
	}

	public OZFrameworkLogAPI(String host, int port, String user_id, String passwd, boolean isTCP, String sslp) throws OZCPException {
		super(host, port, user_id, passwd, isTCP, sslp);
	}

	public OZFrameworkLogAPI(String host, int port, String user_id, String passwd, boolean isTCP, boolean useSSL, String sslp) throws OZCPException {
		super(host, port, user_id, passwd, isTCP, useSSL, sslp);
	}
	
	public OZFrameworkLogAPI(String host, String user_id, String passwd, boolean useSSL) throws OZCPException {
		super(host, user_id, passwd, useSSL, null);
	}

	public OZFrameworkLogAPI(String host, String user_id, String passwd, boolean useSSL, String sslp) throws OZCPException {
		super(host, user_id, passwd, useSSL, sslp);
	}

	public OZFrameworkLogAPI(String host, String user_id, String passwd, boolean useTCP, boolean useSSL, String sslp) throws OZCPException {
		super(host, user_id, passwd, useTCP, useSSL, sslp);
	}
			
	/**
	 * @return Log 설정을 반환한다.
	 * @throws OZCPException 결과 수신에 문제가 있을 경우 발생한다.
	 */
	public String getConfigure() throws OZCPException {
		
		FrameworkRequestLogCM sendMsg = new FrameworkRequestLogCM();
		FrameworkResponseLog rcvMsg = null;
		
		try{
			connect();
			setUserInMessage(sendMsg);
			sendMsg.setType(GET_CONFIG);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseLog)receiveMessage();
			
			// Returns the configuration string from the reply; an IOException is wrapped into
			// OZCPException with only its message.
			return rcvMsg.getConfigure();
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}		
	}
	
	/**
	 * Log 설정을 변경한다. <br>
	 * @throws OZCPException 결과 수신에 문제가 있을 경우 발생한다.
	 */
	public void setConfigure(String configStr) throws OZCPException {
		
		FrameworkRequestLogCM sendMsg = new FrameworkRequestLogCM();
		FrameworkResponseLog rcvMsg = null;

		try{
			connect();
			setUserInMessage(sendMsg);
			sendMsg.setType(CONFIGURE_STRING);
			// The configuration travels as one string in the request's property-string slot, under
			// the CONFIGURE_STRING type.
			sendMsg.setPropertyString(configStr);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseLog)receiveMessage();			
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}		
	}
	
	/**
	 * Log 파일을 다운로드 한다.
	 * @return Log 파일
	 * @throws OZCPException 결과 수신에 문제가 있을 경우 발생한다.
	 */
	public byte[] downloadLog()throws OZCPException{
		
		FrameworkRequestLogCM sendMsg = new FrameworkRequestLogCM();
		byte[] rtn = null;		
		FrameworkResponseLog rcvMsg = null;	
		
		try{
			connect();
			setUserInMessage(sendMsg);

			sendMsg.setType(GET_FILE_APPENDER_FILE);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseLog)receiveMessage();
			// The bytes come from the reply unchanged; this overload hands them to the caller,
			// while the one taking a file name writes them to disk.
			rtn = rcvMsg.getBytes();
			
			return rtn;
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}		
	}

	public void downloadLog(String localFName)throws OZCPException, IOException{
		
		FrameworkRequestLogCM sendMsg = new FrameworkRequestLogCM();
		byte[] rtn = null;		
		FrameworkResponseLog rcvMsg = null;	
		FileOutputStream fos = null;		
		
		try{
			connect();
			setUserInMessage(sendMsg);

			sendMsg.setType(GET_FILE_APPENDER_FILE);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseLog)receiveMessage();
			rtn = rcvMsg.getBytes();
			
			// The file is created or overwritten only after the reply has arrived; a failure to
			// open or write it is an IOException and so also surfaces as OZCPException.
			fos = new FileOutputStream(localFName);
			fos.write(rtn);
			
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			
			try{
				release();
			}catch(IOException e1){}
			// The channel is released before the file stream is closed; StreamCloser is given fos
			// even when it is still null because the exchange failed first.
			StreamCloser.close(fos);
		}		
	}

	public void realtimeLog() throws OZCPException, IOException{
		
		FrameworkRequestLogExCM sendMsg = new FrameworkRequestLogExCM();
		FrameworkResponseLogEx rcvMsg = null;	
		
		try{
			connect();
			setUserInMessage(sendMsg);

			sendMsg.setType(GET_RECENT_LOG_EX);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseLogEx)receiveMessage();
			
		}catch(Throwable e){
			throw new OZCPException(e.getMessage());
		}finally{
			
			try{
				release();
			}catch(IOException e1){}
		}		
	}
	
	/**
	 * Log 레벨을 Runtime시 변경한다.
	 * @param priority Log 레벨
	 * @throws OZCPException 결과 수신에 문제가 있을 경우 발생한다.
	 */
	public void setPriority(String priority)  throws OZCPException{
		
		FrameworkRequestLogCM sendMsg = new FrameworkRequestLogCM();
		FrameworkResponseLog rcvMsg = null;
		
		try{
			connect();
			setUserInMessage(sendMsg);
			sendMsg.setType(SET_PRIORITY);
			// The level name is sent as given; the client does not check it.
			sendMsg.setPriority(priority);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseLog)receiveMessage();
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}		
	}
	
	
	
	public LogAgent logAgentTest() throws OZCPException{
		
		FrameworkRequestLogCM sendMsg = new FrameworkRequestLogCM();
		FrameworkResponseLog rcvMsg = null;	
		
		try{
			connect();
			setUserInMessage(sendMsg);

			sendMsg.setType(LOGAGENT_TEST);
			sendMessage(sendMsg);
			
			OZDataInputStream dis = null;
			OZDataOutputStream dos = null;

			// In TCP mode both streams wrap the socket, so the agent gets input and output;
			// otherwise only the URL connection's input is wrapped and dos stays null.
			if(this.isTCP){
				dis = new OZDataInputStream(sock.getInputStream());
				dos = new OZDataOutputStream(sock.getOutputStream());
			}else{
				dis = new OZDataInputStream(urlConnection.getInputStream());
			}
			
			// The reply is read from dis before the agent is built on that same stream. No finally
			// block releases the channel, since the agent keeps using these streams after this
			// returns.
			rcvMsg = (FrameworkResponseLog)receiveMessageWithoutCloseSocket(dis);
						
			// realTimeLogger is null here unless it was set earlier on this instance, as
			// getRealTimeLog does; the new agent replaces any previous one in logAgent.
			logAgent = new LogAgent(realTimeLogger, dis, dos);
			logAgent.start();
			
			return logAgent;
			
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}		
	}
	
	/**
	 * Returns the agent from the last getRealTimeLog or logAgentTest call that got past receiving
	 * its reply, or null if none did.
	 */
	public LogAgent getLogAgent(){
		return logAgent;
	}
	
	/**
	 * Shared by the streaming calls: getRealTimeLog sets both fields, while logAgentTest sets only
	 * logAgent and reads realTimeLogger.
	 */
	protected LogAgent logAgent = null;
	protected RealTimeLog realTimeLogger = null;
	public RealTimeLog getRealTimeLog() throws OZCPException{
		FrameworkRequestLogCM sendMsg = new FrameworkRequestLogCM();
		FrameworkResponseLog rcvMsg = null;	
		// A new RealTimeLog is made before connecting, so the field is replaced even if the
		// exchange then fails.
		realTimeLogger = new RealTimeLog();
		
		try{
			connect();
			setUserInMessage(sendMsg);

			sendMsg.setType(GET_REALTIME_LOG);
			sendMessage(sendMsg);
			
			OZDataInputStream dis = null;
			OZDataOutputStream dos = null;

			if(this.isTCP){
				dis = new OZDataInputStream(sock.getInputStream());
				dos = new OZDataOutputStream(sock.getOutputStream());
			}else{
				dis = new OZDataInputStream(urlConnection.getInputStream());
			}
			
			rcvMsg = (FrameworkResponseLog)receiveMessageWithoutCloseSocket(dis);

			logAgent = new LogAgent(realTimeLogger, dis, dos);
			logAgent.start();

			// Returns the RealTimeLog fed by the started agent, not the agent itself; getLogAgent
			// gives the agent.
			return realTimeLogger;
			
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}		
	}
			
	public RecentLogData getRecentLog(long lastSentTime, int offset) throws OZCPException{
		
		FrameworkRequestLogExCM sendMsg = new FrameworkRequestLogExCM();
		FrameworkResponseLogEx rcvMsg = null;

		try{
			connect();
			setUserInMessage(sendMsg);

			sendMsg.setType(GET_RECENT_LOG);
			// Both lastSentTime and offset are passed through unchanged; the client keeps no
			// record of earlier calls, so the caller supplies them each time.
			sendMsg.setLastSentTime(lastSentTime);
			sendMsg.setOffset(offset);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseLogEx)receiveMessage();
			
			return rcvMsg.getRecentLogData();
			
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}		
	}	
	
	public byte[] getLogFile(String arcFName) throws OZCPException{
		
		FrameworkRequestLogExCM sendMsg = new FrameworkRequestLogExCM();
		FrameworkResponseLogEx rcvMsg = null;

		try{
			connect();
			setUserInMessage(sendMsg);

			sendMsg.setType(GET_LOG_FILE);
			// The archive name is sent as given; the file's bytes come back whole in the reply's
			// data.
			sendMsg.setFileName(arcFName);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseLogEx)receiveMessage();
			
			return rcvMsg.getData();
			
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}		
	}
	
	public String[] getLogFileList() throws OZCPException{
		
		FrameworkRequestLogExCM sendMsg = new FrameworkRequestLogExCM();
		FrameworkResponseLogEx rcvMsg = null;

		try{
			connect();
			setUserInMessage(sendMsg);

			sendMsg.setType(GET_LOG_LIST);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseLogEx)receiveMessage();
			
			// Returns the list of names carried in the reply.
			return rcvMsg.getLogList();
			
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}		
	}
}
