/*
 * Returns, as JSON, details of the requested items that a user may reach at a given permission
 * level within a category. getItemInfoList checks uID and cID, then asks the repository's
 * authorization view for the categories that user may see under cID. For each of those categories
 * it lists the user's authorized items and keeps only those whose IDs were passed as iID values.
 * call answers GET only.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.StringUtil;

public class Infolist extends BaseRestfulService {
	/**
	 * Logger name is the framework log version prefix plus ".Infolist".
	 */
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Infolist");
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		String cmd = req.getMethod();
		if (cmd.equals("GET")) {
			sendAsJson(res, getItemInfoList(req));
		}
	}
	
	public String getItemInfoList(OZHttpServletRequest req) {
		String userID = getParameter(req, "uID");
		String cID = getParameter(req, "cID");
		// A missing or non-numeric perm becomes 0 through parseIntOrZero, and that value is passed
		// unchanged to both repository lookups.
		int perm = StringUtil.parseIntOrZero(getParameter(req, "perm"));
		// iID may repeat, so one request can ask for several items; each value is later compared
		// by exact string match.
		String[] itemID = req.getParameterValues("iID");
		JSONObject json = new JSONObject();
		
		try {
			// Both checks throw inside the try, so an empty uID or cID ends in the 500 response
			// carrying the exception's code and message rather than escaping the method.
			if(StringUtil.isEmpty(userID)) {
				throw new WebConsoleException(1020223, "empty value not allowed as an variable: uID");				
			}

			if(StringUtil.isEmpty(cID)) {
				throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");				
			}
			
			JSONObject resultJson;
			JSONArray jsonList = new JSONArray();
			int count = 0;
			OZRepositoryAdapterManager repositoryAdapterMgr = OZRepositoryAdapterFactory.getInstance();
			
			// Wrapping the array as a list gives contains() for the per-item match; its cost grows
			// with the number of iID values for every item scanned.
			List<String> itemIDList = Arrays.asList(itemID);
			IOZCategoryInfoList categoryInfoList = repositoryAdapterMgr.getOZRepositoryAuthUserCategory().getCategoryListAuthToUserInCategory(sID, userID, cID, perm);
			IOZCategoryInfo[] categoryInfos = categoryInfoList.getCategoryInfos();
			for(IOZCategoryInfo info : categoryInfos){
				// Items are fetched per category returned above, with the same sID, user and perm,
				// so only items the user may reach are candidates.
				IOZItemInfoList itemInfoList = repositoryAdapterMgr.getOZRepositoryAuthUserCategory().getItemListAuthToUserInCategory(sID, userID, info.getCategoryID(), perm);
				IOZItemInfo[] itemInfos = itemInfoList.getItemInfos();
				for(IOZItemInfo itemInfo : itemInfos){
					// Only items whose ID is among the iID values are emitted; requested IDs not
					// found in any authorized category are simply absent from the result.
					if(itemIDList.contains(itemInfo.getItemID())){				
						resultJson = new JSONObject();
						resultJson.put("id", itemInfo.getItemID());
						resultJson.put("name", itemInfo.getItemName());
						resultJson.put("pName", itemInfo.getCategoryName());
						resultJson.put("updateTime", itemInfo.getUpdateTime());
						// Null desc, comment and checkOutLocalPath are turned into empty strings;
						// the other fields go out as the item returns them.
						resultJson.put("desc", itemInfo.getDesc()==null?"":itemInfo.getDesc());
						resultJson.put("comment", itemInfo.getComment()==null?"":itemInfo.getComment());
						resultJson.put("createUserID", itemInfo.getCreateUserID());
						resultJson.put("checkOutUser", itemInfo.getCheckOutUser());
						resultJson.put("checkOutLocalPath", itemInfo.getCheckOutLocalPath()==null?"":itemInfo.getCheckOutLocalPath());
						resultJson.put("isCheckOut", itemInfo.isCheckOut());
						resultJson.put("isDeletable", itemInfo.isDeletable());
						resultJson.put("perm", itemInfo.getPerm());
						// count tracks the next free index, so the array is filled densely from 0
						// in category-then-item order.
						jsonList.put(count++, resultJson);
					}
				}
				itemInfos = null;
			}
			categoryInfos = null;
			
			json.put("result", jsonList);
			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e);
			// getErrorCode receives an empty table and 1020102 as its fallback; the code it
			// returns is reported with status 500.
			int errorCode = getErrorCode(e, new Hashtable(), 1020102);
			try {
				json.put("status", 500);
				json.put("message", e.getMessage());
				json.put("errorCode", errorCode);
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}
	
}
