/*
 * Serves GET requests for the list of holiday groups. It checks ip and port, sends a message
 * carrying only the group-list type, and returns the reply's JSON string. On any failure it
 * returns a JSON error with status 500 and fallback code 1040507.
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

public class List extends BaseRestfulService {

	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".GropuList");
	private final static String[] requiredParams = { "ip", "port" };

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Only GET produces a response.
		if (request.getMethod().equals("GET")) {
			sendAsJson(response, getInfo(request));
		}
	}

	public String getInfo(OZHttpServletRequest request) {
		String info = "";
		SCHDTCPChannel channel = null;

		try {
			validParameter(request, requiredParams);
			channel = getChannel(request);

			channel.connect();

			OZSCHDRequestWebConsoleHoliday sendMessage = new OZSCHDRequestWebConsoleHoliday();
			// Only the type differs from the plain holiday list request; no other field is set.
			sendMessage.setType(IMessageConst.CONSOLE_SCHEDULER_HOLIDAY_GROUP_LIST);
			channel.sendMessage(sendMessage);

			OZSCHDResponseWebConsoleHoliday result = (OZSCHDResponseWebConsoleHoliday) channel.receiveMessage();
			info = result.getJsonString();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			int errorCode = getErrorCode(e, new Hashtable(), 1040507);

			try {
				JSONObject errorObj = new JSONObject();
				errorObj.put("status", 500);
				errorObj.put("message", e.getMessage());
				errorObj.put("errorCode", errorCode);
				info = errorObj.toString();
			} catch (JSONException ignore) {
			}
		} finally {
			if (channel != null) channel.release();
		}

		return info;
	}

}
