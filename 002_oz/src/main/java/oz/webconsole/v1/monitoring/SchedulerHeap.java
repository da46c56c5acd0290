/*
 * Answers a GET by asking the scheduler process, over a TCP channel, for its heap list and sending
 * the JSON it returns to the client unchanged. getHeapList opens the channel from the request,
 * sends one request message, reads one reply and releases the channel in finally. Any exception
 * becomes a JSON body with status 500 instead.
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

public class SchedulerHeap extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SchedulerHeap");
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Only GET is handled; other methods get no body written by this class.
		if(request.getMethod().equals("GET")) {
			String heapList = getHeapList(request);
			sendAsJson(response, heapList);
		}
	}
	
	public String getHeapList(OZHttpServletRequest request){
		String result = "";
		String summary = getParameter(request,"summary");
		SCHDTCPChannel channel = null;
		try {
			channel = getChannel(request);
			channel.connect();
			
			OZSCHDRequestWebConsoleFile message;
			message = new OZSCHDRequestWebConsoleFile();
			
			// The summary query parameter picks the message type, and any value other than true,
			// ignoring case, asks for the full list. In summary mode the same string is also put
			// in the directory field.
			if(summary.equalsIgnoreCase("true")){
				message.setDirectory(summary);
				// heap list, summary form
				message.setType(IMessageConst.CONSOLE_SCHEDULER_HEAP_SUMMARY);
			} else {
				// heap list, full form
				message.setType(IMessageConst.CONSOLE_SCHEDULER_HEAP);
			}
				channel.sendMessage(message);
				OZSCHDResponseWebConsoleFile response = (OZSCHDResponseWebConsoleFile) channel.receiveMessage();
				result = response.getJsonString();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// getErrorCode receives 1041603 with an empty table, and whatever it returns is sent
			// as errorCode. If the JSON cannot be built, result stays empty.
			final int errorCode = getErrorCode(e, new Hashtable(), 1041603);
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
