/*
 * Copies a scheduler task group in response to a PUT: the JSON body, with serverURL added, must
 * name ip, port, taskGroupName and newTaskGroupName and is forwarded over a scheduler TCP channel
 * as a CONSOLE_SCHEDULER_TASKGROUP_COPY message. The reply JSON, or an error JSON with status 500,
 * is written back.
 */
package oz.webconsole.v1.config.scheduler.task.group;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleTask;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleTask;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

/**
 * 설명 : TaskGroup 복사를 위한 클래스
 */
public class Duplicate extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskGroupDuplicate");
	
	private static final String[] requiredParams = { "ip", "port", "taskGroupName", "newTaskGroupName" };

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Only PUT is served (case is ignored); other methods get no body.
		if (request.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(response, modify(request));
		}
	}
	
	/**
	 * TaskGroup을 복사하기 위한 함수
	 * @param request
	 * @return json format의 string 값
	 */
	public String modify(OZHttpServletRequest request) {
		JSONObject errorJson = new JSONObject();
		String body = getBody(request);
		SCHDTCPChannel channel = null;
		String result = "";

		try {
			String serverURL 			= getRequestURI(request);
			
			JSONObject bodys = new JSONObject(body);
			bodys.put("serverURL", serverURL);
			// Validation runs after serverURL is added, so the check covers the client's fields
			// and the forwarded body carries all of them.
			validParameterEx(bodys, requiredParams);

			channel = getChannelEx(bodys);
			channel.connect();

			OZSCHDRequestWebConsoleTask requestTask = new OZSCHDRequestWebConsoleTask();
			requestTask.setType(IMessageConst.CONSOLE_SCHEDULER_TASKGROUP_COPY);
			requestTask.setJsonString(bodys.toString());
			channel.sendMessage(requestTask);

			OZSCHDResponseWebConsoleTask responseTask = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();
			result = responseTask.getJsonString();
		}catch(Exception e){
			log.error(e);
			int errorCode = getErrorCode(e, new Hashtable(), 1040806);
			
			try {
				errorJson.put("status", 500);
				errorJson.put("message", e.getMessage());
				errorJson.put("errorCode", errorCode);
				
				// If this JSON cannot be built, control falls through and returns "".
				return errorJson.toString();
			} catch (JSONException e1) {}
		} finally {
			if (channel != null) {
				// Release is wrapped so that a failure while releasing is only logged and does not
				// replace the value already being returned.
				try {
					channel.release();
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
		return result;
	}
}
