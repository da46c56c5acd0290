/*
 * Answers GET requests with the items a user may see under category cID, grouped into JSON objects
 * of the form {pID, itemList}. Without isRecursive, the result array holds one group for cID
 * itself. With it, the child categories of cID are listed first (plain or permission-checked, by
 * repository type), and one group is built for each listed category. Items are always fetched
 * through getItemListAuthToUserInCategory with uID and perm, whatever the repository type.
 * getItemList returns the full response or error JSON as a string, and call forwards it.
 */
package oz.webconsole.v1.repository.category.user.auth;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.RepositoryAuthQuery;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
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
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Itemlist extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Auth.Itemlist");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("GET")) {
			sendAsJson(response, getItemList(request));
		}
	}

	public String getItemList(OZHttpServletRequest request){

		String uID = getParameter(request, "uID");
		String cID = getParameter(request, "cID");
		// isRecursive defaults to false and perm to 0 when the parameters are absent.
		boolean isRecursive = StringUtil.parseBooleanOrDefault(getParameter(request, "isRecursive"), false);
		int perm = StringUtil.parseIntOrDefault(getParameter(request, "perm"), 0);

		// Only the non-recursive branch assigns itemInCategory.
		IOZItemInfoList itemInCategory = null;
		JSONObject itemListJson = new JSONObject();
		JSONArray itemLists = new JSONArray();

		try{
			if (StringUtil.isEmpty(uID)) throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
			if (StringUtil.isEmpty(cID)) throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");

			OZRepositoryAdapterManager mgr = OZRepositoryAdapterFactory.getInstance();

			if(isRecursive){

				IOZCategoryInfoList categoryList = null;
				// Category selection matches Categorylist: types below 2 list categories without
				// uID or perm, and the others go through RepositoryAuthQuery.
				if(mgr.getRepositoryTypeAsInt() < 2){
					//Auth off
					categoryList = mgr.getOZRepositoryCategory().getCategoryListInCategory(sID, cID , true);
				}else{
					//auth on
					RepositoryAuthQuery queryMgr = (RepositoryAuthQuery) mgr.getOZRepositoryAuthUserCategory();
					categoryList = queryMgr.getCategoryInfoList(sID, uID, cID, perm , true);
				}

				// Groups come out in the order the category list returns them; a category with no
				// visible items still gets a group with an empty itemList.
				for(IOZCategoryInfo categoryItem: categoryList.getCategoryInfos()){
					String categoryId = categoryItem.getCategoryID();
					JSONObject itemsForCategoryItem = new JSONObject();
					itemsForCategoryItem.put("pID", categoryId);
					JSONArray itemsForCategoryItemList = new JSONArray();

					// One item query runs per category, so a category list of n entries costs n
					// repository calls.
					for(IOZItemInfo itemInfos : mgr.getOZRepositoryAuthUserCategory().getItemListAuthToUserInCategory(sID, uID, categoryId, perm).getItemInfos()){
						JSONObject items = new JSONObject();
						items.put("id", itemInfos.getItemID());
						items.put("name",itemInfos.getItemName());
						items.put("pName",itemInfos.getCategoryName());
						items.put("updateTime",itemInfos.getUpdateTime());
						items.put("desc",itemInfos.getDesc()==null?"":itemInfos.getDesc());
						items.put("comment",itemInfos.getComment()==null?"":itemInfos.getComment());
						items.put("createUserID",itemInfos.getCreateUserID());
						items.put("checkOutUser",itemInfos.getCheckOutUser());
						items.put("checkOutLocalPath",itemInfos.getCheckOutLocalPath()==null?"":itemInfos.getCheckOutLocalPath());
						items.put("isCheckOut",itemInfos.isCheckOut());
						items.put("isDeletable",itemInfos.isDeletable());
						items.put("perm",itemInfos.getPerm());
						items.put("isItem",true);
						// The cast expects each returned item to be an OZItemInfoImpl; a
						// ClassCastException would be caught below and reported as status 500.
						items.put("item_type",((OZItemInfoImpl)itemInfos).getItemType());
						// Appending at length() keeps the items in query order.
						itemsForCategoryItemList.put(itemsForCategoryItemList.length(),items);
					}

					itemsForCategoryItem.put("itemList", itemsForCategoryItemList);
					itemLists.put(itemLists.length(), itemsForCategoryItem);


				}
			}else{
				itemInCategory = mgr.getOZRepositoryAuthUserCategory().getItemListAuthToUserInCategory(sID, uID, cID, perm);
				JSONObject itemsForCategory = new JSONObject();
				itemsForCategory.put("pID", cID);
				JSONArray itemsForCategoryAry = new JSONArray();

				for(IOZItemInfo items : itemInCategory.getItemInfos()){
					JSONObject itemData = new JSONObject();
					itemData.put("id",items.getItemID());
					itemData.put("name",items.getItemName());
					itemData.put("pName",items.getCategoryName());
					itemData.put("updateTime",items.getUpdateTime());
					itemData.put("desc",items.getDesc()==null?"":items.getDesc());
					itemData.put("comment",items.getComment()==null?"":items.getComment());
					// version appears only in this non-recursive form and is the stored value plus
					// one; for example, a stored 0 is reported as 1.
					itemData.put("version", items.getVersion()+1);
					itemData.put("createUserID",items.getCreateUserID());
					itemData.put("checkOutUser",items.getCheckOutUser());
					itemData.put("checkOutLocalPath",items.getCheckOutLocalPath()==null?"":items.getCheckOutLocalPath());
					itemData.put("isCheckOut",items.isCheckOut());
					itemData.put("isDeletable",items.isDeletable());
					itemData.put("perm",items.getPerm());
					itemData.put("isItem",true);
					itemData.put("item_type",((OZItemInfoImpl)items).getItemType());
					itemsForCategoryAry.put(itemsForCategoryAry.length(),itemData);
				}

				itemsForCategory.put("itemList", itemsForCategoryAry);
				// The single group still sits inside an array, so both branches return the same
				// shape under "result".
				itemLists.put(itemLists.length(), itemsForCategory);

			}

			itemListJson.put("result", itemLists);
			itemListJson.put("status", 200);
			itemListJson.put("message", "");
			itemListJson.put("errorCode", 0);
		}catch(Exception e){
			logger.error(e);
			Hashtable<String, Integer> createKeyToCode = new Hashtable<String, Integer>();
			// No message fragments are registered, so 1020410 is the default handed to
			// getErrorCode.
			int code = super.getErrorCode(e, createKeyToCode, 1020410);
			// A JSONException while filling the error fields is dropped, leaving whichever keys
			// were already put.
			try {
				itemListJson.put("status", 500);
				itemListJson.put("message", e.getMessage());
				itemListJson.put("errorCode", code);
			} catch (JSONException e1) {
				// do nothing
			}
		}

		return itemListJson.toString();
	}
}
