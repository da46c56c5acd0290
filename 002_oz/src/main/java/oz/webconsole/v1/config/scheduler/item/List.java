/*
 * Serves GET requests for the scheduler item list. Unlike the holiday endpoints, it uses the task
 * message classes and sends the request URI as serverURL. Any exception, including a reply of the
 * wrong type, becomes a JSON error with status 500 and fallback code 1041809. The channel release
 * is guarded so that it cannot mask the result.
 */
package oz.webconsole.v1.config.scheduler.item;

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

public class List extends BaseRestfulService {

	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Itemlist");
	private final static String[] requiredParams = { "ip", "port" };

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("GET")) {
			sendAsJson(response, getItemList(request));
		}
	}

	public String getItemList(OZHttpServletRequest request) {
		String info = "";
		SCHDTCPChannel channel = null;

		try {
			validParameter(request, requiredParams);
			// The URI is read only after ip and port pass validation. It is the only data field
			// the message carries besides its type.
			String serverURL = getRequestURI(request);
			channel = getChannel(request);

			channel.connect();

			OZSCHDRequestWebConsoleTask sendMessage = new OZSCHDRequestWebConsoleTask();
			sendMessage.setType(IMessageConst.CONSOLE_SCHEDULER_ITEM_LIST);
			sendMessage.setServerURL(serverURL);
			channel.sendMessage(sendMessage);

			// The reply must be a task response. Any other type fails the cast and ends in the
			// catch.
			OZSCHDResponseWebConsoleTask result = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();
			info = result.getJsonString();

			System.out.println(info);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			int errorCode = getErrorCode(e, new Hashtable(), 1041809);

			try {
				JSONObject errorObj = new JSONObject();
				errorObj.put("status", 500);
				errorObj.put("message", e.getMessage());
				errorObj.put("errorCode", errorCode);
				info = errorObj.toString();
			} catch (JSONException ignore) {
			}
		} finally {
			if (channel != null) {
				try {
					// Exceptions from release are ignored, so the list or error JSON is still
					// returned.
					channel.release();
				} catch (Exception ignore) {
				}
			}
		}

		return info;
	}

}
