/*
 * Answers GET with a fixed vendor template that does not depend on the request: one vendor entry
 * with a vendor name and empty host, service_path, app_user and app_secret fields, wrapped in the
 * usual status, errorCode and message response.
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

public class Restapiverdor extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Restapiverdor");
		
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		if(req.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(res, getVendor(req));
		} 
	}

	public String getVendor(OZHttpServletRequest req) {
		JSONObject obj = new JSONObject();
		try {
			JSONArray result = new JSONArray();
			JSONArray kpiResult = new JSONArray();
			// Each field is its own single-key object inside an inner array, and that inner array
			// is the only element of result, so clients read field i as result[0][i].
			kpiResult.put(new JSONObject().put("vendorName", "SAP"));
			kpiResult.put(new JSONObject().put("host", ""));
			kpiResult.put(new JSONObject().put("service_path", ""));
			kpiResult.put(new JSONObject().put("app_user", ""));
			kpiResult.put(new JSONObject().put("app_secret", ""));
			result.put(kpiResult);
			obj.put("result", result);

			obj.put("status", 200);
			obj.put("errorCode", 0);
			obj.put("message", "");
		} catch(Exception e) {
			log.error(e);
			try {
				int errorCode = getErrorCode(e, new Hashtable(), 1031905);
				obj.put("status", 500);
				obj.put("errorCode", errorCode);
				obj.put("message", e.getMessage());
			} catch (JSONException e1) {}
		}		
		return obj.toString();
	}
}
