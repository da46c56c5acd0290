/*
 * Adds (POST) or removes (DELETE) a user as administrator of a group, reading uID and gID from the
 * JSON request body. Both handlers follow the same order: parse the body, check the two keys and
 * their values, then call OZRepositoryGroup with sID, the user, the group and the caller's remote
 * address. The boolean outcome is reported as isResult. A failure becomes a status 500 JSON whose
 * errorCode getErrorCode picks from registered message fragments, with a different default for
 * each operation. Other HTTP methods send no response.
 */
package oz.webconsole.v1.repository.group;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

/**
 * OZServer WebConsoleのSlet。<br>
 * グループ管理者の追加、削除を行う。<br>
 *
 */
public class Admin extends BaseRestfulService{
	/** log */
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".GroupAdmin");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("POST")) {
			String json = createAdmin(request);
			sendAsJson(response, json);
		} else if (request.getMethod().equals("DELETE")){
			String json = deleteAdmin(request);
			sendAsJson(response, json);
		}
	}

	/**
	 * 指定ユーザをグループ管理者として追加する
	 */
	public String createAdmin(OZHttpServletRequest request){
		// The caller's remote address is passed to addGroupAdmin along with the ids.
		String ip = request.getRemoteAddr();
		String body = getBody(request);
		JSONObject result = new JSONObject();
		try {
			// A body that is not a JSON object makes this constructor throw, and the catch below
			// handles it like any other failure.
			JSONObject bodyJson = new JSONObject(body);
			// validParameterEx checks the listed keys before getString reads them; the isEmpty
			// checks then reject empty values, each with its own code.
			validParameterEx(bodyJson, new String[]{"uID", "gID"});
			String userId = bodyJson.getString("uID");
			String groupId = bodyJson.getString("gID");
			if (StringUtil.isEmpty(userId)) throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
			if (StringUtil.isEmpty(groupId)) throw new WebConsoleException(1010317, "empty value not allowed as an variable: gID");
			OZRepositoryAdapterManager mgr = OZRepositoryAdapterFactory.getInstance();
			OZRepositoryGroup repGroup = (OZRepositoryGroup) mgr.getOZRepository().getRepositoryGroup();
			boolean isResult = repGroup.addGroupAdmin(sID, userId, groupId, ip);
			// isResult carries the repository's boolean answer; a false result is still sent with
			// status 200.
			result.put("isResult", isResult);
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			logger.error(e);
			// map parts of the error message to error codes
			Hashtable<String, Integer> createKeyToCode = new Hashtable<String, Integer>();
			createKeyToCode.put("permission to group", 1010314);
			createKeyToCode.put("Guest user can not", 1010419);
			createKeyToCode.put("group is not allowed", 1010315);
			// Creation registers five fragments; these two "already" entries do not appear in
			// deleteAdmin's table.
			createKeyToCode.put("GroupAdmin already", 1010303);
			createKeyToCode.put("is already an admin of", 1010322);
			// 1010301 is the default code for creation, while deleteAdmin uses 1010302.
			int code = super.getErrorCode(e, createKeyToCode, 1010301);
			try {
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", code);
			} catch (JSONException e1) {
				// do nothing
			}
		}
		return result.toString();
	}

	/**
	 * 指定したユーザをグループ管理者から外す
	 */
	public String deleteAdmin(OZHttpServletRequest request){
		String ip = request.getRemoteAddr();
		String body = getBody(request);
		JSONObject result = new JSONObject();
		try {
			JSONObject bodyJson = new JSONObject(body);
			validParameterEx(bodyJson, new String[]{"uID", "gID"});
			String userId = bodyJson.getString("uID");
			String groupId = bodyJson.getString("gID");
			if (StringUtil.isEmpty(userId)) throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
			if (StringUtil.isEmpty(groupId)) throw new WebConsoleException(1010317, "empty value not allowed as an variable: gID");
			OZRepositoryAdapterManager mgr = OZRepositoryAdapterFactory.getInstance();
			OZRepositoryGroup repGroup = (OZRepositoryGroup) mgr.getOZRepository().getRepositoryGroup();
			// Same sequence as createAdmin, but calls removeGroupAdmin.
			boolean isResult = repGroup.removeGroupAdmin(sID, userId, groupId, ip);
			result.put("isResult", isResult);
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			logger.error(e);
			// map parts of the error message to error codes
			Hashtable<String, Integer> createKeyToCode = new Hashtable<String, Integer>();
			createKeyToCode.put("permission to group", 1010314);
			createKeyToCode.put("Guest user can not", 1010419);
			createKeyToCode.put("group is not allowed", 1010315);
			// Only three fragments are registered for removal, and 1010302 is the default.
			int code = super.getErrorCode(e, createKeyToCode, 1010302);
			try {
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", code);
			} catch (JSONException e1) {
				// do nothing
			}
		}
		return result.toString();
	}
}
