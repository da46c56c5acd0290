/*
 * Lists and deletes exported files on a scheduler through a TCP channel. GET sends the parent
 * query parameter as the directory to list; DELETE parses the body as JSON, requires parent and
 * fileName, and forwards the whole JSON. Each handler returns the scheduler's JSON text, or on any
 * exception a status 500 JSON object with message and error code, and releases its channel in
 * finally.
 */
package oz.webconsole.v1.config.scheduler.file;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleFile;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleFile;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Export extends BaseRestfulService{


	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ExportFile");
	/**
	 * GET checks only these query parameters; the directory comes from parent alone.
	 */
	private static final String[] requiredGetParams = {"ip", "port", "parent"};
	/**
	 * DELETE additionally needs fileName in the JSON body.
	 */
	private static final String[] requiredDeleteParams = {"ip", "port", "parent", "fileName"};

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if(req.getMethod().equals("GET")){
			sendAsJson(resp, getInfo(req));
		}else if(req.getMethod().equals("DELETE")){
			sendAsJson(resp, remove(req));
		}
	}
	
	public String getInfo(OZHttpServletRequest httpReq) {
		String rtnStr = "";
		SCHDTCPChannel tp = null;
		try {
			validParameter(httpReq, requiredGetParams);

			String parent = getParameter(httpReq, "parent");

			tp = getChannel(httpReq);
			tp.connect();

			OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_EXPORT_FILE);
			// parent goes into the message as a directory, not as JSON text.
			req.setDirectory(parent);
			tp.sendMessage(req);
			
			OZSCHDResponseWebConsoleFile response = (OZSCHDResponseWebConsoleFile) tp.receiveMessage();
			rtnStr = response.getJsonString();

		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			// 1041101 is passed for listing failures, 1041103 for deletes below.
			int errorCode = getErrorCode(e1, new Hashtable<String, Integer>(), 1041101);

			try {
				JSONObject json = new JSONObject();
				json.put("status", 500);
				json.put("message", e1.getMessage());
				json.put("errorCode", errorCode);
				rtnStr = json.toString();
			} catch (JSONException e2) {
				// Never reach here.
			} 
		} finally {
			// release is not wrapped here, so an exception it throws leaves getInfo instead of
			// returning rtnStr.
			if(tp != null) tp.release();
		}

		return rtnStr;
	}
	
	public String remove(OZHttpServletRequest httpReq) {
		JSONObject obj = new JSONObject();
		String body = getBody(httpReq);
		String rtnStr = "";
		SCHDTCPChannel tp = null;

		try {
			JSONObject json = new JSONObject(body);
			// A body that is not valid JSON, or lacks a required key, throws and becomes the 500
			// reply.
			validParameterEx(json, requiredDeleteParams);

			tp = getChannelEx(json);
			tp.connect();

			OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_EXPORT_FILE_DELETE);
			// The whole body, ip and port included, is forwarded.
			req.setJsonString(json.toString());
			tp.sendMessage(req);
			
			OZSCHDResponseWebConsoleFile response = (OZSCHDResponseWebConsoleFile) tp.receiveMessage();
			rtnStr = response.getJsonString();

		} catch (Exception e1) {
			logger.error(e1);
			int errorCode = getErrorCode(e1, new Hashtable<String, Integer>(), 1041103);

			try {
				obj.put("status", 500);
				obj.put("message", e1.getMessage());
				obj.put("errorCode", errorCode);
				rtnStr = obj.toString();
			} catch (JSONException e2) {
				// Never reach here.
			} 
		} finally {
			if(tp != null) tp.release();
		}

		return rtnStr;
	}

	
}
