/*
 * Fetches general scheduler information for the web console on GET. After checking that ip and
 * port are given, it opens a scheduler TCP channel, sends one info-type config message and returns
 * the JSON text from the reply as is. Any failure along the way, from validation to the reply
 * cast, yields a JSON object with status 500, the exception message and an error code instead, and
 * an obtained channel is released in finally.
 */
package oz.webconsole.v1.config.scheduler;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleConfig;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleConfig;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Info extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Schedulerinfo");
	
	private static final String[] requiredParams = {
		"ip",
		"port",
	}; 
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		// Only an exact "GET" is served; other methods get no body from here.
		if (req.getMethod().equals("GET")) {			
			sendAsJson(resp, getInfo(req));			
		}
	}
	
	public String getInfo(OZHttpServletRequest req) {
		String jsonString = "";
		OZSCHDRequestWebConsoleConfig reqMessage;
		OZSCHDResponseWebConsoleConfig resMessage = null;
        SCHDTCPChannel channel = null;
        
		try {
			validParameter(req, requiredParams);
			// Create a new channel.
			channel = getChannel(req);
			channel.connect();
			
			// Create a new message for sending.
			reqMessage = new OZSCHDRequestWebConsoleConfig();
			reqMessage.setType(IMessageConst.CONSOLE_SCHEDULER_INFO);
			// Transfer message.
			channel.sendMessage(reqMessage);		
			resMessage = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();	 
			// Get scheduler information from received message.  
			jsonString = resMessage.getJsonString();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			Hashtable params = new Hashtable();
			// getErrorCode gets the exception, an empty table and this endpoint's code; its result
			// is what the client sees as errorCode.
			int errorCode = getErrorCode(e, params, 1040201); 
			try {
		        JSONObject jsonObj = new JSONObject();
		        jsonObj.put("status", 500);
		        jsonObj.put("message", e.getMessage());
		        jsonObj.put("errorCode", errorCode);
		        jsonString = jsonObj.toString();		        
			} catch (JSONException e1) {
			}
		} finally {
			if (channel != null) channel.release();
		}
		return jsonString;
	}

}
