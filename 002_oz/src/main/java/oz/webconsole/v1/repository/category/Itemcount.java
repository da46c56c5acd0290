/*
 * Answers a GET with the number of items in one repository category, chosen by the cID request
 * parameter. getItemCount checks cID, then asks the repository category adapter for the count
 * under the inherited sID. It returns JSON with iCount and status 200. Any failure, including an
 * empty cID, yields status 500 with the exception message and an error code from getErrorCode.
 */
package oz.webconsole.v1.repository.category;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

/**
 * 根据资源目录ID得到资源数量
 * 
 * 请求地址： http://ip:port/WebConsole/middle/v1/repository/category/itemcount 
 * 请求参数： cID
 * 数据格式： JSON 
 * 
 * 返回值(接口调用成功)： 
 * {
 * 		'iCount': 4, 
 *      'status': 200, 
 * 		'message': '', 
 * 		'errorCode': 0 
 * 	} 
 * 
 * 返回值(接口调用失败)： 
 * {
 * 	    'status': 500, 
 * 		'message': '错误消息', 
 * 		'errorCode': 1 
 * 	}
 */
public class Itemcount extends BaseRestfulService {

	
	/**
	 * default log
	 */
	private final static OZLog log = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ItemCount");

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		// Requests with other methods get nothing written by this method.
		if (req.getMethod().equals("GET")) {

			sendAsJson(resp, getItemCount(req));
		}
	}

	/**
	 * 获取资源目录中资源的数量
	 * 
	 * @param req
	 * @return
	 */
	public String getItemCount(OZHttpServletRequest req) {

		String cID = getParameter(req, "cID");

		JSONObject json = new JSONObject();

		try {

			// Throwing here, rather than returning early, sends an empty cID through the same
			// catch block. There the 1020312 exception is passed to getErrorCode with 1020309 as
			// the fallback argument.
			if (StringUtil.isEmpty(cID)) {
				throw new WebConsoleException(1020312,
						"empty value not allowed as an variable: cID");
			}

			IOZRepositoryCategory repositoryCategory = OZRepositoryAdapterFactory
					.getInstance().getOZRepository().getRepositoryCategory();

			int num = repositoryCategory.getItemCountInCategory(sID, cID);
			json.put("iCount", num);

			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e);

			int errCode = 0;
			Hashtable errhash = new Hashtable();

			errCode = getErrorCode(e, errhash, 1020309);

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
