/*
 * Answers GET requests for an item by listing, as JSON, the groups the repository returns for it.
 * getGrouplist reads iID and perm from the request, asks the repository's group auth item (cast to
 * RepositoryAuthQuery) for the group list, and turns each group into one JSON object. Each outcome
 * is a JSON string passed to sendAsJson: status 200 with the array under result, or status 500
 * with the exception message and an error code.
 */
package oz.webconsole.v1.repository.item.auth;

import com.ralreto.log4oz.OZLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.RepositoryAuthQuery;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Grouplist extends BaseRestfulService {
	private static final OZLog logger = OZLogManager
	.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + "."
			+ Grouplist.class.getSimpleName());

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		String method = request.getMethod();
		
		// Only GET produces a response body here; any other method returns without writing one.
		if(method.equals("GET"))
			sendAsJson(response, getGrouplist(request));

	}
	
	public String getGrouplist(OZHttpServletRequest request)
	{
		String iID =  getParameter(request, "iID");
		int perm = StringUtil.parseIntOrZero(getParameter(request, "perm"));
		
		JSONObject j = new JSONObject();
		
		int errorCode = 0;
		
		try
		{
			// The check runs inside the try, so an empty iID becomes a 500 response carrying this
			// exception's message, and the repository is never queried.
			if(StringUtil.isEmpty(iID)) throw new WebConsoleException(1010317, "empty value not allowed as an variable: iID");
			
			IOZGroupInfoList groupList = ((RepositoryAuthQuery)OZRepositoryAdapterFactory.getInstance().getOZRepositoryAuthGroupItem()).getGroupInfoList2(sID, iID, perm, true);
			
			JSONArray jsonArray = new JSONArray();
			int i = 0;
			for(IOZGroupInfo groupInfo : groupList.getGroupInfos())
			{
				JSONObject json = new JSONObject();
				
				json.put("id", groupInfo.getGroupID());
				json.put("name", groupInfo.getGroupName());
				json.put("pID", groupInfo.getParentGroupID());
				json.put("desc", groupInfo.getDesc());
				json.put("time", groupInfo.getUpdateTime());
				
				json.put("gASize", groupInfo.getGroupAdminList().size());

				// group admins are written as numbered keys gAID1/gAName1, gAID2/gAName2, ...
				HashMap groupAdminList = groupInfo.getGroupAdminList();
				// Numbering starts at 1, so the last index equals gASize; with two admins the keys
				// are gAID1, gAName1, gAID2 and gAName2. HashMap iteration order is unspecified,
				// so which admin gets which number is not fixed.
				int n = 1;
				for(Iterator iterator = groupAdminList.keySet().iterator(); iterator.hasNext();)
				{
					String id = (String) iterator.next();
					String name = (String) groupAdminList.get(id);
					
					json.put("gAID"+n, id);
					json.put("gAName"+n, name);
					
					n++;
				}
				
				json.put("perm", groupInfo.getPerm());
				// Every group entry is marked as a container, whatever the group itself holds.
				json.put("isContainer", true);
				
				// The index i grows by one per group, so the array keeps the order in which
				// getGroupInfos yields the groups.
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
			errorCode = getErrorCode(e, ht, 1020405);
			
			try
			{
				j.put("status", 500);
				j.put("message", e.getMessage());
				j.put("errorCode", errorCode);
			}
			catch(JSONException e1)
			{
				e.printStackTrace();
			}
		}
		
		return j.toString();
	}
}
