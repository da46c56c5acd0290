/*
 * Reports on GET which OZ Server services are switched on. It reads four keys from the web service
 * manager's configuration and types each value as boolean, integer or string. The reply also
 * carries status 200, errorCode 0 and an empty message, or status 500 with a code derived from the
 * exception.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Ozservice extends BaseRestfulService {

	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Ozservice");

	public Ozservice() {

	}

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if (req.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(resp, getOZService(req));
		}

	}

	/**
	 * call routes only GET, so these keys are read-only through this service.
	 */
	private static final String serviceKeys[] = { "enable_ozserver", "enable_webservice", "dataservice_defaulttype",
			"enable_webconsole" };

	/**
	 * GET으로 OZ Server 서비스 목록을 구성합니다.
	 */
	public String getOZService(OZHttpServletRequest req) {
		JSONObject o = new JSONObject();
		try {
			ResourceManager rm = ResourceManager.getInstance();
			SortProperties pro = rm.getWebServiceManager().getConfiguration();
			for (String key : serviceKeys) {
				String value = pro.getProperty(key, "");
				// For example "TRUE" becomes true, "2" becomes 2, and an absent key is sent as "".
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
					o.put(key, value.equalsIgnoreCase("true") ? true : false);
				} else {
					if (value.length() > 0 && value.matches("^[0-9]*$")) {
						o.put(key, StringUtil.parseInt(value, 0));
					} else {
						o.put(key, value);
					}
				}
			}
			o.put("status", 200);
			o.put("errorCode", 0);
			o.put("message", "");
		} catch (Exception ex) {
			log.error(ex);
			try {

				Hashtable<String, Integer> errorMessage = new Hashtable<String, Integer>();

				// 1031401 is the default code for a failed read.
				int errorCode = getErrorCode(ex, errorMessage, 1031401);
				o.put("status", 500);
				o.put("errorCode", errorCode);
				o.put("message", ex.getMessage());

			} catch (JSONException e) {
			}
		}
		return o.toString();
	}

}
