/*
 * Reads and updates a remote scheduler's logging settings over the scheduler's TCP message
 * channel. GET uses getInfo and PUT uses modify. Each call connects a channel, sends one
 * OZSCHDRequestWebConsoleConfig tagged with a log message type, reads one
 * OZSCHDResponseWebConsoleConfig and returns its JSON text. On any failure it returns a status-500
 * JSON object instead. The channel is released in finally whether or not the exchange succeeds.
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

public class Log extends BaseRestfulService{

	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Log");
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// GET must match exactly in upper case, while PUT is matched in any case. Other methods
		// write nothing.
		if(request.getMethod().equals("GET")) {
			sendAsJson(response, getInfo(request));
			return;
		}
		
		if(request.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(response, modify(request));
			return;
		}
	}
	
	public String getInfo(OZHttpServletRequest request) {
		String jsonString = "";
		SCHDTCPChannel channel = null;
		
		try {
			// The target scheduler comes from the request through the base-class getChannel; the
			// connection must be opened before sendMessage.
			channel = getChannel(request);
			channel.connect();
			
			OZSCHDRequestWebConsoleConfig req = new OZSCHDRequestWebConsoleConfig();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_LOG);
			
			channel.sendMessage(req);
			
			OZSCHDResponseWebConsoleConfig res = (OZSCHDResponseWebConsoleConfig)channel.receiveMessage();
			
			// The scheduler's reply text goes back to the browser unchanged, so its JSON shape is
			// decided by the scheduler.
			jsonString = res.getJsonString();
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			int errorCode = getErrorCode(e, new Hashtable(),1041401);
			try {
				JSONObject jo = new JSONObject();
				jo.put("status", 500);
				jo.put("message", e.getMessage());
				jo.put("errorCode", errorCode);
				jsonString = jo.toString(); 
			}catch(JSONException je) {}
		}finally {
			// The release runs on both paths, including when connect itself failed after the
			// channel was created.
			if(channel != null) channel.release();
		}
		return jsonString;
	}
	
	/**
	 * Keys the PUT body must carry. ip and port select the scheduler, and the rest are logging
	 * settings in Appender.Property form.
	 */
	private static final String[] logAttributes = 
	{
		"ip",
		"port",
		"Priority",
		"REMOVE_PARAM_FILE",
		"CONSOLE.Type",
		"CONSOLE.Layout",
		"CONSOLE.Async",
		"ROLLING_FILE.Type",
		"ROLLING_FILE.DatePattern",
		"ROLLING_FILE.Layout",
		"ROLLING_FILE.File",
		"ROLLING_FILE.Append",
		"ROLLING_FILE.MaxBackupIndex",
		"ROLLING_FILE.MaxFileSize",
		"ROLLING_FILE.ImmediateFlush",
		"ResultLog.MaxBackupIndex",
		"ResultLog.MaxFileSize",
		"ResultLog.RollingType",
		"ResultLog.DatePattern",
		"OZ_UDL.Active",
		"OZ_UDL.Class"
	};
	
	public String modify(OZHttpServletRequest request) {
		JSONObject jo = new JSONObject();
		String jsonString = getBody(request);
		String rString = "";
		SCHDTCPChannel channel = null;
		try {
			JSONObject jo1 = new JSONObject(jsonString);
			validParameterEx(jo1, logAttributes);
			// Unlike getInfo, the target comes from the body's ip and port, which the validation
			// above has already required.
			channel = getChannelEx(jo1);
			channel.connect();
			
			OZSCHDRequestWebConsoleConfig req = new OZSCHDRequestWebConsoleConfig();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_LOG_MODIFY);
			// The whole body, including ip and port, is forwarded as received.
			req.setJsonString(jsonString);
			
			channel.sendMessage(req);
			
			OZSCHDResponseWebConsoleConfig res = (OZSCHDResponseWebConsoleConfig)channel.receiveMessage();
			
			// On success the caller gets the scheduler's reply. The status fields put into jo
			// reach the caller only when the catch block replaces rString.
			rString = res.getJsonString();
			
			jo.put("status", 200);
			jo.put("message", "");
			jo.put("errorCode", 0);
		}catch(Exception e) {
			log.error(e);
			int errorCode = getErrorCode(e, new Hashtable(),1041402);
			try {
				jo.put("status", 500);
				jo.put("message", e.getMessage());
				jo.put("errorCode", errorCode);
				rString = jo.toString(); 
			}catch(JSONException je) {}
		}finally {
			if(channel != null) channel.release();
		}
		return rString;
	}
}
