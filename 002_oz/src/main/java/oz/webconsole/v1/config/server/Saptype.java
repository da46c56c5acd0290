/*
 * Serves a read-only endpoint that describes each SAP vendor type the client manager knows, with
 * its property names and starting values. For GET it fetches the manager's property table, sorts
 * the type names, and builds one JSON array per type. Each array's first element names the type,
 * and each other element holds one property with a default from getDefaultValue, or false for
 * three flag properties. Errors become a status 500 reply.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.framework.sap.OZSAPClientManager;
import oz.framework.sap.SAPClientManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;

public class Saptype extends BaseRestfulService {
	private static final OZLog saptypeLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Saptype");
	
	
	/**
	 * 1. GET SAP vendor type 구성 
	 */
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {	
		// Only GET is answered; this handler sends nothing for other methods.
		if (request.getMethod().equalsIgnoreCase("GET"))
			sendAsJson(response, getVendor(request));		
	}
	

	/**
	 * SAP vendor type 구성
	 */
	public String getVendor(OZHttpServletRequest request){
		JSONObject result = new JSONObject();
		
		try {
			JSONArray vendorlist = new JSONArray();

			ResourceManager rm = ResourceManager.getInstance();
			if (rm.getSAPClientManager() == null)
				throw new WebConsoleException(1031006, "Could not initialize class com.sap.mw.jco.JCO");
			SAPClientManager sapmgr = rm.getSAPClientManager();
			if( !(sapmgr instanceof OZSAPClientManager) ){
				throw new WebConsoleException(1031007, "OZSAP library needs to be updated");
			}
		
			Hashtable vendorTypeList = ((OZSAPClientManager)sapmgr).getPropertyListEx();
		
			//--------------------------------
			//
			// Vnedor Type 정보 획득
			//
			Vector temp = new Vector(vendorTypeList.keySet());
			// Sorted so the reply lists types in a stable order, for example "TYPE1" before
			// "TYPE2", instead of hash table order.
			Collections.sort(temp);

			Enumeration enumeration = temp.elements();
			String vendorType = null;
			String [] keyNames = null;
			JSONArray vendoritem = null;
			
			while (enumeration.hasMoreElements()) {
				vendorType = (String)enumeration.nextElement();
				vendoritem = new JSONArray();
    			// The type name comes first in each array, so a reader takes element 0 as the
    			// header and the rest as properties.
    			vendoritem.put(new JSONObject().put("vendorName", vendorType));
				
    			keyNames = (String [])vendorTypeList.get(vendorType);
    			for (int i = 0; i < keyNames.length; i++) {
    				String key = keyNames[i];
    				// These three flags default to the boolean false rather than to a string.
    				if (key.equalsIgnoreCase("istrace") || key.equalsIgnoreCase("doConnectionCheck") || key.equalsIgnoreCase("encrypted")) {
    					vendoritem.put(new JSONObject().put(key, false));
    				} else {
    	    			String value = getDefaultValue(key);
    					vendoritem.put(new JSONObject().put(key, value));
    				}
    			}
    			
				vendorlist.put(vendoritem);
			}

			result.put("result", vendorlist);
			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
		} catch (Exception e) {
			saptypeLogger.error(e);
			
			try {
				int errorCode = getErrorCode(e, new Hashtable(), 1031005);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		
		return result.toString();
	}
	
	
	/**
	 * 설정 값 기본 값 가져오기.
	 */
	private String getDefaultValue(String key) {
		String value = "";
		
		// Matching ignores case and defaults stay strings: "timeout" gives "600000", and any
		// unlisted key gets "".
		if (key.equalsIgnoreCase("maxcnt")) {
			value = "0";
		} else if (key.equalsIgnoreCase("timeout")) {
			value = "600000";
		} else if (key.equalsIgnoreCase("timeoutcheckperiod")) {
			value = "10000";
		}
		
		return value;
	}
}
