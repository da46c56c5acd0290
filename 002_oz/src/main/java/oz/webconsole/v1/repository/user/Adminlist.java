/*
 * Lists administrator accounts over GET as a JSON array under result, with one object per user.
 * Each object holds id, name, group, description, timestamps, session, login state, login IP,
 * permission and allowed IPs. The list comes from getAdminList on the user DAO, cast to
 * OZRepositoryUser and called with the inherited sID. Failures become status 500 with the
 * exception message. Other methods get no reply.
 */
package oz.webconsole.v1.repository.user;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryUser;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Adminlist extends BaseRestfulService {
    private static final OZLog adminListLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Adminlist");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {

        if (request.getMethod().equals("GET")) {
            sendAsJson(response, getAdminList(request));
        }
    }

    public String getAdminList(OZHttpServletRequest request) {
        JSONObject result = new JSONObject();
        try {
            IOZRepositoryUser userDao = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser();
            IOZUserInfoList users = ((OZRepositoryUser) userDao).getAdminList(sID);
            // i is the next array index. list.put(i++, ...) fills positions 0, 1, 2 in the order
            // that getUserInfos returns the users.
            int i = 0;

            JSONArray list = new JSONArray();
            for (IOZUserInfo info : users.getUserInfos()) {
                JSONObject userInfo = new JSONObject();
                userInfo.put("id", info.getUserID());
                // pwd is always written as an empty string, whatever the stored account holds. The
                // key is present, but the listing never carries a password value.
                userInfo.put("pwd", "");
                userInfo.put("name", info.getUserName());
                userInfo.put("gID", info.getGroupID());
                userInfo.put("gName", info.getGroupName());
                userInfo.put("desc", info.getDesc());
                userInfo.put("updateUserTime", info.getUpdateUserTime());
                userInfo.put("sessionID", info.getSessionID());
                userInfo.put("loginEnabled", info.isLoginEnabled());
                userInfo.put("loginIP", info.getLoginIP());
                userInfo.put("lastLoginTime", info.getLastLoginTime());
                userInfo.put("perm", info.getPerm());
                userInfo.put("allowip", info.getAllowip());
                list.put(i++, userInfo);
            }
            // If getUserInfos yields no users, the reply is an empty array with status 200, not an
            // error.
            result.put("result", list);
            result.put("status", 200);
            result.put("errorCode", 0);
            result.put("message", "");
        } catch (Exception ex) {
            adminListLogger.error(ex);
            try {
                //message text, error code
                Hashtable<String, Integer> errorHash = new Hashtable<>();
                int ERROR_CODE = getErrorCode(ex, errorHash, 1090005); // Unable to load admin user list.
                result.put("status", 500);
                result.put("errorCode", ERROR_CODE);
                result.put("message", ex.getMessage());
            } catch (JSONException ignored) {
            }
        }

        return result.toString();
    }

}
