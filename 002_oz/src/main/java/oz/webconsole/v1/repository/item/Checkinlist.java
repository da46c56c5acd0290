/*
 * Answers a GET with a JSON list of the checked-out items that a user may see under a category.
 * The required uID and cID and an optional perm drive two repository queries: first the categories
 * authorised to the user under cID, then, for each of those, the items authorised in it. Only
 * items whose isCheckOut is true are copied into a single flat array spanning all categories.
 * Errors are caught and returned as a status 500 body carrying the code returned by getErrorCode.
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

/*
 * 체크인 리스트 조회 (GET)
 */

public class Checkinlist extends BaseRestfulService {
	
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Checkinlist");
	
	public Checkinlist() {
		super();
	}
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response){
		if (request.getMethod().equals("GET")) {
			sendAsJson(response, this.getCheckInItemList(request));
		}
	}
	
	public String getCheckInItemList(OZHttpServletRequest request) {
		String uID = getParameter(request, "uID");
		String cID = getParameter(request, "cID");
		int perm = StringUtil.parseIntOrZero(getParameter(request, "perm"));
		
		JSONObject result = new JSONObject();
		
		try {
			// uID is checked before cID, so a request missing both reports the uID code 1010407.
			if(StringUtil.isEmpty(uID)) throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
			if(StringUtil.isEmpty(cID)) throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");
			
			JSONArray users = new JSONArray();
			
			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
			
			IOZCategoryInfoList list = manager.getOZRepositoryAuthUserCategory().getCategoryListAuthToUserInCategory(sID, uID, cID, perm);
			IOZCategoryInfo catalogInfos[] = list.getCategoryInfos();
			
			// cnt runs across all categories and gives consecutive indexes; two matching items in
			// the first category and one in the second land at 0, 1 and 2.
			int cnt = 0;
			for(IOZCategoryInfo catalogInfo : catalogInfos) {
				// One item query is made per returned category, so the repository is called once
				// for the categories plus once per category.
				IOZItemInfo itemInfos[] = manager.getOZRepositoryAuthUserCategory().getItemListAuthToUserInCategory(sID, uID, catalogInfo.getCategoryID(), perm).getItemInfos();
				
				for(IOZItemInfo itemInfo : itemInfos) {
					if(itemInfo.isCheckOut()) {
						JSONObject user = new JSONObject();
						user.put("id", itemInfo.getItemID());
						user.put("name", itemInfo.getItemName());
						user.put("pName", itemInfo.getCategoryName());
						user.put("updateTime", itemInfo.getUpdateTime());
						// desc, comment and checkOutLocalPath are sent as empty strings when null,
						// so these keys always hold strings in the output.
						user.put("desc", itemInfo.getDesc() == null ? "" : itemInfo.getDesc());
						user.put("comment", itemInfo.getComment() == null ? "" : itemInfo.getComment());
						user.put("createUserID", itemInfo.getCreateUserID());
						user.put("checkOutUser", itemInfo.getCheckOutUser());
						user.put("checkOutLocalPath", itemInfo.getCheckOutLocalPath() == null ? "" : itemInfo.getCheckOutLocalPath());
						user.put("isCheckOut", itemInfo.isCheckOut());
						user.put("isDeletable", itemInfo.isDeletable());
						user.put("perm", itemInfo.getPerm());
						
						users.put(cnt++, user);
					}
				}
			}
			
			result.put("result", users);
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
			
		}catch(Exception e) {
			log.error(e);
			
			Hashtable<String, Integer> errorPairs = new Hashtable<String, Integer>();
			
			// These two text keys are paired with codes 1020410 and 1020411 for getErrorCode, and
			// 1020209 is passed as its last argument.
			errorPairs.put("item list which has permission", 1020410);
			errorPairs.put("fail to get child category", 1020411);
			
			int errorCode = getErrorCode(e, errorPairs, 1020209);
			
			try {
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", errorCode);
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
		
		return result.toString();
	}
}
