/*
 * Client calls that read and replace the server's data-bind configuration as a SortProperties set,
 * plus a main that does a round trip against a local server. Each call connects on the inherited
 * OZAPIChannel, puts the user in a FrameworkRequestDataBindCM with a type from OZFrameworkConst,
 * and sends it. It then reads one FrameworkResponseDataBind and releases the channel in a finally
 * block, so no connection outlives a call.
 */
package oz.framework.cp.client;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestDataBindCM;
import oz.framework.cp.message.FrameworkResponseDataBind;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.log.OZLogManager;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZFrameworkDataBindAPI extends OZAPIChannel  implements OZFrameworkConst{

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".DataBind-API");

	/**
	 * Constructors forward to OZAPIChannel unchanged, passing null for sslp where it is not given.
	 */
	public OZFrameworkDataBindAPI(String host, int port, String user_id, String passwd, boolean isTCP) throws OZCPException {
		super(host, port, user_id, passwd, isTCP, null);
	}

	public OZFrameworkDataBindAPI(String host, int port, String user_id, String passwd, boolean isTCP, String sslp) throws OZCPException {
		super(host, port, user_id, passwd, isTCP, sslp);
	}

	public OZFrameworkDataBindAPI(String host, int port, String user_id, String passwd, boolean isTCP, boolean useSSL, String sslp) throws OZCPException {
		super(host, port, user_id, passwd, isTCP, useSSL, sslp);
	}

	public OZFrameworkDataBindAPI(String host, String user_id, String passwd, boolean useSSL) throws OZCPException {
		super(host, user_id, passwd, useSSL, null);
	}

	public OZFrameworkDataBindAPI(String host, String user_id, String passwd, boolean useSSL, String sslp) throws OZCPException {
		super(host, user_id, passwd, useSSL, sslp);
	}

	public OZFrameworkDataBindAPI(String host, String user_id, String passwd, boolean useTCP, boolean useSSL, String sslp) throws OZCPException {
		super(host, user_id, passwd, useTCP, useSSL, sslp);
	}

	public SortProperties getDataBindConfigration() throws OZCPException{
		
		FrameworkRequestDataBindCM sendMsg = new FrameworkRequestDataBindCM();
		FrameworkResponseDataBind rcvMsg = null;
		
		try{
			connect();
			setUserInMessage(sendMsg);
			sendMsg.setType(GET_DATABIND_CONFIG);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseDataBind)receiveMessage();
			
			// Returns the properties carried by the reply; an IOException anywhere in the exchange
			// becomes an OZCPException holding only its message.
			return rcvMsg.getProperty();
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				// An IOException from release is swallowed so it cannot hide the returned
				// properties or the thrown OZCPException.
				release();
			}catch(IOException e1){}
		}		
	}
	
	public void setDataBindConfiguration(SortProperties prop) throws OZCPException{

		FrameworkRequestDataBindCM sendMsg = new FrameworkRequestDataBindCM();
		FrameworkResponseDataBind rcvMsg = null;
		
		try{
			connect();
			setUserInMessage(sendMsg);
			sendMsg.setType(SET_DATABIND_CONFIG);
			// The whole property set is sent in one request; the reply is read and cast but
			// nothing from it is returned.
			sendMsg.setProperty(prop);
			sendMessage(sendMsg);
			rcvMsg = (FrameworkResponseDataBind)receiveMessage();
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try{
				release();
			}catch(IOException e1){}
		}		
	}
	
	public static void main(String[] args) {
		
		OZFrameworkDataBindAPI api;
		try{
			api = new OZFrameworkDataBindAPI("127.0.0.1", 8003, "admin", "admin", false, null);
			
			SortProperties prop = api.getDataBindConfigration();
			
			// propertyNames here returns a Vector, so names are read by index and cast to String.
			Vector ns = prop.propertyNames();
			
			for(int i = 0; i < ns.size(); i++){
				String n = (String)ns.elementAt(i);
				System.out.println("NAME:" + n + "\t= " + prop.getProperty(n));
			}
			
			// Writes back the same set just read, unchanged, so the run exercises both the get and
			// the set exchange.
			api.setDataBindConfiguration(prop);
			
			
		}catch(Exception e){
			// Any failure, OZCPException included, is only printed.
			e.printStackTrace();
		}
	}
	
}
