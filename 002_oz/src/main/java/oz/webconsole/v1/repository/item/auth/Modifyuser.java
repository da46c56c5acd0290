/*
 * Applies a batch of user permission changes on items, sent as a JSON body with PUT.
 * modifyUserAuth reads each entry of the req array into parallel arrays of user ID, item ID and
 * permission. It then calls modifyItemUserAuth for each entry with the inherited sID and the
 * caller's remote address. Every entry gets its own result object, in request order, under status
 * 200; a failure before the per-entry calls makes the whole reply status 500.
 */
package oz.webconsole.v1.repository.item.auth;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Modifyuser extends BaseRestfulService {
	private static final OZLog logger = OZLogManager
	.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + "."
			+ Modifyuser.class.getSimpleName());

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		String method = request.getMethod();
		
		if(method.equals("PUT"))
			sendAsJson(response, modifyUserAuth(request));

	}
	
	public String modifyUserAuth(OZHttpServletRequest request)
	{
		String host = request.getRemoteAddr();
		String data = getBody(request);
		
		JSONObject j = new JSONObject();
		
		int errorCode = 0;
		
		try
		{
			JSONObject json = new JSONObject(data);
			
			String[] params1 = {"uID", "iID", "perm"};
			validParameter(json.getJSONArray("req"), params1);

			JSONArray jsonArray = json.getJSONArray("req");

			String[] userIds = new String[jsonArray.length()];
			String[] itemIds = new String[jsonArray.length()];
			int[] perm = new int[jsonArray.length()];
			
			// Entries are checked in order, and the first empty uID or iID stops the request with
			// its code before any permission is changed.
			for(int i = 0 ; i < jsonArray.length() ; i++)
			{
				JSONObject json1 = jsonArray.getJSONObject(i);
				
				userIds[i] = json1.getString("uID");
				itemIds[i] = json1.getString("iID");
				perm[i] = json1.getInt("perm");

				if(StringUtil.isEmpty(userIds[i])) throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
				if(StringUtil.isEmpty(itemIds[i])) throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
			}
			
			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
			
			JSONArray jsonArray2 = new JSONArray();
			for(int i = 0 ; i < itemIds.length ; i++)
			{
				JSONObject json1 = new JSONObject();
				
				boolean isResult = false;
				
				try
				{
					isResult = manager.getOZRepositoryAuthUserItem().modifyItemUserAuth(sID, userIds[i], itemIds[i], perm[i], host);
					json1.put("errorMsg", "");
				}
				catch(Exception e)
				{
					// the repository error is mapped to a console error code by its message text
					if(e instanceof OZRepositoryException)
					{
						if(e.getMessage().indexOf("guest account is not changable") > 0) {
							json1.put("errorCode", 1010424);
						}
						else if(e.getMessage().indexOf("admin account is not changable") > 0){
							json1.put("errorCode", 1010209);
						}
						else if(e.getMessage().indexOf("is not permission by item") > 0) {
							json1.put("errorCode", 1020221);
						}
						else{
							json1.put("errorCode", 1020402);
						}
					}
					else{
						json1.put("errorCode", 1020402);
					}

					json1.put("errorMsg", StringUtil.stripComment(e.getMessage()));
				}

				// Here id carries the user ID, while the item ID goes under iID.
				json1.put("id", userIds[i]);
				json1.put("iID", itemIds[i]);
				json1.put("isResult", isResult);
				
				jsonArray2.put(i, json1);
			}
			
			j.put("result", jsonArray2);
			j.put("status", 200);
			j.put("message", "");
			j.put("errorCode", 0);
		}
		catch(Exception e)
		{
			logger.error(e);

			Hashtable ht = new Hashtable();
			errorCode = getErrorCode(e, ht, 1020402);
			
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
