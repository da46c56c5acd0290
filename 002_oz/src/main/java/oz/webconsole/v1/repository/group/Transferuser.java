/*
 * Handles a PUT whose JSON body names a target group "new_gID" and an array "req" of {uID, gID}
 * pairs, and moves each listed user into the target group through the repository group adapter.
 * When a move succeeds and the user was group admin of the source gID, that admin right is
 * removed. Each user gets its own entry in the "result" array, in request order. Problems that
 * stop the whole request, such as a bad body or a missing key, answer with status 500 and an error
 * code from getErrorCode.
 */
package oz.webconsole.v1.repository.group;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Transferuser extends BaseRestfulService {
    /**
     * The logger name is the framework log-version prefix followed by ".Transferuser".
     */
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Transferuser");

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        // Only PUT is handled; any other method returns without writing a response here.
        if (req.getMethod().equals("PUT")) {
            String result = this.transferUser(req);
            sendAsJson(res, result);
        }
    }

    /**
     * Moves the requested users into the group "new_gID" and returns a per-user result list as JSON.
     */
    public String transferUser(OZHttpServletRequest req) {
        // The client address is passed to transferUser and removeGroupAdmin below.
        String ip = req.getRemoteAddr();
        String bodyStr = getBody(req);
        JSONObject respJSON = new JSONObject();
        try {
            // A body that is not JSON, or lacks "new_gID" or "req", throws JSONException and ends
            // in the outer catch with status 500.
            JSONObject reqJSON = new JSONObject(bodyStr);
            String newGID = reqJSON.getString("new_gID");
            if (StringUtil.isEmpty(newGID)) {
                // Thrown into the outer catch, where getErrorCode is called with 1010404 as its
                // default code.
                throw new WebConsoleException(1010317, "empty value not allowed as an variable: new_gID");
            }
            JSONArray reqArray = reqJSON.getJSONArray("req");
            // userIDs and groupIDs are parallel arrays, so index i pairs a user with its source
            // group. A missing uID or gID key throws and aborts the whole request, while an empty
            // value is only reported for that user below.
            String[] userIDs = new String[reqArray.length()];
            String[] groupIDs = new String[reqArray.length()];
            JSONObject temJSON;
            for (int i = 0; i < reqArray.length(); i++) {
                temJSON = reqArray.getJSONObject(i);
                userIDs[i] = temJSON.getString("uID");
                groupIDs[i] = temJSON.getString("gID");
            }
            OZRepositoryAdapterManager repositoryAdapterManager = OZRepositoryAdapterFactory.getInstance();
            IOZRepositoryGroup repositoryGroup = repositoryAdapterManager.getOZRepository().getRepositoryGroup();
            // The target group is looked up once and its ID is compared with every source gID.
            IOZGroupInfo newGroupInfo = repositoryGroup.getGroupInfo(sID, newGID);
            JSONObject jsonObject;
            JSONArray respArray = new JSONArray();
            for (int i = 0; i < userIDs.length; i++) {
                jsonObject = new JSONObject();
                // Each early branch writes its entry at index i, so response order matches request
                // order. The empty-uID entry is the only one without an errorCode.
                if (StringUtil.isEmpty(userIDs[i])) {
                    jsonObject.put("id", userIDs[i]);
                    jsonObject.put("isResult", false);
                    jsonObject.put("errorMsg", "empty value not allowed as an variable: uID");
                    respArray.put(i, jsonObject);
                    continue;
                }
                if (StringUtil.isEmpty(groupIDs[i])) {
                    jsonObject.put("id", userIDs[i]);
                    jsonObject.put("isResult", false);
                    jsonObject.put("errorMsg", "empty value not allowed as an variable: gID");
                    jsonObject.put("errorCode", 2010001);
                    respArray.put(i, jsonObject);
                    continue;
                }
                // A user whose source group already is the target is reported as a success without
                // any repository call.
                if (groupIDs[i].equals(newGroupInfo.getGroupID())) {
                    jsonObject.put("id", userIDs[i]);
                    jsonObject.put("isResult", true);
                    jsonObject.put("errorMsg", "");
                    jsonObject.put("errorCode", 0);
                    respArray.put(i, jsonObject);
                    continue;
                }
                // The length is counted in bytes of the platform default charset. For example,
                // group name "sales" (5 bytes), plus "/", plus a 250-byte ID gives 256, which is
                // rejected.
                byte[] bytes = (newGroupInfo.getGroupName() + "/" + userIDs[i]).getBytes();
                if (bytes.length > 255) {
                    jsonObject.put("id", userIDs[i]);
                    jsonObject.put("isResult", false);
                    jsonObject.put("errorMsg", "Full path(Group Name + User ID) is too long.");
                    jsonObject.put("errorCode", 1010405);
                    respArray.put(i, jsonObject);
                    continue;
                }
                boolean result = false;
                try {
                    // If the repository group is not this concrete class, the ClassCastException
                    // is caught below and reported as 1010404.
                    OZRepositoryGroup repositoryGroup1 = (OZRepositoryGroup) repositoryGroup;
                    result = repositoryGroup1.transferUser(sID, userIDs[i], newGID, ip);
                    if (result) {
                        // The admin check and removal run only after a successful transfer, and
                        // they use the user's source gID, not the target.
                        boolean existInSourceGroup = repositoryGroup1.isUserGroupAdmin(sID, userIDs[i], groupIDs[i]);
                        if (existInSourceGroup) {
                            // the user was group admin of the source group: remove that admin right
                            repositoryGroup1.removeGroupAdmin(sID, userIDs[i], groupIDs[i], ip);
                        }
                    }
                    // These are written once the calls return, whether transferUser gave true or
                    // false.
                    jsonObject.put("errorMsg", "");
                    jsonObject.put("errorCode", 0);
                } catch (Exception e) {
                    if (e instanceof OZRepositoryException) {
                        // A repository exception whose message contains "permission to group"
                        // after its first character gets 1010314; any other exception gets
                        // 1010404.
                        if (e.getMessage().indexOf("permission to group") > 0) {
                            jsonObject.put("errorCode", 1010314);
                        } else {
                            jsonObject.put("errorCode", 1010404);
                        }
                    } else {
                        jsonObject.put("errorCode", 1010404);
                    }
                    result = false;
                    jsonObject.put("errorMsg", StringUtil.stripComment(e.getMessage()));
                }
                // "id" and "isResult" are written here for both the normal and the caught-failure
                // path.
                jsonObject.put("id", userIDs[i]);
                jsonObject.put("isResult", result);
                respArray.put(i, jsonObject);
            }
            respJSON.put("result", respArray);
            // The request reports status 200 even when some users failed; per-user outcomes are
            // only in "result".
            respJSON.put("status", 200);
            respJSON.put("message", "");
            respJSON.put("errorCode", 0);
        } catch (Exception e) {
            log.error(e);
            Hashtable messageMap = new Hashtable();
            int err = getErrorCode(e, messageMap, 1010404);
            try {
                respJSON.put("status", 500);
                respJSON.put("message", e.getMessage());
                respJSON.put("errorCode", err);
            } catch (JSONException ex) {
            }
        }
        return respJSON.toString();
    }

}
