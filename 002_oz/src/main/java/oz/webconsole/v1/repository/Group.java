/*
 * Serves a REST endpoint for repository groups: call picks a handler by HTTP method, and each
 * handler reads, creates, renames and redescribes, or deletes groups through the repository group
 * adapter, then sends the result as a JSON string. Every handler builds one response object with
 * status, errorCode and message, where success gives 200, 0 and an empty message. On any exception
 * a handler logs it, passes getErrorCode a table of message fragments and codes plus a default
 * code for that operation, and answers with status 500. Every repository call also passes sID, a
 * field inherited from BaseRestfulService.
 */
package oz.webconsole.v1.repository;

import com.ralreto.log4oz.OZLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.StringUtil;

public class Group extends BaseRestfulService {
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Group");

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {

        // Only GET, POST, PUT and DELETE are handled; any other method falls through and nothing
        // is sent from here.
        if (req.getMethod().equals("GET")) {
            sendAsJson(res, getGroupInfo(req));
        } else if (req.getMethod().equals("POST")) {
            sendAsJson(res, createGroup(req));
        } else if (req.getMethod().equals("PUT")) {
            sendAsJson(res, modifyGroup(req));
        } else if (req.getMethod().equals("DELETE")) {
            sendAsJson(res, deleteGroup(req));
        }
    }

