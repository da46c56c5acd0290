/*
 * Reads and writes the health-check settings held by the SVGViewerManager. GET returns them
 * through getChecker, PUT replaces them through modifyChecker, and other HTTP methods get no
 * response from this class. Both sides work from the same four keys in healthConfigKeys, so a key
 * added there becomes both readable and writable. Each handler returns a JSON string with status,
 * errorCode and message fields, switching to status 500 and a code from getErrorCode when anything
 * throws.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Html5checker extends BaseRestfulService {
	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Html5checker");
	
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if(req.getMethod().equalsIgnoreCase("GET")){
			sendAsJson(resp, getChecker(req));
			return;
		}else if(req.getMethod().equalsIgnoreCase("PUT")){
			sendAsJson(resp, modifyChecker(req));
			return;
		}
	}
	
	
	/**
	 * Shared key list: getChecker reads exactly these attributes, and modifyChecker passes these
	 * to validParameterEx and writes exactly these.
	 */
	private final static String[] healthConfigKeys = new String[] {
			"healthcheck.active",
			"healthcheck.interval",
			"healthcheck.retry",
			"healthcheck.timeout"};
	public String getChecker(OZHttpServletRequest httpQuery) {
	        
	        JSONObject result = new JSONObject();

	        try {        	
	                
	        	OZAttributeList oal = ResourceManager.getInstance().getSVGViewerManager().getHealthConfig();
	        	
	        	for(String name : healthConfigKeys) {
	        		// Values are typed by content: "true" or "false" in any case becomes a
	        		// boolean, and a non-empty all-digit string becomes an int via
	        		// StringUtil.toInt. Anything else stays a string, so "30" gives 30 but "-1" or
	        		// "1.5" stay strings.
	        		String value = getAttr(oal, name, "");
	        		
	        		if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
	        			result.put(name, value.equalsIgnoreCase("true"));
	        		}else if (value.length() > 0 && value.matches("^[0-9]*$")) {
	        			result.put(name, StringUtil.toInt(value, 0));
					}else {
						result.put(name, value);
					}
	        	}
				
	        	// healthcheck.weighted is not in healthConfigKeys, so the loop above never sets it
	        	// and the response carries it as false.
	        	if(result.optString("healthcheck.weighted").length() == 0) {
					result.put("healthcheck.weighted", false);
				}
	        	
	        	result.put("status", 200);
        		result.put("errorCode", 0);
        		result.put("message", "");
                
	        } catch (Exception e) {
	                logger.error(e);
	                try {
                		int code = getErrorCode(e, new Hashtable<String,Integer>(), 1030807);
		                result.put("status", 500);
		        		result.put("errorCode", code);
		        		result.put("message", e.getMessage());   
	                } catch (JSONException e1) {
	                    //ignore
	                }
	        }

	        return result.toString();
	}
	
	public String modifyChecker(OZHttpServletRequest req) {
		JSONObject result = new JSONObject();
		String params = getBody(req);
		
		try {
			JSONObject js = new JSONObject(params);
			
			// Runs before any property is built, so an exception from it skips the save entirely.
			validParameterEx(js, healthConfigKeys);
			
			SortProperties sortProperties = new SortProperties();
			
			for(String name : healthConfigKeys) {
				// Every key is written as a string, so booleans and numbers sent in the JSON body
				// are saved in text form, and a key absent from the body is saved as an empty
				// string.
				sortProperties.setProperty(name, js.optString(name,""));
			}
			
			ResourceManager.getInstance().getSVGViewerManager().saveHealthConfig(sortProperties);
			
			result.put("status", 200);
	        result.put("errorCode", 0);
	        result.put("message", "");
		}catch (Exception e) {
            logger.error(e);
            try {
            	int code = getErrorCode(e, new Hashtable<String,Integer>(), 1030808);
                result.put("status", 500);
	        	result.put("errorCode", code);
	        	result.put("message", e.getMessage());  
            } catch (JSONException e1) {
                //ignore
            }
        }
		
		return result.toString();
	}
}
