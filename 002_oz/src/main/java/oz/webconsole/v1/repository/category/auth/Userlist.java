/*
 * Answers GET requests with a JSON list of the users for the category named by cID. It uses the
 * repository's auth user category query with the requested perm and the inherited sID. getUserlist
 * builds one object per user and wraps the array with status 200. On an exception, including an
 * empty cID, it returns status 500 with a code from getErrorCode.
 */
package oz.webconsole.v1.repository.category.auth;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.RepositoryAuthQuery;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Userlist extends BaseRestfulService{
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Userlist");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Other HTTP methods get no reply from this method.
		if ( request.getMethod().equals("GET") ) {
			sendAsJson(response, getUserlist(request));
		}
	}

	public String getUserlist(OZHttpServletRequest request) {

		String cID = getParameter(request, "cID");
		int perm = StringUtil.parseIntOrZero(getParameter(request, "perm"));

		int errorCode_	= 0;
		JSONObject o_	= new JSONObject();
		JSONArray a_	= new JSONArray();

		try {

			// The check runs before the repository is touched, and the 1020312 code travels in the
			// exception to the catch block.
			if (StringUtil.isEmpty(cID))
				throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");

			OZRepositoryAdapterManager repMgr = OZRepositoryAdapterFactory.getInstance();

			IOZUserInfoList infos = ((RepositoryAuthQuery)repMgr.getOZRepositoryAuthUserCategory()).getItemUserInfoList(sID, cID, perm, true);

			int i_ = 0;
			for(IOZUserInfo info :  infos.getUserInfos()) {

				JSONObject o = new JSONObject();

				o.put("id", info.getUserID());
				// pwd and sessionID are always written as empty strings and are never read from
				// the user info, so the reply has those keys but carries no value for them.
				o.put("pwd", "");
				o.put("name", info.getUserName());
				o.put("pID", info.getGroupID());
				o.put("pName", info.getGroupName());
				o.put("desc", info.getDesc());
				o.put("updateUserTime", info.getUpdateUserTime());
				o.put("sessionID", "");
				o.put("loginEnabled", info.isLoginEnabled());
				o.put("loginIP", info.getLoginIP());
				o.put("lastLoginTime", info.getLastLoginTime());
				o.put("perm", info.getPerm());
				o.put("allowip", info.getAllowip());
				// Every user is flagged isItem, just as Grouplist flags every group isContainer.
				o.put("isItem", true);

				a_.put(i_++, o);

			}

			o_.put("result", a_);
			o_.put("status", 200);
			o_.put("message", "");
			o_.put("errorCode", errorCode_);

		} catch (Exception e) {
			logger.error(e);

			Hashtable m  = new Hashtable();
			// getErrorCode receives an empty Hashtable, the exception and this endpoint's code
			// 1020407.
			int errorCode = getErrorCode(e, m, 1020407);

			try {
				o_.put("status", 500);
				o_.put("message", e.getMessage());
				o_.put("errorCode", errorCode);
			} catch (JSONException e1) {
			}
		}

		return o_.toString();
	}
}
