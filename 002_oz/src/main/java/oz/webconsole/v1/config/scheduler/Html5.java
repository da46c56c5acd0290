/*
 * Serves the scheduler's HTML5 configuration to the web console: GET fetches it and PUT replaces
 * it, each as one request and reply over a scheduler TCP channel. Both paths validate the target
 * ip and port, connect, and send a config message whose type picks the operation. On success they
 * return the scheduler's JSON text unchanged. On any exception they return a JSON object with
 * status 500, the exception message and an error code instead, and an obtained channel is released
 * in finally.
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

public class Html5 extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Html5");
	
	private static final String[] requiredParams = {
		"ip",
		"port",
	}; 
	
	/**
	 * PUT must carry the target address plus every setting listed here; a body missing any of them
	 * fails validation before a connection is made.
	 */
	private static final String[] modifyRequiredParams = {
		"ip",
		"port",
		"RepositoryFileRootPath" , "ServerURL",
		"DeleteFileTime" ,"DeleteFileImmediately" ,
	};
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		// GET is matched case-sensitively and PUT case-insensitively; any other method writes
		// nothing from here.
		if (req.getMethod().equals("GET")) {
			sendAsJson(resp, getInfo(req));			
		} else if (req.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(resp, modify(req));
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
			reqMessage.setType(IMessageConst.CONSOLE_SCHEDULER_HTML5);
			// Transfer message.
			channel.sendMessage(reqMessage);		
			resMessage = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();	 
			// Get the configuration JSON from received message.  
			jsonString = resMessage.getJsonString();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			Hashtable params = new Hashtable();
			// The exception, an empty table and this handler's own code go to getErrorCode, whose
			// result becomes errorCode in the error JSON.
			int errorCode = getErrorCode(e, params, 1040401); 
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
	
	public String modify(OZHttpServletRequest req) {
		OZSCHDRequestWebConsoleConfig reqMessage;
		OZSCHDResponseWebConsoleConfig resMessage;
		SCHDTCPChannel channel = null;
		JSONObject resultObj = new JSONObject();
		// The body is read once: it is parsed only to validate and to choose the channel, while
		// the raw text itself is what goes into the set message below.
		String params = getBody(req);
		String jsonString = "";
		
		try {
			JSONObject reqObj = new JSONObject(params);
			validParameterEx(reqObj, modifyRequiredParams);
			
			channel = getChannelEx(reqObj);
			channel.connect();
			
			reqMessage = new OZSCHDRequestWebConsoleConfig();
			reqMessage.setType(IMessageConst.CONSOLE_SCHEDULER_HTML5_SET);
			reqMessage.setJsonString(params);
			channel.sendMessage(reqMessage);
			
			resMessage = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();
			jsonString = resMessage.getJsonString();
			
			// These fields are only returned if a later step fails; on success the result is the
			// scheduler's own JSON text.
			resultObj.put("status", 200);
	        resultObj.put("message", "");
	        resultObj.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e);
			Hashtable ht = new Hashtable();
			int errorCode = getErrorCode(e, ht, 1040402);
			try {
				resultObj.put("status", 500);
				resultObj.put("message", e.getMessage());
				resultObj.put("errorCode", errorCode);
				jsonString = resultObj.toString();						
			} catch (JSONException e1) {
			}
		} finally {
			if (channel != null) channel.release();
		}
		
		return jsonString;
	}
}
