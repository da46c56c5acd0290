/*
 * Handles the holiday group endpoint and picks an action from the HTTP method: GET reads one
 * group, POST adds one, PUT modifies one and DELETE removes one. Each handler checks its required
 * fields, opens a scheduler TCP channel, sends one holiday request message, reads one reply and
 * returns that reply's JSON string. GET takes its fields from the request parameters. The other
 * three handlers parse the body as JSON and forward the whole object. Any exception becomes a JSON
 * error object with status 500, the exception message and an error code, and a channel that was
 * created is released in finally.
 */
package oz.webconsole.v1.config.scheduler.holiday;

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

public class Group extends BaseRestfulService {

	/**
	 * Shared by all four handlers; only the failure paths write to it.
	 */
	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Holiday");
	/**
	 * GET, POST and DELETE check only these fields, so a request that also carries oldKey or item
	 * still passes.
	 */
	private final static String[] requiredGroupParams = { "ip", "port", "groupName" };
	/**
	 * Used only by PUT, which also needs oldKey and item in the body. If either is missing, the
	 * request fails before any connection is made.
	 */
	private final static String[] requiredItemParams = { "ip", "port", "oldKey", "groupName", "item" };

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Methods other than these four match no branch, so nothing is written to the response.
		if (request.getMethod().equals("GET")) {
			sendAsJson(response, getInfo(request));
		} else if (request.getMethod().equals("POST")) {
			sendAsJson(response, add(request));
		} else if (request.getMethod().equals("PUT")) {
			sendAsJson(response, modify(request));
		} else if (request.getMethod().equals("DELETE")) {
			sendAsJson(response, remove(request));
		}
	}

	public String getInfo(OZHttpServletRequest request) {
		String info = "";
		SCHDTCPChannel channel = null;

		try {
			String groupName = getParameter(request, "groupName");
			// getChannel and connect run only after this check passes. A missing field therefore
			// returns the error JSON without touching the network.
			validParameter(request, requiredGroupParams);
			channel = getChannel(request);

			channel.connect();

			OZSCHDRequestWebConsoleHoliday sendMessage = new OZSCHDRequestWebConsoleHoliday();
			// Only the type and the group name go out on a GET. No JSON body is attached.
			sendMessage.setType(IMessageConst.CONSOLE_SCHEDULER_HOLIDAY_GROUP);
			sendMessage.setTaskGroupName(groupName);
			channel.sendMessage(sendMessage);

			// If the reply is of another message type, the cast throws ClassCastException, and the
			// catch below turns it into the error JSON.
			OZSCHDResponseWebConsoleHoliday result = (OZSCHDResponseWebConsoleHoliday) channel.receiveMessage();
			info = result.getJsonString();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// The table passed here is new and empty on every call, and 1040512 is the fallback
			// code for a failed group read.
			int errorCode = getErrorCode(e, new Hashtable(), 1040512);

			// If building the error object fails, info keeps its empty-string start value and an
			// empty body is sent.
			try {
				JSONObject errorObj = new JSONObject();
				errorObj.put("status", 500);
				errorObj.put("message", e.getMessage());
				errorObj.put("errorCode", errorCode);
				info = errorObj.toString();
			} catch (JSONException ignore) {
			}
		} finally {
			// channel stays null when the failure happened before getChannel returned, so the
			// guard skips release in that case.
			if (channel != null) channel.release();
		}

		return info;
	}

	public String add(OZHttpServletRequest request) {
		JSONObject errorObj = new JSONObject();
		String result = "";
		String jsonBody = getBody(request);
		SCHDTCPChannel channel = null;

		try {
			// A malformed body throws JSONException here. It is caught below and reported with
			// fallback code 1040508.
			JSONObject obj = new JSONObject(jsonBody);

			validParameterEx(obj, requiredGroupParams);
			channel = getChannelEx(obj);

			channel.connect();

			OZSCHDRequestWebConsoleHoliday sendMessage = new OZSCHDRequestWebConsoleHoliday();
			sendMessage.setType(IMessageConst.CONSOLE_SCHEDULER_HOLIDAY_GROUP_ADD);
			// The whole parsed body, connection fields included, is sent as the message's JSON
			// string.
			sendMessage.setJsonString(obj.toString());

			channel.sendMessage(sendMessage);

			OZSCHDResponseWebConsoleHoliday recvMsg = (OZSCHDResponseWebConsoleHoliday) channel.receiveMessage();
			result = recvMsg.getJsonString();
		} catch (Exception e) {
			logger.error(e);
			int errorCode = getErrorCode(e, new Hashtable(), 1040508);

			try {
				errorObj.put("status", 500);
				errorObj.put("message", e.getMessage());
				errorObj.put("errorCode", errorCode);
				result = errorObj.toString();
			} catch (JSONException ignore) {
			}
		} finally {
			if (channel != null) channel.release();
		}

		return result;
	}

	public String modify(OZHttpServletRequest request) {
		JSONObject errorObj = new JSONObject();
		String result = "";
		String jsonBody = getBody(request);
		SCHDTCPChannel channel = null;

		try {
			JSONObject obj = new JSONObject(jsonBody);

			validParameterEx(obj, requiredItemParams);
			channel = getChannelEx(obj);

			channel.connect();

			OZSCHDRequestWebConsoleHoliday sendMessage = new OZSCHDRequestWebConsoleHoliday();
			// The same body-forwarding path as add; only the message type and the fallback code
			// 1040510 differ.
			sendMessage.setType(IMessageConst.CONSOLE_SCHEDULER_HOLIDAY_GROUP_MODIFY);
			sendMessage.setJsonString(obj.toString());

			channel.sendMessage(sendMessage);

			OZSCHDResponseWebConsoleHoliday recvMsg = (OZSCHDResponseWebConsoleHoliday) channel.receiveMessage();
			result = recvMsg.getJsonString();
		} catch (Exception e) {
			logger.error(e);
			int errorCode = getErrorCode(e, new Hashtable(), 1040510);

			try {
				errorObj.put("status", 500);
				errorObj.put("message", e.getMessage());
				errorObj.put("errorCode", errorCode);
				result = errorObj.toString();
			} catch (JSONException ignore) {
			}
		} finally {
			if (channel != null) channel.release();
		}

		return result;
	}

	public String remove(OZHttpServletRequest request) {
		JSONObject errorObj = new JSONObject();
		String result = "";
		String jsonBody = getBody(request);
		SCHDTCPChannel channel = null;

		try {
			JSONObject obj = new JSONObject(jsonBody);

			// DELETE checks the same fields as POST, and the full body object is forwarded with
			// the delete type.
			validParameterEx(obj, requiredGroupParams);
			channel = getChannelEx(obj);

			channel.connect();

			OZSCHDRequestWebConsoleHoliday sendMessage = new OZSCHDRequestWebConsoleHoliday();
			sendMessage.setType(IMessageConst.CONSOLE_SCHEDULER_HOLIDAY_GROUP_DELETE);
			sendMessage.setJsonString(obj.toString());

			channel.sendMessage(sendMessage);

			OZSCHDResponseWebConsoleHoliday recvMsg = (OZSCHDResponseWebConsoleHoliday) channel.receiveMessage();
			result = recvMsg.getJsonString();
		} catch (Exception e) {
			logger.error(e);
			// 1040511 is the fallback code for a failed removal.
			int errorCode = getErrorCode(e, new Hashtable(), 1040511);

			try {
				errorObj.put("status", 500);
				errorObj.put("message", e.getMessage());
				errorObj.put("errorCode", errorCode);
				result = errorObj.toString();
			} catch (JSONException ignore) {
			}
		} finally {
			if (channel != null) channel.release();
		}

		return result;
	}

}
