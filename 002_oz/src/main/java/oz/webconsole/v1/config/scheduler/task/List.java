/*
 * Lists the tasks of one scheduler task group for GET requests. getInfo checks ip, port and
 * taskGroupName in the query string. It then sends a CONSOLE_SCHEDULER_TASKLIST request carrying
 * the request URI and the group name as message fields. The scheduler's JSON reply is returned
 * unchanged. On failure the exception is logged and a status-500 object with the message and an
 * error code is returned, with 1040601 passed as this operation's code. The channel is released in
 * finally once created.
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
 * 작업 리스트 JSON을 제공한다.
 */
public class List extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Tasklist");

	/**
	 * All three are checked in the query string; taskGroupName is also copied into the request
	 * message.
	 */
	private final static String[] requiredParams = {"ip", "port", "taskGroupName"};

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		
		// GET is matched case-sensitively; other methods get no reply from this handler.
		if (req.getMethod().equals("GET")) {            
            sendAsJson(res, getInfo(req));
		}
	}

	public String getInfo(OZHttpServletRequest req) {
	    String ret = "";
	    SCHDTCPChannel channel = null;

	    try {
            // Runs before the URI and parameter reads; if it throws, channel stays null and
            // release is skipped.
            validParameter(req,requiredParams);

	        String serverURL = getRequestURI(req);
	        String taskGroupName = getParameter(req, "taskGroupName");
	        
            channel = getChannel(req);
            channel.connect();

            OZSCHDRequestWebConsoleTask r = new OZSCHDRequestWebConsoleTask();
            r.setType(IMessageConst.CONSOLE_SCHEDULER_TASKLIST);
            // The request URI is sent as serverURL, as the typed getInfo in Group also does.
            r.setServerURL(serverURL);
            r.setTaskGroupName(taskGroupName);

            channel.sendMessage(r);

            // A reply of another message type fails this cast and is handled by the catch block.
            OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();

            ret = response.getJsonString();
        } catch (Exception e) {
            log.error(e.getMessage(),e);

            Hashtable<Integer, Integer> errorCodeTable = new Hashtable<Integer, Integer>();
            // Empty table, with 1040601 passed as the code for listing tasks.
            int errorCode = this.getErrorCode(e, errorCodeTable, 1040601);

            try {
                JSONObject json = new JSONObject();
                json.put("status", 500);
                json.put("message", e.getMessage());
                json.put("errorCode", errorCode);

                ret = json.toString();
            } catch (JSONException e1) {

            }
        } finally {
            // Released on success and failure once getChannel has returned.
            if (channel != null) channel.release();
        }
        return ret;
    }
}
