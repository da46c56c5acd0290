/*
 * Moves one or more repository categories under a target category in response to a PUT with a JSON
 * body. transferCategory parses the body and requires target_cID and a req array whose elements
 * carry cID. It handles each element on its own, recording id, isResult, errorCode and errorMsg in
 * a result array at the same index. The overall reply is status 200 whenever the loop finishes,
 * even if some moves fail. Errors outside the per-element handling, such as bad JSON or an empty
 * target, produce status 500 via getErrorCode, with 1020304 as the fallback argument.
 */
package oz.webconsole.v1.repository.category;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryCategory;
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
 * 根据资源目录ID转移资源目录
 * 
 * 请求地址： http://ip:port/WebConsole/middle/v1/repository/category/transfer 
 * 请求参数： (target_cID, [{cID}]) 
 * 数据格式： JSON
 * put request: body(JSON)
 * 
 * 请求参数：'target_cID' : 'OD90EFH31269T6OX40NI0AKLOELGGDZV',//要转移到的目录ID 
 * 		     'req' : [ 
 * 				{'cID':'MEK3E6ISH7VEWQ2SCKK18VY8ZT6QPN1P'}, //要移动的目录ID
 * 				{'cID':'RHCHG55QC8JDYKJ0DV87K77TJ95MGFIO'} //要移动的目录ID
 * 	         ]
 * 
 * 返回值(接口调用成功)：
 * {
 * 		'result': [ 
 * 			{ 
 * 				'id': 'MEK3E6ISH7VEWQ2SCKK18VY8ZT6QPN1P', //要移动的目录ID 
 * 				'isResult': true, //操作是否成功
 * 				'errorCode': 200, 
 * 				'errorMsg': ''//错误消息 
 * 			}, 
 * 			{ 
 * 				'id': 'RHCHG55QC8JDYKJ0DV87K77TJ95MGFIO', //要移动的目录ID
 * 				'isResult': true,//操作是否成功
 * 				'errorCode': 200, 
 * 				'errorMsg': '' //错误消息 
 * 			} 
 * 	], 
 * 		'status': 200, 
 * 		'message': '', 
 * 		'errorCode': 0 
 * } 
 * 
 * 返回值(接口调用失败)：
 * {
 *      'status': 500,
 *      'message': '', 
 *      'errorCode': 1 
 * }
 */
public class Transfer extends BaseRestfulService {

	/**
	 * default log
	 */
	private final static OZLog log = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Transfer");

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {

		if (req.getMethod().equals("PUT")) {

			sendAsJson(resp, transferCategory(req));
		}
	}

	/**
	 * 迁移资源目录
	 * 
	 * @param req
	 * @return
	 */
	public String transferCategory(OZHttpServletRequest req) {

		// The caller's address is captured before the body is read and is passed to each
		// transferCategory call.
		String clientIP = req.getRemoteAddr();
		
		String body = getBody(req);

		JSONObject json = new JSONObject();
		try {

			JSONObject requestBody = new JSONObject(body);

			validParameterEx(requestBody, new String[] { "target_cID" });

			String cID = requestBody.getString("target_cID");

			if (StringUtil.isEmpty(cID)) {
				throw new WebConsoleException(1020312,
						"empty value not allowed as an variable: target_cID");
			}

			IOZRepositoryCategory repositoryCategory = OZRepositoryAdapterFactory
					.getInstance().getOZRepository()
					.getRepositoryCategory();

			JSONArray array = requestBody.getJSONArray("req");
			validParameter(array, new String[] { "cID" });

			String[] cIDs = new String[array.length()];

			JSONArray resultjson = new JSONArray();
			for (int i = 0; i < array.length(); i++) {
				cIDs[i] = array.getJSONObject(i).getString("cID");

				JSONObject jsonresult = new JSONObject();

				// An empty cID skips the repository entirely. It is reported with isResult false
				// and code 2010001, and continue jumps past the try/finally below.
				if (StringUtil.isEmpty(cIDs[i])) {

					jsonresult.put("id", cIDs[i]);
					jsonresult.put("isResult", false);
					jsonresult.put("errorCode", 2010001);
					jsonresult.put("errorMsg",
							"empty value not allowed as an variable: cID");
					resultjson.put(i, jsonresult);
					continue;
				}

				boolean result = false;
				String errorMsg = "";
				int errCode = 200;
				// A category whose parent is already the target counts as success without calling
				// transferCategory. Otherwise the boolean returned by transferCategory becomes
				// isResult.
				try {
					// 搬到同一个目录下面 'SUCCESS'
					if (repositoryCategory.getCategoryInfo(sID, cIDs[i])
							.getParentCategoryID().equals(cID)) {
						result = true;
					} else {
						result = ((OZRepositoryCategory)repositoryCategory).transferCategory(sID, cIDs[i],
								cID,clientIP);
				}

				} catch (Exception e) {
					// Repository errors are mapped by substrings of their message, checked in
					// order: "WRITE permission" gives 1010419, a duplicate name gives 1020315, and
					// "name is not exists" gives 1020311. Any other exception keeps 1020304.
					// Example: an OZRepositoryException whose message contains "Same category
					// name" yields 1020315.
					errCode = 1020304;
					if (e instanceof OZRepositoryException) {
						if (e.getMessage().indexOf("WRITE permission") > -1) {

							errCode = 1010419;
						} else if (e.getMessage().indexOf("Same category name") > -1
								|| e.getMessage().indexOf("name is exists") > -1) {
							errCode = 1020315;
						} else if (e.getMessage().indexOf("name is not exists") > -1) {
							errCode = 1020311;
						}
					}
					errorMsg = e.getMessage();
				} finally {
					jsonresult.put("id", cIDs[i]);
					jsonresult.put("isResult", result);
					jsonresult.put("errorCode", errCode);
					jsonresult.put("errorMsg", errorMsg);

					resultjson.put(i, jsonresult);

				}

			}

			json.put("result", resultjson);
			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e);

			int errCode = 0;
			Hashtable errhash = new Hashtable();

			errCode = getErrorCode(e, errhash, 1020304);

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
