/*
 * Answers GET requests for an item by listing, as JSON, the users the repository returns for it.
 * getUserlist reads iID and perm from the request and calls getUserInfoList on the group auth item
 * cast to RepositoryAuthQuery. It writes one JSON object per user under result with status 200.
 * Any exception, including an empty iID, yields status 500 with the message and an error code.
 */
package oz.webconsole.v1.repository.item.auth;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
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

public class Userlist extends BaseRestfulService {
	private static final OZLog logger = OZLogManager
	.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + "."
			+ Userlist.class.getSimpleName());

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		String method = request.getMethod();
		
		if(method.equals("GET"))
			sendAsJson(response, getUserlist(request));

	}
	
	public String getUserlist(OZHttpServletRequest request)
	{
		String iID =  getParameter(request, "iID");
		int perm = StringUtil.parseIntOrZero(getParameter(request, "perm"));
		
		JSONObject j = new JSONObject();
		
		int errorCode = 0;
		
		try
		{
			if(StringUtil.isEmpty(iID)) throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
			
			// The user list comes from the group auth item; if that object is not a
			// RepositoryAuthQuery, the cast throws and the reply is a 500.
			IOZUserInfoList userList = ((RepositoryAuthQuery)OZRepositoryAdapterFactory.getInstance().getOZRepositoryAuthGroupItem()).getUserInfoList(sID, iID, perm, true);

			JSONArray jsonArray = new JSONArray();
			int i = 0;
			for(IOZUserInfo userinfo : userList.getUserInfos())
			{
				JSONObject json = new JSONObject();
				
				json.put("id", userinfo.getUserID());
				// pwd and sessionID are always written as empty strings and never taken from the
				// user info.
				json.put("pwd", "");
				json.put("name", userinfo.getUserName());
				json.put("pID", userinfo.getGroupID());
				json.put("pName", userinfo.getGroupName());
				json.put("desc", userinfo.getDesc());
				json.put("updateUserTime", userinfo.getUpdateUserTime());
				json.put("sessionID", "");
				json.put("loginEnabled", userinfo.isLoginEnabled());
				json.put("loginIP", userinfo.getLoginIP());
				json.put("lastLoginTime", userinfo.getLastLoginTime());
				json.put("perm", userinfo.getPerm());
				json.put("allowip", userinfo.getAllowip());
				
				// Every user entry is flagged isItem true, regardless of the user's data.
				json.put("isItem", true);
				
				jsonArray.put(i++, json);
			}
			
			j.put("result", jsonArray);
			j.put("status", 200);
			j.put("message", "");
			j.put("errorCode", 0);
		}
		catch(Exception e)
		{
			logger.error(e);

			Hashtable ht = new Hashtable();
			errorCode = getErrorCode(e, ht, 1020403);
			
			try
			{
				j.put("status", 500);
				j.put("message", e.getMessage());
				j.put("errorCode", errorCode);
			}
			catch(JSONException e1)
			{
			}
		}
		
		return j.toString();
	}
}
