/*
 * Handles a POST that resumes scheduler tasks: the JSON body, with the request URI added as
 * serverURL, is checked for ip, port and taskIDs and forwarded over a scheduler TCP channel as a
 * CONSOLE_SCHEDULER_TASK_RESUME message. The server's JSON reply, or an error JSON built from the
 * exception, is written back to the client.
 */
package oz.webconsole.v1.config.scheduler.task;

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
 * 설명 : Task 재개 요청시 처리를 위한 클래스
 */
public class Resume extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TASKRESUME");
	
	private static final String[] requiredParams 		= 	{  "ip", "port", "taskIDs" };

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Any method other than POST (case is ignored) gets no response body.
		if (request.getMethod().equalsIgnoreCase("POST")) {
			sendAsJson(response, modify(request));
		}
	}

	/**
	 * Task 재개 요청을 위한 Modify 함수, result로 Success Message를 받음 실패시 Error Message를 받음
	 * @param request
	 * @return json format의 string 값
	 */
	public String modify(OZHttpServletRequest request) {
		JSONObject errorJson = new JSONObject();
		String bodyData = getBody(request);
		SCHDTCPChannel channel = null;
		String result = "";
		
		try {
			String serverURL 			= getRequestURI(request);

			JSONObject bodys = new JSONObject(bodyData);
			// serverURL is added before validation, so it travels with the forwarded body.
			bodys.put("serverURL", serverURL);
			validParameterEx(bodys, requiredParams);
			
			channel = getChannelEx(bodys);
			channel.connect();
	
			OZSCHDRequestWebConsoleTask requestTask = new OZSCHDRequestWebConsoleTask();
			requestTask.setType(IMessageConst.CONSOLE_SCHEDULER_TASK_RESUME);
			requestTask.setJsonString(bodys.toString());
			channel.sendMessage(requestTask);
			
			OZSCHDResponseWebConsoleTask responseTask = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();
			result = responseTask.getJsonString();
		}catch(Exception e){
			log.error(e);
			// The number passed here is handed to getErrorCode together with the exception.
			int errorCode = getErrorCode(e, new Hashtable(), 1040606);
			
			try {
				errorJson.put("status", 500);
				errorJson.put("message", e.getMessage());
				errorJson.put("errorCode", errorCode);
				
				// Returning inside the catch means the finally still releases the channel; if the
				// JSON build throws, the method falls through and returns "".
				return errorJson.toString();
			} catch (JSONException e1) {}
		}finally{
			if (channel != null) channel.release();
		}
		return result;
	}
}
