/*
 * Returns the subcategories of one repository category as JSON for GET requests.
 * getSubCategoryList reads the parent cID and an isRecursive flag, then asks the repository
 * category adapter for the category info list under the inherited sID. It maps each entry to an
 * object of id, name, parent id, comment, time, creator id and name, and perm, collected under
 * result. An empty cID or any repository error yields status 500 with the exception message and an
 * error code from getErrorCode.
 */
package oz.webconsole.v1.repository.category;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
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
 * 根据资源目录ID得到子资源目录列表
 * 
 * 请求地址： http://ip:port/WebConsole/middle/v1/repository/category/subcategory 
 * 请求参数： cID, isRecursive
 * 数据格式： JSON
 * 
 * 返回值(接口调用成功)：
 * {
 * 		'result': [
 * 			{ 
 * 				'id': '00004',
 * 				'name': 'dir1', 
 * 				'pID': '22222',
 * 				'comment': '', 
 * 				'time': '', 
 * 				'uID': 'OZUABESD34CYU77I82D6BB80TT7620QO',
 * 				'uName': 'admin', 
 * 				'perm': '775' 
 * 			}, 
 * 			{ 
 * 				'id': '00005', 
 * 				'name': 'dir22222',
 * 				'pID': '22222', 
 * 				'comment': '', 
 * 				'time': '', 
 * 				'uID': 'OZUABESD34CYU77I82D6BB80TT7620QO', 
 * 				'uName': 'admin',
 * 				'perm': '775' 
 * 			} 
 * 		], 
 * 	    'status': 200,
 *      'message': '', 
 *      'errorCode': 0
 * }
 * 
 * 返回值(接口调用失败)： 
 * {
 * 		'status': 500,
 * 		'message': '错误消息', 
 * 		'errorCode': 1 
 * }
 */
public class Subcategory extends BaseRestfulService {

	/**
	 * default log
	 */
	private final static OZLog log = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Subcategory");

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if (req.getMethod().equals("GET")) {

			sendAsJson(resp, getSubCategoryList(req));
		}
	}

	/**
	 * 根据资源目录的ID获得子资源目录列表
	 * 
	 * @param req
	 * @return
	 */
	public String getSubCategoryList(OZHttpServletRequest req) {

		// 父资源目录ID
		String cID = getParameter(req, "cID");

		// The raw isRecursive parameter goes to StringUtil.parseBooleanOrDefault with false as the
		// default. The resulting flag is passed straight to getCategoryListInCategory.
		boolean isRecursive = StringUtil.parseBooleanOrDefault(
				getParameter(req, "isRecursive"), false);

		JSONObject json = new JSONObject();
		try {

			// Thrown inside the try so it reaches the catch below, where getErrorCode receives it
			// with 1020306 as the fallback argument.
			if (StringUtil.isEmpty(cID)) {
				throw new WebConsoleException(1020312,
						"empty value not allowed as an variable: cID");
			}

			IOZRepositoryCategory repositoryCategory = OZRepositoryAdapterFactory
					.getInstance().getOZRepository()
					.getRepositoryCategory();
			IOZCategoryInfoList categorylist = repositoryCategory
					.getCategoryListInCategory(sID, cID,
							isRecursive/* 是否向下递归 */);

			JSONArray array = new JSONArray();

			// i advances only after a category object is stored, so a category dropped by a
			// JSONException leaves no gap in the array.
			int i = 0;
			for (IOZCategoryInfo category : categorylist.getCategoryInfos()) {
				JSONObject categoryjson = new JSONObject();
				try {
					categoryjson.put("id", category.getCategoryID());
					categoryjson.put("name", category.getCategoryName());
					categoryjson.put("pID", category.getParentCategoryID());
					// A null comment is sent as an empty string; the other fields, including time,
					// go out as the repository returns them.
					categoryjson.put("comment", category.getComment()==null?"":category.getComment());
					categoryjson.put("time", category.getUpdateTime());
					categoryjson.put("uID", category.getCreateUserID());
					categoryjson.put("uName", category.getCreateUserName());
					categoryjson.put("perm", category.getPerm());
					array.put(i++, categoryjson);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A JSONException from these puts is printed here rather than reaching the outer
			// catch. So it does not turn the reply into a status 500 response.
			try {
				json.put("result", array);
				json.put("status", 200);
				json.put("message", "");
				json.put("errorCode", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			log.error(e);

			int errCode = 0;
			Hashtable errhash = new Hashtable();

			errCode = getErrorCode(e, errhash, 1020306);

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
