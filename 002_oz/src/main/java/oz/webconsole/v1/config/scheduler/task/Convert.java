/*
 * Handles task conversion on the scheduler: GET fetches what the scheduler returns for
 * CONSOLE_SCHEDULER_TASKCONVERT_OZSLIST, and PUT submits a CONSOLE_SCHEDULER_TASK_CONVERT request.
 * getInfo checks ip and port in the query string and sends a request with only its type set.
 * modify parses the request body as JSON and checks its own keys in it. It then forwards the body
 * text. Both open their own channel, return the scheduler's JSON reply as is, and on any exception
 * return a status-500 object with their own error code, releasing the channel in finally.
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
 * 작업 변환 정보 조회 및 변환 요청을 위한 JSON을 제공한다.
 */
public class Convert extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Taskconvert");
	/**
	 * Keys getInfo checks in the query string.
	 */
	private final static String[] requiredParams = {"ip", "port"};
    /**
     * Keys modify checks in the parsed JSON body, not in the query string.
     */
    private final static String[] modifyParams = {"ip", "port", "oldFilePath", "newFilePath"};

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {

		// GET is matched exactly while PUT is matched in any letter case; other methods get no
		// reply from this handler.
		if (req.getMethod().equals("GET")) {			
			sendAsJson(res, getInfo(req));
		} else if (req.getMethod().equalsIgnoreCase("PUT")) {
		    sendAsJson(res , modify(req));
		}
	}

	public String getInfo(OZHttpServletRequest req) {
        String ret = "";
        SCHDTCPChannel channel = null;

        try {
            this.validParameter(req,requiredParams);

            channel = getChannel(req);
            channel.connect();

            OZSCHDRequestWebConsoleTask r = new OZSCHDRequestWebConsoleTask();
            // Only the type is set; no group name, URI or body is sent with this request.
            r.setType(IMessageConst.CONSOLE_SCHEDULER_TASKCONVERT_OZSLIST);

            channel.sendMessage(r);

            // A reply of another message type throws ClassCastException here and is handled by the
            // catch block.
            OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();

            ret = response.getJsonString();
        } catch (Exception e) {
            log.error(e.getMessage(),e);

            Hashtable<Integer, Integer> errorCodeTable = new Hashtable<Integer, Integer>();
            // Empty table, with 1040701 passed as the code for the read operation; modify passes
            // 1040702.
            int errorCode = this.getErrorCode(e, errorCodeTable, 1040701);

            try {
                JSONObject json = new JSONObject();
                json.put("status", 500);
                json.put("message", e.getMessage());
                json.put("errorCode", errorCode);

                ret = json.toString();
            } catch (JSONException ex) {
               
            }
        } finally {
            if (channel != null) channel.release();
        }
        return ret;
    }

    public String modify(OZHttpServletRequest req) {
        // json is only filled on the error path.
        JSONObject json = new JSONObject();
        // The body is read before the try, so an exception from getBody leaves modify uncaught
        // instead of becoming the error JSON.
        String bodyTxt = getBody(req);
        String ret = "";
        SCHDTCPChannel channel = null;

        try {
            // A body that is not valid JSON throws here and ends in the status-500 reply.
            JSONObject bodyObj = new JSONObject(bodyTxt);
            validParameterEx(bodyObj, modifyParams);

            channel = getChannelEx(bodyObj);
            channel.connect();

            OZSCHDRequestWebConsoleTask r = new OZSCHDRequestWebConsoleTask();
            r.setType(IMessageConst.CONSOLE_SCHEDULER_TASK_CONVERT);
            // The raw body text is forwarded, not bodyObj, so the scheduler gets the fields
            // exactly as the client sent them, and no serverURL is added for this operation.
            r.setJsonString(bodyTxt);

            channel.sendMessage(r);

            OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();

            ret = response.getJsonString();
        } catch (Exception e) {
           // Only the exception object is logged here, while getInfo also passes its message.
           log.error(e);

            Hashtable<Integer, Integer> errorCodeTable = new Hashtable<Integer, Integer>();
            int errorCode = this.getErrorCode(e, errorCodeTable, 1040702);
            try {
                json.put("status", 500);
                json.put("message", e.getMessage());
                json.put("errorCode", errorCode);

                ret = json.toString();
            } catch (JSONException e2) {
               
            }
        } finally {
            // Released on success and failure once getChannelEx has returned a channel.
            if (channel != null) channel.release();
        }
        return ret;
    }
}
