/*
 * Lists the items in one repository category as JSON for GET requests. getItemList validates the
 * cID parameter and fetches the item info list under the inherited sID. It turns each item into an
 * object with fixed keys and collects them under result with status 200. Any exception outside the
 * per-item loop, such as an empty cID or a repository failure, replaces that with status 500, the
 * exception message and an error code from getErrorCode, with 1020308 as the fallback argument.
 */
package oz.webconsole.v1.repository.category;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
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

/**
 * 根据资源目录ID得到资源列表
 * 
 * 请求地址： http://ip:port/WebConsole/middle/v1/repository/category/itemlist 
 * 请求参数： cID
 * 数据格式： JSON 
 * 
 * 请求地址： http://ip:port/WebConsole/middle/v1/repository/category/itemlist 
 * 请求参数： cID = 4OFUOI2K1PKIUKB4DO154E4PVIQHUK3J
 * 数据格式： JSON 
 * 
 * 返回值(接口调用成功)：
 * * { 
 *      'result': [ 
 *           { 
 *               'id': '5QBAQDKKRM0YKVGG9UY1HKC6W1SX4LZ2', 
 *               'name': 'Test_ItemNumber0', 
 *               'pName': 'Test_subdir_Item_CCx', 
 *               'updateTime' : '2011-08-04 19:54:32', 
 *               'desc':'这是Test_ItemNumber0的描述', 
 *               'comment' : '这是Test_ItemNumber0的评论', 
 *               'createUserID' : 'OZUABESD34CYU77I82D6BB80TT7620QO', 
 *               'checkOutUser' : 'OZUABESD34CYU77I82D6BB80TT7620QO', 
 *               'checkOutLocalPath' : 'C:\\Temp\\2', 
 *               'isCheckOut' : false, 
 *               'isDeletable' : true, 
 *               'perm' : '664', 
 *               'isItem': true
 *           },
 *           { 
 * 				 'id': '3QBAQDKKRM0YKVGG9UY1HKC6W1SX4LZ2',
 * 				 'name': 'Test_ItemNumber1', 
 * 				 'pName': 'Test_subdir_Item_CCx',
 * 				 'updateTime': '2011-08-04 19:54:32',
 * 				 'desc': '这是 Test_ItemNumber1的描述', 
 * 				 'comment': '这是 Test_ItemNumber1的评论', 
 * 				 'createUserID': 'OZUABESD34CYU77I82D6BB80TT7620QO',
 * 				 'checkOutUser': 'OZUABESD34CYU77I82D6BB80TT7620QO', 
 * 				 'checkOutLocalPath':'C:\\Temp\\3',
 * 				 'isCheckOut': false, 
 * 				 'isDeletable': true, 
 * 				 'perm': '664',
 * 				 'isItem': true 
 * 			} 
 * 	     ],
 * 		'status': 200, 
 * 		'message': '', 
 * 		'errorCode': 0 
 * } 
 * 
 * 返回值(接口调用失败)： 
 * { 
 * 	    'status': 500, 
 * 		'message': '错误信息', 
 * 		'errorCode': 1 
 * } 
 */
public class Itemlist extends BaseRestfulService {

	/**
	 * default log
	 */
	private final static OZLog log = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Itemlist");

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		// Only GET is answered; other methods leave the response untouched here.
		if (req.getMethod().equals("GET")) {

			sendAsJson(resp, getItemList(req));
		}
	}

	/**
	 * 根据资源目录的ID得到资源列表
	 * 
	 * @param req
	 * @return
	 */
	public String getItemList(OZHttpServletRequest req) {

		String cID = getParameter(req, "cID");

		JSONObject json = new JSONObject();
		try {

			// An empty cID is turned into an exception so that it follows the shared status 500
			// path in the catch below.
			if (StringUtil.isEmpty(cID)) {
				throw new WebConsoleException(1020312,
						"empty value not allowed as an variable: cID");
			}

			IOZRepositoryCategory repositoryCategory = OZRepositoryAdapterFactory
					.getInstance().getOZRepository()
					.getRepositoryCategory();

			IOZItemInfoList itemList = repositoryCategory
					.getItemListInCategory(sID, cID);
			JSONArray array = new JSONArray();

			// i is the next free array index; it only advances after an item has been fully built
			// and stored.
			int i = 0;
			for (IOZItemInfo itemInfo : itemList.getItemInfos()) {

				JSONObject itemjson = new JSONObject();

				// A JSONException while building one item is printed and that item is dropped; the
				// loop continues with the rest and the response still reports 200. For example, if
				// the second of three items fails, the third is stored at index 1 and result holds
				// two entries.
				try {
					itemjson.put("id", itemInfo.getItemID());
					itemjson.put("name", itemInfo.getItemName());
					itemjson.put("pName", itemInfo.getCategoryName());
					itemjson.put("updateTime", itemInfo.getUpdateTime());
					// desc, comment and checkOutLocalPath are replaced by an empty string when
					// null, so those keys are given a string. The other fields are passed through
					// as the repository returns them.
					itemjson.put("desc", itemInfo.getDesc() ==null ? "":itemInfo.getDesc());
					itemjson.put("comment", itemInfo.getComment() ==null ? "":itemInfo.getComment());
					itemjson.put("createUserID", itemInfo.getCreateUserID());
					itemjson.put("checkOutUser" , itemInfo.getCheckOutUser());
					itemjson.put("checkOutLocalPath",
							itemInfo.getCheckOutLocalPath()==null?"":itemInfo.getCheckOutLocalPath());
					itemjson.put("isCheckOut", itemInfo.isCheckOut());
					itemjson.put("isDeletable", itemInfo.isDeletable());
					itemjson.put("perm", itemInfo.getPerm());
					// isItem is the constant true for every entry in this list.
					itemjson.put("isItem", true);
					array.put(i++, itemjson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// An empty category yields an empty result array with status 200, not an error.
			json.put("result", array);

			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e);

			int errCode = 0;
			Hashtable errhash = new Hashtable();

			errCode = getErrorCode(e, errhash, 1020308);

			try {
				json.put("status", 500);
				json.put("message", e.getMessage());
				json.put("errorCode", errCode);
			} catch (JSONException e1) {
				// ignored
			}
		}

		return json.toString();
	}

}
