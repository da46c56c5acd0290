/*
 * Answers a GET with the scheduler process's thread list, fetched over a TCP channel and passed
 * through as the JSON string the scheduler sends back. getThreadList connects, sends a single
 * thread-list request, reads one reply and releases the channel in finally whether or not the
 * exchange worked.
 */
package oz.webconsole.v1.monitoring;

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

public class SchedulerThread extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SchedulerThread");
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if(request.getMethod().equals("GET")) {
			String threadList = getThreadList(request);
			sendAsJson(response, threadList);
		}
	}
	
	public String getThreadList(OZHttpServletRequest request){
		String result = "";
		SCHDTCPChannel channel = null;
		try {
			channel = getChannel(request);
			channel.connect();
			
			OZSCHDRequestWebConsoleFile message = new OZSCHDRequestWebConsoleFile();;
			// thread list request
			message.setType(IMessageConst.CONSOLE_SCHEDULER_THREAD);
			channel.sendMessage(message);
			// The reply is cast directly, so a reply of another message class throws
			// ClassCastException, which the catch below turns into an error body.
			OZSCHDResponseWebConsoleFile response = (OZSCHDResponseWebConsoleFile) channel.receiveMessage();
			result = response.getJsonString();
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// On failure the body carries status 500, the exception message and the code that
			// getErrorCode derives with 1041601. If the JSON cannot be built, result stays empty.
			final int errorCode = getErrorCode(e, new Hashtable(), 1041601);
			JSONObject failedObj;
			try {
				failedObj = new JSONObject();
				failedObj.put("status", 500);
				failedObj.put("message", e.getMessage());
				failedObj.put("errorCode", errorCode);
				result = failedObj.toString();
			} catch (JSONException e1) {
			}
		} finally {
			if(channel != null) channel.release();
		}
		
		return result;
	}
	
}