    public String getGroupInfo(OZHttpServletRequest req) {
        String gID = getParameter(req, "gID");
        JSONObject resJSON = new JSONObject();
        try {
            // GET takes gID from a request parameter, while the other verbs read their input from
            // a JSON body.
            if (StringUtil.isEmpty(gID))
                throw new WebConsoleException(1010317, "empty value not allowed as an variable: gID");

            IOZGroupInfo ozGroupInfo = OZRepositoryAdapterFactory.getInstance().
                    getOZRepository().getRepositoryGroup().getGroupInfo(sID, gID);

            resJSON.put("id", ozGroupInfo.getGroupID());
            resJSON.put("name", ozGroupInfo.getGroupName());
            resJSON.put("pID", ozGroupInfo.getParentGroupID());
            resJSON.put("desc", ozGroupInfo.getDesc());
            resJSON.put("time", ozGroupInfo.getUpdateTime());
            // Admins are flattened into numbered keys after the count, so two admins give gASize 2
            // with gAID1, gAName1, gAID2 and gAName2; numbering follows HashMap iteration order,
            // which is not fixed.
            resJSON.put("gASize", ozGroupInfo.getGroupAdminList().size());

            // The raw map's keys and values are cast to String, so any other type would raise
            // ClassCastException and end in the 500 response.
            HashMap adminList = ozGroupInfo.getGroupAdminList();
            Iterator keyIt = adminList.keySet().iterator();
            int i = 1;
            while (keyIt.hasNext()) {
                String adminId = (String) keyIt.next();
                String adminValue = (String) adminList.get(adminId);
                resJSON.put("gAID" + i, adminId);
                resJSON.put("gAName" + i, adminValue);
                i++;
            }
            resJSON.put("perm", ozGroupInfo.getPerm());

            resJSON.put("status", 200);
            resJSON.put("errorCode", 0);
            resJSON.put("message", "");
        } catch (Exception e) {
            log.error(e);
            Hashtable errorMsgs = new Hashtable();
            // Only this fragment has its own code here; 1010101 is the code passed for this
            // operation in general.
            errorMsgs.put("not exist group", 1010316);
            int errorCode = getErrorCode(e, errorMsgs, 1010101);
            // JSONObject.put declares JSONException, so the error fields get their own try; if one
            // of them fails, the response returns with whatever fields were already set.
            try {
                resJSON.put("status", 500);
                resJSON.put("errorCode", errorCode);
                resJSON.put("message", e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        return resJSON.toString();
    }

    public String createGroup(OZHttpServletRequest req) {
        String remoteAddr = req.getRemoteAddr();
        String jsonMsg = getBody(req);
        JSONObject resJSON = new JSONObject();
        try {
            JSONObject reqJSON = new JSONObject(jsonMsg);

            String[] parameters = new String[]{"gName", "pgID", "desc"};
            // The three keys are checked with validParameterEx before being read; the emptiness
            // tests below then reject blank gName or pgID, though desc may be empty.
            validParameterEx(reqJSON, parameters);

            String gName = reqJSON.getString("gName");
            String pgID = reqJSON.getString("pgID");
            String desc = reqJSON.getString("desc");

            if (StringUtil.isEmpty(gName))
                throw new WebConsoleException(1010318, "empty value not allowed as an variable: gName");
            if (StringUtil.isEmpty(pgID))
                throw new WebConsoleException(1010320, "empty value not allowed as an variable: pgID");

            // The limit counts bytes in the platform default charset, not characters: under UTF-8,
            // fifty three-byte characters make 150 bytes and are rejected.
            if (gName.getBytes().length > 127)
                throw new WebConsoleException(1010307, "Group Name is too long.");

            StringUtil.validateName(gName, "can't create group", "group",
                    1010317, 1010318, 1010319);

            IOZRepositoryGroup oGroup = OZRepositoryAdapterFactory.getInstance().
                    getOZRepository().getRepositoryGroup();

            // The parent is fetched only to build the full path, so a bad pgID fails here before
            // anything is created.
            IOZGroupInfo ozGroupInfo = oGroup.getGroupInfo(sID, pgID);
            String fullPathGroupName = ozGroupInfo.getGroupName() + "/" + gName;

            // The limit applies to parent name, slash and new name together: a 200-byte parent
            // name plus 1 plus a 60-byte name gives 261 and is rejected.
            if (fullPathGroupName.getBytes().length > 255)
                throw new WebConsoleException(1010307, "Full path(Parent Group Name + Group Name) is too long.");

            // createGroup with the caller's address is called on the concrete OZRepositoryGroup,
            // so another adapter implementation would throw ClassCastException and be reported
            // with code 1010306.
            String gID = ((OZRepositoryGroup) oGroup).createGroup(sID, gName, pgID, desc, remoteAddr);

            resJSON.put("id", gID);
            resJSON.put("status", 200);
            resJSON.put("errorCode", 0);
            resJSON.put("message", "");
        } catch (Exception e) {
            log.error(e);

            Hashtable errorMsgs = new Hashtable();

            errorMsgs.put("permission to group", 1010314);
            errorMsgs.put("already exists", 1010312);

            int errorCode = getErrorCode(e, errorMsgs, 1010306);
            try {
                resJSON.put("status", 500);
                resJSON.put("errorCode", errorCode);
                resJSON.put("message", e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        return resJSON.toString();
    }

    public String modifyGroup(OZHttpServletRequest req) {
        String remoteAddr = req.getRemoteAddr();

        JSONObject resJSON = new JSONObject();
        String jsonMsg = getBody(req);
        try {
            JSONObject reqJSON = new JSONObject(jsonMsg);

            String[] parameters = new String[]{"gID", "gName", "desc"};
            validParameterEx(reqJSON, parameters);

            String gID = reqJSON.getString("gID");
            String gName = reqJSON.getString("gName");
            String desc = reqJSON.getString("desc");

            if (StringUtil.isEmpty(gID))
                throw new WebConsoleException(1010317, "empty value not allowed as an variable: gID");

            if (StringUtil.isEmpty(gName))
                throw new WebConsoleException(1010318, "empty value not allowed as an variable: gName");

            if (gName.getBytes().length > 127)
                throw new WebConsoleException(1010307, "Group Name is too long.");

            StringUtil.validateName(gName, "can't update groupname", "group",
                    1010317, 1010318, 1010319);

            IOZRepositoryGroup oGroup = OZRepositoryAdapterFactory.getInstance().
                    getOZRepository().getRepositoryGroup();

            IOZGroupInfo ozGroupInfo = oGroup.getGroupInfo(sID, gID);
            // Unlike creation, which uses the parent's own name, this path takes the parent name
            // stored on the group being renamed.
            String fullPathGroupName = ozGroupInfo.getParentGroupName() + "/" + gName;

            if (fullPathGroupName.getBytes().length > 255)
                throw new WebConsoleException(1010307, "Full path(Parent Group Name + Group Name) is too long.");

            // The id returned by the rename is used for the description update and the response,
            // so the rename must come first; if the description update then fails, the rename
            // stays in place while the response reports 500.
            gID = ((OZRepositoryGroup) oGroup).modifyGroupName(sID, gID, gName, remoteAddr);
            ((OZRepositoryGroup) oGroup).modifyGroupDesc(sID, gID, desc);

            resJSON.put("id", gID);

            resJSON.put("status", 200);
            resJSON.put("errorCode", 0);
            resJSON.put("message", "");
        } catch (Exception e) {
            log.error(e);

            Hashtable errorMsgs = new Hashtable();

            errorMsgs.put("permission to group", 1010314);
            errorMsgs.put("Root group could't change name", 1010315);
            errorMsgs.put("not found", 1010316);
            errorMsgs.put("already exists", 1010312);

            int errorCode = getErrorCode(e, errorMsgs, 1010309);

            try {
                resJSON.put("status", 500);
                resJSON.put("errorCode", errorCode);
                resJSON.put("message", e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        return resJSON.toString();
    }

    public String deleteGroup(OZHttpServletRequest req) {
        String jsonMsg = getBody(req);
        JSONObject resJSON = new JSONObject();
        try {

            JSONObject reqJSON = new JSONObject(jsonMsg);
            // The body must look like {"req": [id, ...]}; every id is checked before any deletion,
            // so one empty id aborts the whole request with nothing deleted.
            JSONArray gIDList = reqJSON.getJSONArray("req");

            String[] groupId = new String[gIDList.length()];

            for (int i = 0; i < gIDList.length(); i++) {

                groupId[i] = gIDList.getString(i);
                if (StringUtil.isEmpty(groupId[i]))
                    throw new WebConsoleException(1010318, "empty value not allowed as an variable: gID");
            }

            IOZRepositoryGroup oGroup = OZRepositoryAdapterFactory.getInstance().
                    getOZRepository().getRepositoryGroup();

            JSONArray json = new JSONArray();

            // Each deletion succeeds or fails alone and the loop continues: for ["a","b"] where
            // only b fails, the result holds a with isResult true and an empty errorMsg, then b
            // with isResult false and its stripped message, and the overall status is still 200.
            for (int i = 0; i < groupId.length; i++) {
                JSONObject result = new JSONObject();
                String errorMsg = "";

                boolean isGroup = false;

                try {
                    isGroup = oGroup.deleteGroup(sID, groupId[i]);
                    result.put("errorMsg", errorMsg);
                } catch (Exception e) {
                    // A put failing inside this catch is not caught here and goes to the outer
                    // handler, discarding the results gathered so far.
                    result.put("errorMsg", StringUtil.stripComment(e.getMessage()));
                }
                result.put("id", groupId[i]);
                result.put("isResult", isGroup);
                // Putting at index json.length() appends, so results stay in the same order as the
                // requested ids.
                json.put(json.length(), result);
            }
            resJSON.put("result", json);
            resJSON.put("status", 200);
            resJSON.put("errorCode", 0);
            resJSON.put("message", "");
        } catch (Exception e) {
            // This outer catch covers body parsing, empty ids, the repository lookup and any JSON
            // failure while recording a result; a failed deletion alone is reported per id and
            // does not end up here.
            log.error(e);

            Hashtable errorMsgs = new Hashtable();
            errorMsgs.put("permission to group", 1010314);
            errorMsgs.put("group is not allowed", 1010315);
            errorMsgs.put("Can not find", 1010316);

            int errorCode = getErrorCode(e, errorMsgs, 1010308);

            try {
                resJSON.put("status", 500);
                resJSON.put("errorCode", errorCode);
                resJSON.put("message", e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        return resJSON.toString();
    }
}
