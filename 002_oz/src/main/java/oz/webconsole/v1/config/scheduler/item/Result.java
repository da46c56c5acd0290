/*
 * Serves GET requests for the results of one task between two dates. It checks ip, port, sDate,
 * eDate and taskID, then turns each timestamp into a day-only string before opening the channel.
 * It sends the URI, both dates and the task ID in a task-result message and returns the reply
 * JSON. On failure it returns a JSON error with status 500 and fallback code 1041811.
 */
package oz.webconsole.v1.config.scheduler.item;

import com.ralreto.log4oz.OZLog;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleTask;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleTask;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Result extends BaseRestfulService {

	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskResult");
	private final static String[] requiredParams = { "ip", "port", "sDate", "eDate", "taskID" };
	private final static String[] requiredParamsWithFile = { "ip", "port", "sDate", "eDate", "taskID", "fileName", "type" };

	/**
	 * The quoted 'Z' is matched as a literal character, not as a time zone. Parsing and formatting
	 * both use the JVM default zone, so the day part of the input string is kept as written.
	 */
	SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	/**
	 * Output format for the scheduler: for an input shaped yyyy-MM-ddTHH:mm:ss.SSSZ, only the
	 * yyyy-MM-dd part is sent on.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("GET")) {
			sendAsJson(response, getInfo(request));
		}
	}

	public String getInfo(OZHttpServletRequest request) {
		String info = "";
		SCHDTCPChannel channel = null;

		try {
			validParameter(request, requiredParams);
			String serverURL = getRequestURI(request);
			String originSD = getParameter(request, "sDate");
			String originED = getParameter(request, "eDate");
			String taskID = getParameter(request, "taskID");

			// empty dates are passed on unchanged
			String sD = originSD;
			String eD = originED;

			if (!StringUtil.isEmpty(originSD)) {
				try {
					// Example: a timestamp with any time of day maps to its own date with the time
					// dropped, because both formats share the same zone.
					sD = dateFormat.format(isoDateTimeFormat.parse(originSD));
				} catch (Exception e) {
					// A value that does not match the ISO pattern becomes an empty string, so the
					// request goes ahead instead of failing.
					sD = "";
				}
			}

			if (!StringUtil.isEmpty(originED)) {
				try {
					eD = dateFormat.format(isoDateTimeFormat.parse(originED));
				} catch (Exception e) {
					// The same rule as the start date: an unparsable end date is sent as empty.
					eD = "";
				}
			}

			// The channel is opened only after both dates are converted, so date handling never
			// leaves a connection to release.
			channel = getChannel(request);

			channel.connect();

			OZSCHDRequestWebConsoleTask sendMessage = new OZSCHDRequestWebConsoleTask();
			sendMessage.setType(IMessageConst.CONSOLE_SCHEDULER_ITEM_RESULT);
			sendMessage.setServerURL(serverURL);
			sendMessage.setStartDate(sD);
			sendMessage.setEndDate(eD);
			sendMessage.setTaskID(taskID);
			channel.sendMessage(sendMessage);

			OZSCHDResponseWebConsoleTask result = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();
			info = result.getJsonString();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			int errorCode = getErrorCode(e, new Hashtable(), 1041811);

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
