/*
 * Gives the HTML5 monitor the same GET/PUT shape as the plain monitor service, backed by the
 * MonitorHTML5Manager singleton and with MONITOR.point in place of a time pattern. GET reads the
 * stored original properties, types each value, and for MONITOR.point also emits one boolean per
 * checkpoint name REQ, EXE and END. PUT stores the body's values plus a LogPropertyType of
 * "LibraryFile" or "OZ", then calls configure so the manager applies them. Every reply is a JSON
 * object with status, errorCode and message.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;
import java.util.Properties;

import oz.framework.html5manager.monitor.MonitorHTML5Manager;
import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class MonitorHtml5 extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".MonitorHTML5");

	public MonitorHtml5() {
	}

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if (req.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(resp, getMonitor(req));
		} else if (req.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(resp, modifyMonitor(req));
		}

	}

	private static final String monitorKeys[] = { "MONITOR.Active", "MONITOR.File", "MONITOR.Append",
			"MONITOR.MaxBackupIndex", "MONITOR.MaxFileSize", "MONITOR.ImmediateFlush", "MONITOR.point" };

	/**
	 * Checkpoint names, matched as substrings of the MONITOR.point value.
	 */
	private static final String pointStates[] = { "REQ", "EXE", "END" };

	private static String logTypeKey = "LogPropertyType";

	public String getMonitor(OZHttpServletRequest req) {
		JSONObject o = new JSONObject();
		try {

			// Read through getOriginalProperties; PUT writes back through saveProperties on the
			// same manager.
			SortProperties pro = MonitorHTML5Manager.getInstance().getOriginalProperties();
			for (String key : monitorKeys) {
				String value = pro.getProperty(key, "");
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
					o.put(key, value.equalsIgnoreCase("true") ? true : false);
				} else {
					if (value.length() > 0 && value.matches("^[0-9]*$")) {
						o.put(key, StringUtil.parseInt(value, 0));
					} else {
						// Reached only when MONITOR.point is neither a boolean nor all digits. For
						// example "REQ,END" gives REQ true, EXE false and END true, and the raw
						// string is also kept. An empty value sets all three flags false, while
						// "true" or a digit string skips this block, so no flags are sent at all.
						if (key.equalsIgnoreCase("MONITOR.point")) {
							// 각 지점(REQ/EXE/END)의 포함 여부를 개별 플래그로 표시
							for (String pointState : pointStates) {
								if (value.indexOf(pointState) > -1) {
									o.put(pointState, true);
								} else {
									o.put(pointState, false);
								}
							}
							o.put(key, value);
						} else {
							o.put(key, value);
						}
					}
				}
    		}
			
			
			String value = pro.getProperty(logTypeKey);
			// Only the exact text "LibraryFile" maps to 1; missing or any other text maps to 0.
			if(value!= null && value.equals("LibraryFile")){
				o.put(logTypeKey,1);
			} else {
				o.put(logTypeKey,0);
			}
			
			o.put("status", 200);
			o.put("errorCode", 0);
			o.put("message", "");
		} catch (Exception ex) {
			log.error(ex);
			try {
				Hashtable<String, Integer> errorMessage = new Hashtable<String, Integer>();
				int errorCode = getErrorCode(ex, errorMessage, 1031201);
				o.put("status", 500);
				o.put("errorCode", errorCode);
				o.put("message", ex.getMessage());

			} catch (JSONException e) {
			}
		}
		return o.toString();
	}

	public String modifyMonitor(OZHttpServletRequest req) {
		JSONObject result = new JSONObject();
		String body = getBody(req);
		try {
			JSONObject jso = new JSONObject(body);
			// Only the combined MONITOR.point string is saved; the REQ/EXE/END flags from GET are
			// not read back, so the client must send the string itself.
			validParameterEx(jso, monitorKeys);

			Properties pro = new Properties();
			for (String key : monitorKeys) {
				pro.setProperty(key, jso.optString(key, ""));
			}
			// "1" stores "LibraryFile"; any other value, or an absent key, stores "OZ".
			String type = jso.optString(logTypeKey,"0");
			if(type!= null && type.equals("1")){
				pro.put(logTypeKey, "LibraryFile");
			} else {
				pro.put(logTypeKey, "OZ");
			}
			MonitorHTML5Manager.getInstance().saveProperties(pro);
			// Called after saving so the manager applies the values just written.
			MonitorHTML5Manager.getInstance().configure();

			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
		} catch (Exception ex) {

			log.error(ex);
			try {
				Hashtable<String, Integer> errorMessage = new Hashtable<String, Integer>();
				// 1031202 is the default code for a failed update.
				int errorCode = getErrorCode(ex, errorMessage, 1031202);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", ex.getMessage());

			} catch (JSONException e) {
			}

		}
		return result.toString();
	}
}
