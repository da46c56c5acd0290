/*
 * Serves a GET request with a JSON list of the items a user may reach under a category, keeping
 * only items whose isCheckOut flag is false. getCheckoutItemList reads uID, cID and perm from
 * query parameters. It asks the repository adapter for the authorised categories, then for each
 * category's authorised items, and flattens the kept items into one array. The reply is a JSON
 * object with status, message and errorCode, plus result on success.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Checkoutlist extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Checkoutlist");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Other HTTP methods get no response body from this service.
		if (request.getMethod().equals("GET")) {
			String output = getCheckoutItemList(request);
			sendAsJson(response, output);
		}
	}

	public String getCheckoutItemList(OZHttpServletRequest request) {
		String uID = getParameter(request, "uID");
		String cID = getParameter(request, "cID");
		// perm goes unchanged to both authorisation lookups below, so it filters categories and
		// items alike.
		int perm =  StringUtil.parseIntOrZero(getParameter(request, "perm"));
		
		JSONObject strResult = new JSONObject();
		OZRepositoryAdapterManager manager = null;
		JSONArray jsonArray = null;
		try {
			// cID is checked before uID, so a request missing both reports 1020312.
			if (StringUtil.isEmpty(cID))
				throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");
			if (StringUtil.isEmpty(uID))
				throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
			jsonArray = new JSONArray();
			manager = OZRepositoryAdapterFactory.getInstance();
			IOZCategoryInfoList categoryInfoList = manager.getOZRepositoryAuthUserCategory().getCategoryListAuthToUserInCategory(sID, uID, cID, perm);
			IOZItemInfo[] list = null;
			
			int i = 0;
			for (IOZCategoryInfo categoryInfo : categoryInfoList.getCategoryInfos()) {
				list = manager.getOZRepositoryAuthUserCategory().getItemListAuthToUserInCategory(sID, uID, categoryInfo.getCategoryID(), perm).getItemInfos();
				for (IOZItemInfo itemInfo : list) {
					// Items currently checked out are skipped, so every entry written has
					// isCheckOut false.
					if (!itemInfo.isCheckOut()) {
						JSONObject json = new JSONObject();
						json.put("id", itemInfo.getItemID());
						json.put("name", itemInfo.getItemName());
						json.put("pName", itemInfo.getCategoryName());
						json.put("updateTime", itemInfo.getUpdateTime());
						// Null desc, comment and checkOutLocalPath become empty strings so the
						// client always gets a string for them; the other fields go in as
						// returned.
						json.put("desc", itemInfo.getDesc() == null ? "" : itemInfo.getDesc());
						json.put("comment", itemInfo.getComment() == null ? "" : itemInfo.getComment());
						json.put("createUserID", itemInfo.getCreateUserID());
						json.put("checkOutUser", itemInfo.getCheckOutUser());
						json.put("checkOutLocalPath", itemInfo.getCheckOutLocalPath() == null ? "" : itemInfo.getCheckOutLocalPath());
						json.put("isCheckOut", itemInfo.isCheckOut());						
						json.put("isDeletable", itemInfo.isDeletable());
						json.put("perm", itemInfo.getPerm());
						
						// i runs across all categories, so indexes stay contiguous; e.g. 2 kept
						// items in the first category and 1 in the second give indexes 0, 1 and 2.
						jsonArray.put(i++, json);
					}
				}
				list = null;
			}
			categoryInfoList = null;
			
			strResult.put("result", jsonArray);
			strResult.put("status", 200);
			strResult.put("message", "");
			strResult.put("errorCode", 0);
		} catch (Exception e) {
			logger.error(e);
			Hashtable<String, Integer> messageToErrorCode = new Hashtable<String, Integer>();
			// No message mappings are given here, so getErrorCode receives only the exception and
			// 1020211.
			int errorCode = getErrorCode(e, messageToErrorCode, 1020211);
			
			try {
				strResult.put("status", 500);
				strResult.put("message", e.getMessage());
				strResult.put("errorCode", errorCode);
			} catch (JSONException exception) {
				// no computation
			}
		}
		return strResult.toString();
	}
}
