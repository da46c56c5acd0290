/*
 * Serves the user-defined log settings over REST. GET reads the four keys in udlKeys from the UDL
 * manager's attribute list and returns them as JSON, and PUT saves new values for the same keys.
 * On read, "true" or "false" values become booleans and digit strings become ints.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oz.framework.log.OZLogManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.OZAttributeList;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Udl extends BaseRestfulService {
	private static final OZLog udlLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Udl");
	
	
	/**
	 * 1. GET UDL 구성 
	 * 2. PUT UDL 적용
	 */
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {	
		if (request.getMethod().equalsIgnoreCase("GET"))
			sendAsJson(response, getUDL(request));		
		else if (request.getMethod().equalsIgnoreCase("PUT"))
			sendAsJson(response, modifyUDL(request));
	}

	
	/**
	 * Two Active flags and two Class names; GET and PUT cover only these.
	 */
	private final static String[] udlKeys = { "OZ_USER_DEFINED_LOG.Active", "OZ_UDL_MONITOR.Active", "OZ_USER_DEFINED_LOG.Class", "OZ_UDL_MONITOR.Class" };


	/**
	 * UDL 구성
	 */
	public String getUDL(OZHttpServletRequest request){
		JSONObject result = new JSONObject();
		
		try {
			ResourceManager rm = ResourceManager.getInstance();
			OZAttributeList props = rm.getUDLManager().getAttributes();
			
			for (int i = 0; i < udlKeys.length; i++) {
				String key = udlKeys[i];
				
				String value = props.getValue(key);
				// "true" or "false" in any case become booleans, non-empty all-digit strings
				// become ints via StringUtil.toInt, and anything else is returned as text, so "1"
				// gives 1.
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
			udlLogger.error(e);
			
			try {
				int errorCode = getErrorCode(e, new Hashtable(), 1030301);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		
		return result.toString();
	}
	

	/**
	 * UDL 적용
	 */
	public String modifyUDL(OZHttpServletRequest request){
		JSONObject result = new JSONObject();
		
		String body = getBody(request);
		
		try {
			JSONObject json = new JSONObject(body);
			
			validParameterEx(json, udlKeys);
			
			// Every key is written, and a field missing from the body is written as an empty
			// string.
			Properties props = new Properties();
			for (int i = 0; i < udlKeys.length; i++) {
				String key = udlKeys[i];
				props.setProperty(key, json.optString(key, ""));
			}
			
			ResourceManager rm = ResourceManager.getInstance();
			// The config is saved first; if saveConfig throws, the loop below is skipped and the
			// attribute list keeps its old values.
			rm.getUDLManager().saveConfig(props);
			
			// Each saved pair is then put into the attribute list returned by getAttributes, the
			// same list GET reads from.
			OZAttributeList udl = ResourceManager.getInstance().getUDLManager().getAttributes();			
			Enumeration enumeration = props.propertyNames();
			String key = null;
			String value= null;
			while (enumeration.hasMoreElements()) {
				key = (String)enumeration.nextElement();
				value = props.getProperty(key);
				udl.put(key, value);
			}

			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");	
		} catch (Exception e) {
			udlLogger.error(e);
			
			try {
				int errorCode = getErrorCode(e, new Hashtable(), 1030302);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		
		return result.toString();
	}
}
