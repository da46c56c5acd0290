/*
 * Answers GET with a fixed vendor list holding one MongoDB entry with empty url, dbName and props
 * fields, wrapped in the usual status/errorCode/message JSON. call writes nothing for other
 * methods.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Nosqlverdor extends BaseRestfulService {

	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".NoSQLVendor");

	public Nosqlverdor() {

	}

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if (req.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(resp, getVendor(req));
		}
	}

	/**
	 * GET 방식의 요청으로 NoSQL 벤더 목록을 구성합니다.
	 */
	public String getVendor(OZHttpServletRequest req) {
		JSONObject o = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			// Each field is its own one-key object, so result looks like
			// [[{"vendorName":"MongoDB"},{"url":""},{"dbName":""},{"props":""}]].
			JSONArray sub = new JSONArray();
			sub.put(new JSONObject().put("vendorName", "MongoDB"));
			sub.put(new JSONObject().put("url", ""));
			sub.put(new JSONObject().put("dbName", ""));
			sub.put(new JSONObject().put("props", ""));
			array.put(sub);
			o.put("result", array);
			o.put("status", 200);
			o.put("errorCode", 0);
			o.put("message", "");
		} catch (Exception ex) {
			log.error(ex);
			try {
				// Any exception while building the list is reported as status 500, with 1031605 as
				// the default code.
				Hashtable<String, Integer> errorMessage = new Hashtable<String, Integer>();
				int errorCode = getErrorCode(ex, errorMessage, 1031605);

				o.put("status", 500);
				o.put("errorCode", errorCode);
				o.put("message", ex.getMessage());

			} catch (JSONException e) {
			}
		}
		return o.toString();
	}
}
