/*
 * Handles PUT requests that modify an item of a holiday group. It parses the body as JSON, adds
 * the request URI under serverURL, and checks that ip, port, groupName and item are present. It
 * then sends the object to the scheduler with the item-modify type and returns the reply JSON. On
 * failure it returns a status-500 error object with fallback code 1040513.
 */
package oz.webconsole.v1.config.scheduler.holiday.group;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleHoliday;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleHoliday;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Item extends BaseRestfulService {

	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".GroupItem");
	private final static String[] requiredParams = { "ip", "port", "groupName", "item" };

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// The method match ignores case here, so "put" is accepted as well as "PUT".
		if (request.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(response, modify(request));
		}
	}

	public String modify(OZHttpServletRequest request) {
		JSONObject errorObj = new JSONObject();
		String result = "";
		String jsonBody = getBody(request);
		SCHDTCPChannel channel = null;

		try {
			// getRequestURI runs inside the try, so an exception from it is reported like any
			// other failure.
			String serverURL = getRequestURI(request);
			JSONObject obj = new JSONObject(jsonBody);

			// serverURL is set before validation and before toString. The scheduler therefore
			// receives it inside the forwarded JSON.
			obj.put("serverURL", serverURL);

			validParameterEx(obj, requiredParams);
			channel = getChannelEx(obj);

			channel.connect();

			OZSCHDRequestWebConsoleHoliday sendMessage = new OZSCHDRequestWebConsoleHoliday();
			sendMessage.setType(IMessageConst.CONSOLE_SCHEDULER_TASK_HOLIDAY_GROUP_ITEM_MODIFY);
			sendMessage.setJsonString(obj.toString());

			channel.sendMessage(sendMessage);

			OZSCHDResponseWebConsoleHoliday recvMsg = (OZSCHDResponseWebConsoleHoliday) channel.receiveMessage();
			result = recvMsg.getJsonString();
		} catch (Exception e) {
			logger.error(e);
			int errorCode = getErrorCode(e, new Hashtable(), 1040513);

			try {
				errorObj.put("status", 500);
				errorObj.put("message", e.getMessage());
				errorObj.put("errorCode", errorCode);
				result = errorObj.toString();
			} catch (JSONException ignore) {
			}
		} finally {
			if (channel != null) {
				// A failure while releasing is swallowed, so the result string, whether success or
				// error, is still returned.
				try {
					channel.release();
				} catch (Exception ignore) {
				}
			}
		}

		return result;
	}

}
