/*
 * Applies a batch of group permission changes on items, sent as a JSON body with PUT.
 * modifyGroupAuth first reads every entry of the req array into parallel arrays of item ID, group
 * ID and permission. It then calls modifyItemGroupAuth once per entry with the inherited sID and
 * the caller's remote address. Per-entry outcomes go back under result, in request order, with
 * status 200; only a failure outside the per-entry calls turns the whole reply into status 500.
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

public class Modifygroup extends BaseRestfulService {
	private static final OZLog logger = OZLogManager
	.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + "."
			+ Modifygroup.class.getSimpleName());

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		String method = request.getMethod();
		
		if(method.equals("PUT"))
			sendAsJson(response, modifyGroupAuth(request));

	}

	public String modifyGroupAuth(OZHttpServletRequest request)
	{
		String host = request.getRemoteAddr();
		String data = getBody(request);
		
		JSONObject j = new JSONObject();
		
		int errorCode = 0;
		
		try
		{
			JSONObject json = new JSONObject(data);
			
			String[] params1 = {"iID", "gID", "perm"};
			// The keys are checked on the req array before it is read; getString and getInt below
			// still throw if a value is absent or not a number, and the outer catch reports that.
			validParameter(json.getJSONArray("req"), params1);

			JSONArray jsonArray = json.getJSONArray("req");

			String[] iIds = new String[jsonArray.length()];
			String[] gIds = new String[jsonArray.length()];
			int[] perm = new int[jsonArray.length()];
			
			// All entries are validated before any is applied, so one empty iID or gID fails the
			// whole request with no changes made.
			for(int i = 0 ; i < jsonArray.length() ; i++)
			{
				JSONObject json1 = jsonArray.getJSONObject(i);
				
				iIds[i] = json1.getString("iID");
				gIds[i] = json1.getString("gID");
				perm[i] = json1.getInt("perm");
				
				if(StringUtil.isEmpty(iIds[i])) throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
				if(StringUtil.isEmpty(gIds[i])) throw new WebConsoleException(1010317, "empty value not allowed as an variable: gID");
			}
			
			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
			
			// each entry is applied on its own; a failure is reported per entry
			JSONArray jsonArray2 = new JSONArray();
			for(int i = 0 ; i < iIds.length ; i++)
			{
				JSONObject json1 = new JSONObject();
				
				boolean isResult = false;
				
				try
				{
					isResult = manager.getOZRepositoryAuthGroupItem().modifyItemGroupAuth(sID, gIds[i], iIds[i], perm[i], host);
					json1.put("errorMsg", "");
				}
				catch(Exception e)
				{
					// Only repository error 10702009 is reported as 1020221; any other failure
					// gets 1020404. A successful entry carries no errorCode key, just an empty
					// errorMsg.
					if(e instanceof OZRepositoryException && ((OZRepositoryException)e).getErrorCode() == 10702009)
					{
						json1.put("errorCode", 1020221);
					}
					else
					{
						json1.put("errorCode", 1020404);
					}
					
					json1.put("errorMsg", StringUtil.stripComment(e.getMessage()));
				}

				json1.put("id", iIds[i]);
				json1.put("gID", gIds[i]);
				json1.put("isResult", isResult);

				// Example: three entries where the second throws give three result objects, the
				// second with isResult false and an error code, while the reply status stays 200.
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
			errorCode = getErrorCode(e, ht, 1020404);
			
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
