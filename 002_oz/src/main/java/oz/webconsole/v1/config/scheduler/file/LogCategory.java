/*
 * Answers GET by asking a scheduler, over a TCP channel, for log categories under an event group.
 * The group comes from the optional groupId query parameter and falls back to "/"; ip and port are
 * required. It returns the scheduler's JSON, or a status 500 JSON object with message and error
 * code, and releases the channel in finally.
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
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class LogCategory extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".LogCategory");
	private static final String[] requiredParams = {"ip", "port"};

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if(req.getMethod().equals("GET")){
			sendAsJson(resp, getInfo(req));
		}
	}
	public String getInfo(OZHttpServletRequest httpReq) {
		String rtnStr = "";
		SCHDTCPChannel tp = null;
		try {
			// groupId is read directly and is not in requiredParams, so a request without it is
			// still valid.
			String eventGroupId = httpReq.getParameter("groupId");
			// Both null and empty values fall back to "/".
			if (StringUtil.isEmpty(eventGroupId)) eventGroupId = "/";

			// Validation happens after groupId is defaulted, but still before any channel is
			// opened.
			validParameter(httpReq, requiredParams);
			tp = getChannel(httpReq);
			tp.connect();
			OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_LOG_CATEGORY);
			req.setGroupId(eventGroupId);
			tp.sendMessage(req);
			OZSCHDResponseWebConsoleFile response = (OZSCHDResponseWebConsoleFile) tp.receiveMessage();
			rtnStr = response.getJsonString();
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			// Passes 1041301, the same number Categorylist passes.
			int errorCode = getErrorCode(e1, new Hashtable<String, Integer>(), 1041301);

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
			// The channel is released only if it was created, and a failing release is not caught
			// here.
			if (tp != null) tp.release();
		}
		return rtnStr;
	}
}
