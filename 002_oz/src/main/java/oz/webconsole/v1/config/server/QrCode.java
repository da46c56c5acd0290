/*
 * Exposes the QR code settings held by the QRCodeManager from ResourceManager. GET returns every
 * key typed as boolean, number or string. PUT checks the body for the fields of the chosen mode,
 * blanks those the other mode uses, then hands the full key set to the manager and saves it.
 * Replies use the shared status/errorCode/message JSON, with 500 and a getErrorCode code on
 * failure.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.qrcode.QRCodeManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class QrCode extends BaseRestfulService {

	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".QrCode");

	public QrCode() {
	}



	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if (req.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(resp, getConfig(req));
		} else if (req.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(resp, modify(req));
		}

	}

	/**
	 * Every key read and written; the two lists below are the subsets validation requires for key
	 * mode and URL mode.
	 */
	private static final String[] allKeys = { "USE_QRCODE", "ORIGINAL_FILE_PATH", "COMPANY_ID", "SIGN_PRIVATE_KEY", "PRIVATE_KEY", "PUBLIC_KEY", "COMPANY_NAME", "SERVER_URL", "QRCODE_TYPE" };
	private static final String[] keyModeKeys = { "USE_QRCODE", "ORIGINAL_FILE_PATH", "COMPANY_ID", "SIGN_PRIVATE_KEY", "PRIVATE_KEY", "PUBLIC_KEY", "QRCODE_TYPE" };
	private static final String[] urlModeKeys = { "USE_QRCODE", "ORIGINAL_FILE_PATH", "COMPANY_ID", "SERVER_URL", "QRCODE_TYPE" };

	/**
	 * GET으로 QR 코드 설정 정보를 가져 옵니다.
	 */
	public String getConfig(OZHttpServletRequest req) {
		JSONObject o = new JSONObject();
		try {
			SortProperties pro = ResourceManager.getInstance().getQRcodeManager().toProperties();
			for (String key : allKeys) {
				String value = pro.getProperty(key, "");
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
					o.put(key, value.equalsIgnoreCase("true") ? true : false);
				} else {
					// For example a QRCODE_TYPE of "0" is sent as the number 0 and "true" as a
					// boolean.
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

				int errorCode = getErrorCode(ex, errorMessage, 1031701);
				o.put("status", 500);
				o.put("errorCode", errorCode);
				o.put("message", ex.getMessage());

			} catch (JSONException e) {
			}
		}
		return o.toString();
	}

	/**
	 * PUT으로 QRCode 설정을 저장합니다.
	 */
	public String modify(OZHttpServletRequest req) {
		JSONObject result = new JSONObject();
		String body = getBody(req);
		try {
			JSONObject jso = new JSONObject(body);
			// Checking and blanking run only when USE_QRCODE is true; otherwise the body's values
			// are stored as sent. A missing QRCODE_TYPE defaults to 1 and so takes the URL branch.
			if (jso.optBoolean("USE_QRCODE", false)) {
				// 유형 0은 키 방식, 그 외는 URL 방식이며 사용하지 않는 항목은 비웁니다.
				if (jso.optInt("QRCODE_TYPE", 1) == 0) {
					validParameterEx(jso, keyModeKeys);
					jso.put("COMPANY_NAME", "");
					jso.put("SERVER_URL", "");
				} else {
					// Any type other than 0 lands here; COMPANY_NAME is neither required nor
					// cleared in this mode.
					validParameterEx(jso, urlModeKeys);
					jso.put("COMPANY_ID", "");
					jso.put("SIGN_PRIVATE_KEY", "");
					jso.put("PRIVATE_KEY", "");
					jso.put("PUBLIC_KEY", "");
				}
			}
			

			QRCodeManager mgr = ResourceManager.getInstance().getQRcodeManager();
			// A fresh set with all nine keys, so a key absent from the body is handed over as an
			// empty string.
			SortProperties pro = new SortProperties();
			for (String key : allKeys) {
				pro.setProperty(key, jso.optString(key, ""));
			}
			// saveProperties takes no argument, so the new values have to reach the manager
			// through updateConfig first.
			mgr.updateConfig(pro);
			mgr.saveProperties();
			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
		} catch (Exception ex) {

			log.error(ex);
			try {
				Hashtable<String, Integer> errorMessage = new Hashtable<String, Integer>();
				// 1031702 is the default code for a failed save.
				int errorCode = getErrorCode(ex, errorMessage, 1031702);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", ex.getMessage());

			} catch (JSONException e) {
			}

		}
		return result.toString();
	}
}
