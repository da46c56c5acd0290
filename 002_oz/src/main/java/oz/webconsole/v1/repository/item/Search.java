/*
 * Runs a repository item search from query parameters and returns the hits as JSON. getSearch
 * passes the category, checkout user, date range, option flags, file filter and search text to the
 * adapter manager's searchItem. It then turns each result into an object tagged by kind: 1 for a
 * current item, 2 for a history entry. call serves GET only, and failures produce status 500 with
 * a code chosen by getErrorCode.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.info.IOZHistoryInfo;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.ISearchResult;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.StringUtil;

public class Search extends BaseRestfulService {
	private final static OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Search");

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {

		String cmd = req.getMethod();
		if (cmd.equals("GET")) {
			sendAsJson(res, getSearch(req));
		}
	}
	
	public String getSearch(OZHttpServletRequest req) { 
		String cID = getParameter(req, "cID");
		String user = getParameter(req, "checkOutUser");
		String sCDate = getParameter(req, "startDate");
		String eCDate = getParameter(req, "endDate");
		// Missing or non-numeric options become 0.
		int options = StringUtil.parseIntOrZero(getParameter(req, "options"));
		String fileFilter =  getParameter(req, "fileFilter");
		String searchValue =  getParameter(req, "searchText");
		
		JSONObject jsonObject = new JSONObject();
		try {
			OZRepositoryAdapterManager repositoryAdapterMgr = OZRepositoryAdapterFactory.getInstance();
			// sID is passed as both of the first two arguments. Bit 0x80 of options is cleared
			// before the call, e.g. 0x81 (129) goes in as 0x01 (1), so a caller cannot set that
			// bit through this endpoint.
			ISearchResult[] searchResults = 
					repositoryAdapterMgr.searchItem(sID, sID, cID, user, sCDate, eCDate, options & ~0x80, fileFilter, searchValue);
			
			JSONArray jsonList = new JSONArray();
			int count = 0;
			for(ISearchResult res : searchResults){
				JSONObject resultJson = new JSONObject();
				// Item hits carry category ID and name plus checkout and permission fields; null
				// desc, comment and checkOutLocalPath become empty strings.
				if(res.isItemInfo()) {
					resultJson.put("iteminfo", 1);
					IOZItemInfo info = res.getItemInfo();
					resultJson.put("id", info.getItemID());
					resultJson.put("name", info.getItemName());
					resultJson.put("pID", info.getCategoryID());
					resultJson.put("pName", info.getCategoryName());
					resultJson.put("updateTime", info.getUpdateTime());
					resultJson.put("desc", info.getDesc()==null?"":info.getDesc());
					resultJson.put("comment", info.getComment()==null?"":info.getComment());
					resultJson.put("createUserID", info.getCreateUserID());
					resultJson.put("checkOutUser", info.getCheckOutUser());
					resultJson.put("checkOutLocalPath", info.getCheckOutLocalPath()==null?"":info.getCheckOutLocalPath());
					resultJson.put("isCheckOut", info.isCheckOut());
					resultJson.put("isDeletable", info.isDeletable());
					resultJson.put("perm", info.getPerm());
					resultJson.put("isItem", true);
				} else if(res.isHistoryInfo()) {
					resultJson.put("iteminfo", 2);
					IOZHistoryInfo info = res.getHistoryInfo();
					resultJson.put("id", info.getItemID());
					resultJson.put("name", info.getItemName());
					resultJson.put("version", info.getHistoryItemVersion());
					resultJson.put("updateTime", info.getHistoryCheckInTime());
					resultJson.put("checkInUser", info.getHistoryCheckInUser());
					resultJson.put("comment", info.getHistoryCheckInComment());
					resultJson.put("isItem", true);
				}
				// A result that is neither kind is still appended as an empty object, so the array
				// length equals the number of search results.
				jsonList.put(count++, resultJson);
			}
			
			jsonObject.put("result", jsonList);
			jsonObject.put("status", 200);
			jsonObject.put("message", "");
			jsonObject.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e);
			Hashtable ht = new Hashtable();
			// The table pairs the message text "doesn't have valid format" with 1020603; it goes
			// to getErrorCode along with the fallback 1020602 to pick the reported code.
			ht.put("doesn't have valid format", 1020603);
			int errorCode = getErrorCode(e, ht, 1020602);
			try {
				jsonObject.put("status", 500);
				jsonObject.put("message", e.getMessage());
				jsonObject.put("errorCode", errorCode);
			} catch (JSONException e1) {
			}
		}
		return jsonObject.toString();
	}
}
