/*
 * Manages scheduler task groups through four HTTP methods: GET reads a group, POST adds one, PUT
 * modifies one and DELETE removes one. getInfo takes its values from the query string and sets
 * them as typed fields on the request message. add, modify and remove instead parse the body as
 * JSON and insert the request URI as serverURL. They check their own required keys and forward the
 * whole object as the message's JSON string. Each method opens and releases its own channel and
 * returns the scheduler's reply or a status-500 error object. The codes passed for these
 * operations are 1040801 to 1040804 in that order.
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
import oz.webconsole.util.StringUtil;

/**
 * 작업 그룹 관리를 위한 JSON을 제공한다.
 */
public class Group extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskGroup");

	/**
	 * Keys for GET, checked in the query string, and for DELETE, checked in the body.
	 */
	private final static String[] requiredParams = {"ip", "port", "taskGroupName"};
	/**
	 * Keys for POST; targetGroupName is required in addition to taskGroupName.
	 */
	private final static String[] targetParams = {"ip", "port", "taskGroupName", "targetGroupName"};
	/**
	 * Keys for PUT; newGroupName is required in addition to taskGroupName.
	 */
	private final static String[] renameParams = {"ip", "port", "taskGroupName", "newGroupName"};

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {

		// GET is matched case-sensitively, POST, PUT and DELETE in any letter case; any other
		// method gets no reply from this handler.
		if (req.getMethod().equals("GET")) {            
			sendAsJson(res, getInfo(req));
		} else if (req.getMethod().equalsIgnoreCase("POST")) {
			sendAsJson(res, add(req));
		} else if (req.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(res, modify(req));
		} else if (req.getMethod().equalsIgnoreCase("DELETE")) {
			sendAsJson(res, remove(req));
		}
	}

	public String getInfo(OZHttpServletRequest req) {
		String ret = "";
		SCHDTCPChannel channel = null;
		
		try {
			// Validation comes first; if it throws, no channel has been created and finally skips
			// release.
			validParameter(req, requiredParams);

			String serverURL = getRequestURI(req);
			String taskGroupName = getParameter(req, "taskGroupName");
			// false is passed as the default for this optional flag; for example ?isRecursive=true
			// sets true, while omitting the parameter sends false.
			boolean isRecursive = StringUtil.parseBooleanOrDefault(getParameter(req, "isRecursive"), false);

			channel = getChannel(req);
			channel.connect();

			OZSCHDRequestWebConsoleTask r = new OZSCHDRequestWebConsoleTask();
			r.setType(IMessageConst.CONSOLE_SCHEDULER_TASKGROUP);
			// Here the URI and group name travel as message fields, not as a JSON string as in the
			// other three methods.
			r.setServerURL(serverURL);
			r.setTaskGroupName(taskGroupName);
			r.setIsRecursive(isRecursive);

			channel.sendMessage(r);

			// A reply of another message type fails this cast and is handled by the catch block.
			OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();

			ret = response.getJsonString();
		} catch (Exception e) {
		    log.error(e.getMessage(),e);

            Hashtable<Integer, Integer> errorCodeTable = new Hashtable<Integer, Integer>();
            // Empty table, with 1040801 passed as the code for reading a group.
            int errorCode = this.getErrorCode(e, errorCodeTable, 1040801);

            try {
                JSONObject json = new JSONObject();
                json.put("status", 500);
                json.put("message", e.getMessage());
                json.put("errorCode", errorCode);

                ret = json.toString();
            } catch (JSONException e1) {
               
            }
		} finally {
			if (channel != null) channel.release();
		}

		return ret;
	}

  public String add(OZHttpServletRequest req) {
        JSONObject json = new JSONObject();
        // Read before the try, so an exception from getBody is not converted into the error
        // object.
        String bodyTxt = getBody(req);
        String ret = "";
        SCHDTCPChannel channel = null;

        try {
            String serverURL = getRequestURI(req);

            // A body that is not valid JSON throws here and produces the status-500 reply.
            JSONObject bodyObj = new JSONObject(bodyTxt);
            // Replaces any serverURL the client sent, before validation and forwarding.
            bodyObj.put("serverURL", serverURL);
            validParameterEx(bodyObj, targetParams);

            channel = getChannelEx(bodyObj);
            channel.connect();

            OZSCHDRequestWebConsoleTask r = new OZSCHDRequestWebConsoleTask();
            r.setType(IMessageConst.CONSOLE_SCHEDULER_TASKGROUP_ADD);
            // The serialised object includes serverURL and every client field, not only the
            // validated keys.
            r.setJsonString(bodyObj.toString());
            channel.sendMessage(r);

            OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();

            ret = response.getJsonString();
        } catch (Exception e) {
           log.error(e);

            Hashtable<Integer, Integer> errorCodeTable = new Hashtable<Integer, Integer>();
            // 1040802 is the code passed for adding a group.
            int errorCode = this.getErrorCode(e, errorCodeTable, 1040802);
            try {
                json.put("status", 500);
                json.put("message", e.getMessage());
                json.put("errorCode", errorCode);

                ret = json.toString();
            } catch (JSONException e2) {
               
            }
        } finally {
            if (channel != null) channel.release();
        }
        return ret;
    }

    public String remove(OZHttpServletRequest req) {
        // Used both for the status fields below and for the error object in the catch block.
        JSONObject json = new JSONObject();
        String bodyTxt = getBody(req);
        String ret = "";
        SCHDTCPChannel channel = null;

        try {
            JSONObject bodyObj = new JSONObject(bodyTxt);
            // The URI is added before validation, the same order as add and modify.
            bodyObj.put("serverURL", getRequestURI(req));
          
            // Removal needs only the keys GET uses, but reads them from the body instead of the
            // query string.
            validParameterEx(bodyObj, requiredParams);

            channel = getChannelEx(bodyObj);
            channel.connect();
            
            OZSCHDRequestWebConsoleTask r = new OZSCHDRequestWebConsoleTask();
            r.setType(IMessageConst.CONSOLE_SCHEDULER_TASKGROUP_REMOVE);
            r.setJsonString(bodyObj.toString());

            channel.sendMessage(r);

            OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();

            ret = response.getJsonString();

            // ret already holds the scheduler's reply; if these puts throw, the catch block
            // replaces it with the error object.
            json.put("status", 200);
            json.put("message", "");
            
            
        } catch (Exception e) {
            log.error(e);

            Hashtable<Integer, Integer> errorCodeTable = new Hashtable<Integer, Integer>();
            // 1040803 is the code passed for removing a group.
            int errorCode = this.getErrorCode(e, errorCodeTable, 1040803);

            try {
                json.put("status", 500);
                json.put("message", e.getMessage());
                json.put("errorCode", errorCode);

                ret = json.toString();
            } catch (JSONException e1) {
               
            }
        } finally {
            if (channel != null) channel.release();
        }
        return ret;
    }

	public String modify(OZHttpServletRequest req) {
		JSONObject json = new JSONObject();
		String bodyTxt = getBody(req);
		String ret = "";
		SCHDTCPChannel channel = null;

		try {
			String serverURL = getRequestURI(req);

			JSONObject bodyObj = new JSONObject(bodyTxt);
			bodyObj.put("serverURL", serverURL);
			
			// Checks newGroupName in the body object that now also holds serverURL.
			validParameterEx(bodyObj, renameParams);

			channel = getChannelEx(bodyObj);
			channel.connect();

			OZSCHDRequestWebConsoleTask r = new OZSCHDRequestWebConsoleTask();
			r.setType(IMessageConst.CONSOLE_SCHEDULER_TASKGROUP_MODIFY);
			r.setJsonString(bodyObj.toString());

			channel.sendMessage(r);

			OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();

			ret = response.getJsonString();
		} catch (Exception e) {
		    log.error(e);

            Hashtable<Integer, Integer> errorCodeTable = new Hashtable<Integer, Integer>();
            // 1040804 is the code passed for modifying a group.
            int errorCode = this.getErrorCode(e, errorCodeTable, 1040804);

            try {
                json.put("status", 500);
                json.put("message", e.getMessage());
                json.put("errorCode", errorCode);

                ret = json.toString();
            } catch (JSONException e1) {
               
            }
		} finally {
			// Released once getChannelEx has returned, whether or not the exchange succeeded.
			if (channel != null) channel.release();
		}
		return ret;
	}

}
