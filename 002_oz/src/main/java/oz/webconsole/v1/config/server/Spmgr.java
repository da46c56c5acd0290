/*
 * Serves the security policy settings over REST. GET reads each key in policyKeys from the
 * SecurityPolicy properties and returns them as one flat JSON object; PUT writes the same keys
 * back. Both paths call rm.getSecurityPolicyManagerEx() before SecurityPolicy.getInstance() and
 * ignore its result. Only keys in policyKeys are read or written, so a new policy setting must be
 * added there.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Spmgr extends BaseRestfulService {
	private static final OZLog spmgrLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Usl");
	
	
	/**
	 * 1. GET 보안 정책 구성 
	 * 2. PUT 보안 정책 적용
	 */
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {	
		if (request.getMethod().equalsIgnoreCase("GET"))
			sendAsJson(response, getPolicy(request));		
		else if (request.getMethod().equalsIgnoreCase("PUT"))
			sendAsJson(response, modifyPolicy(request));
	}
	
	
	/**
	 * Both directions use this list. A PUT writes every listed key, so a key left out of the
	 * request body is saved as an empty string.
	 */
	private final static String[] policyKeys = { "user.multilogin", "user.sessionTimeout", "client_message_secure_level", "show_browser_secure_level", "enable_service_repository", "allow_service_rd", "allow_service_qd", "allow_service_em", "allow_service_rm", "allow_service_rv", "allow_service_api", "allow_service_sh", "webservice_sessionKey", 
		"allow_exportbind_service", "exportbind_sessionkey", "alternative_fonts_path", "guest_account_sessionkey", "guest_account_session_allow_ip", "svgviewerbind_sessionkey", "svgviewerbind_encryptToken", "odiparam_usersecurity.Active", "odiparam_usersecurity.Class", "odiparam_usersecurity.InitParam",
		"datafield_usersecurity.Active", "datafield_usersecurity.Class", "datafield_usersecurity.InitParam", "repository_access_allow_ip", "access_setting.Active", "access_setting.Type", "access_setting.IDs", "referer_whitelist", "viewerConcurrentCount" };


	/**
	 * 보안 정책 구성
	 */
	public String getPolicy(OZHttpServletRequest request){
		JSONObject result = new JSONObject();
		
		try {
			ResourceManager rm = ResourceManager.getInstance();
			rm.getSecurityPolicyManagerEx();		
			SortProperties props = SecurityPolicy.getInstance().getProperties();
			
			for (int i = 0; i < policyKeys.length; i++) {
				String key = policyKeys[i];
				
				String value = props.getProperty(key, "");
				// Values are typed: "true" or "false" in any case become booleans, and non-empty
				// all-digit strings go through StringUtil.toInt with 0 as the default. So "30"
				// gives 30 and "" stays an empty string.
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
					result.put(key, value.equalsIgnoreCase("true"));
				} else {
					// 숫자데이터를 숫자형으로 변환시켜 준다.
					if (value.length() > 0 && value.matches("^[0-9]*$")) {
						result.put(key, StringUtil.toInt(value, 0));
					} else {
						result.put(key, value);
					}
				}
			}
			
			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
		} catch (Exception e) {
			spmgrLogger.error(e);
			
			try {
				int errorCode = getErrorCode(e, new Hashtable(), 1030601);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		
		return result.toString();
	}
	

	/**
	 * 보안 정책 적용
	 */
	public String modifyPolicy(OZHttpServletRequest request){
		JSONObject result = new JSONObject();
		
		String body = getBody(request);
		
		try {
			JSONObject json = new JSONObject(body);
			
			// The body is checked against the full key list before any property is built.
			validParameterEx(json, policyKeys);
			
			SortProperties props = new SortProperties();
			for (int i = 0; i < policyKeys.length; i++) {
				String key = policyKeys[i];
				props.setProperty(key, json.optString(key, ""));
			}
			
			// Repository Access Control 설정이 FALSE 일때 type 과 ids 값은 적용하지 않는다.
			String active = props.getProperty("access_setting.Active", "false");
			// The check ignores case, and only the text false removes Type and IDs; an empty
			// Active value, which a request without that field produces, keeps them.
			if (active.equalsIgnoreCase("FALSE")) {
				props.remove("access_setting.Type");
				props.remove("access_setting.IDs");
			}
			
			ResourceManager rm = ResourceManager.getInstance();
			rm.getSecurityPolicyManagerEx();		
			// Saved only after the whole property set is built and filtered, so a JSON or
			// validation failure above saves nothing.
			SecurityPolicy.getInstance().saveProperties(props);

			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");	
		} catch (Exception e) {
			spmgrLogger.error(e);
			
			try {
				Hashtable overviewTable = new Hashtable();
				
				// getErrorCode receives these message-to-code pairs, with 1030602 as the default.
				overviewTable.put("Encryption key file does not exist", 1030603);
				overviewTable.put("Encryption key length is incorrect", 1030604);
				
				int errorCode = getErrorCode(e, overviewTable, 1030602);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		
		return result.toString();
	}
}
