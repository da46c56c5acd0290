/*
 * Copies scheduler tasks on PUT requests. modify parses the request body as JSON, adds the request
 * URI as serverURL and checks ip, port, taskGroupName and taskIDs. It then sends the augmented
 * object as a CONSOLE_SCHEDULER_TASK_COPY request over a channel it opens itself. The scheduler's
 * JSON reply is returned unchanged. Any exception is logged and answered with a status-500 object
 * carrying the message and an error code, with 1040605 passed as the code for this operation. The
 * channel is released in finally.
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
 * 작업 Duplicate 요청을 위한 JSON을 제공한다.
 */
public class Duplicate extends BaseRestfulService {
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskDuplicate");

    /**
     * Keys checked in the body object after serverURL has been added to it.
     */
    private final static String[] requiredParams = {"ip", "port", "taskGroupName", "taskIDs"};

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        // Only PUT, in any letter case, is handled; other methods leave call without a reply.
        if (req.getMethod().equalsIgnoreCase("PUT")) {           
            sendAsJson(res, modify(req));
        }
    }

    public String modify(OZHttpServletRequest req) {
        // Filled only on the error path.
        JSONObject json = new JSONObject();
        // Read outside the try, so an exception from getBody is not turned into the error JSON.
        String bodyTxt = getBody(req);
        String ret = "";
        SCHDTCPChannel channel = null;

        try {
            String serverURL = getRequestURI(req);

            JSONObject bodyObj = new JSONObject(bodyTxt);
            // Added before validation and serialisation, so the forwarded JSON carries it; a
            // serverURL key sent by the client is replaced.
            bodyObj.put("serverURL", serverURL);

            validParameterEx(bodyObj, requiredParams);

            channel = getChannelEx(bodyObj);
            channel.connect();
            
            OZSCHDRequestWebConsoleTask r = new OZSCHDRequestWebConsoleTask();
            r.setType(IMessageConst.CONSOLE_SCHEDULER_TASK_COPY);
            // bodyObj is serialised again here, so the scheduler sees the client fields plus
            // serverURL.
            r.setJsonString(bodyObj.toString());

            channel.sendMessage(r);

            // A reply of another type fails the cast and is handled by the catch block.
            OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();
            ret = response.getJsonString();
        } catch (Exception e) {
           log.error(e);

            Hashtable<Integer, Integer> errorCodeTable = new Hashtable<Integer, Integer>();
            int errorCode = this.getErrorCode(e, errorCodeTable, 1040605);

            try {
                json.put("status", 500);
                json.put("message", e.getMessage());
                json.put("errorCode", errorCode);

                ret = json.toString();
            } catch (JSONException e2) {
               
            }
        } finally {
            // channel is null only if parsing, validation or getChannelEx threw first.
            if (channel != null) channel.release();
        }

        return ret;
    }
}
