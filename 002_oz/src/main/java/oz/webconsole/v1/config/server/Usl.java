/*
 * Exposes the user security logic settings as a REST resource. GET reads three fixed keys from the
 * configuration held by the resource manager's USL manager and returns them as typed JSON. PUT
 * takes those keys from a JSON body, saves them through the same manager and then copies them into
 * its live configuration. Both paths answer with status, errorCode and message; on an exception
 * the status is 500 and getErrorCode supplies the code, with a separate default for each
 * operation.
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
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Usl extends BaseRestfulService {
    
	private final static OZLog uslLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Usl");
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {

		if(request.getMethod().equalsIgnoreCase("GET")){
            
            String json = getUSL(request);
            sendAsJson(response, json);
        } 
		else if(request.getMethod().equalsIgnoreCase("PUT")){
        	
        	String json = modifyUSL(request);
            sendAsJson(response, json);
		}
	}
    
	/**
	 * Keys handled by reading, by validating the PUT body and by writing, so a key added here is
	 * covered by all three.
	 */
	final static private String[] uslKeys = {"UseUserSecurityLogicVer30", "OZDefault_SERVER", "OZDefault_CLIENT"};
	
	@SuppressWarnings("unused")
	public String getUSL(OZHttpServletRequest request){
    	
		JSONObject result = new JSONObject();
		
        try {
        	
    		Properties configProperty = ResourceManager.getInstance().getUSLManager().getConfiguration();
    		
    		for(String k : uslKeys) {
    			// A missing key reads as the empty string, which ends in the last branch and is
    			// returned as "".
    			String v = configProperty.getProperty(k,"");
    			
    			// Values are typed for the JSON: "TRUE" or "false" in any case become booleans, an
    			// all-digit string such as "30" becomes the number 30, and anything else, such as
    			// "-1" or "3.0", stays a string.
    			if(v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")){
    				result.put(k,Boolean.parseBoolean(v));
    			} 
    			else if(v.length() > 0 && v.matches("^[0-9]*$")) {
    				result.put(k, StringUtil.toInt(v,0));
    			}
    			else {
            			result.put(k,v);
    			}
    		}
    		
    		result.put("status",	200);
            result.put("errorCode",	0);
            result.put("message",	"");
        } 
        catch (Exception e) {
        	
        	uslLogger.error(e);
        
            try {
                int	errorCode	= getErrorCode(e, new Hashtable(), 1030501);
                result.put("status",	500);
                result.put("errorCode",	errorCode);
                result.put("message",	e.getMessage());
            } catch (JSONException e1) {
            }
        }
        return result.toString();
    }
	
	@SuppressWarnings("unused")
	public String modifyUSL(OZHttpServletRequest request){
		
		JSONObject result = new JSONObject();
		
		String body = getBody(request);
		
		try {
			JSONObject data = new JSONObject(body);
			// This runs before anything is saved, so if it throws, neither the stored nor the live
			// configuration changes.
			validParameterEx(data, uslKeys);
			
			Properties updateProperty = new Properties();
			for(String k : uslKeys) {
				// A key absent from the body is stored as "", so each PUT writes all three keys
				// and replaces their earlier values.
				updateProperty.setProperty(k, data.optString(k, ""));
			}
			
			
			// The save comes before the live update, so if saving throws, the running settings
			// stay as they were.
			ResourceManager.getInstance().getUSLManager().saveProperty(updateProperty);
			
			Properties rmUslProperty = ResourceManager.getInstance().getUSLManager().getConfiguration();
			// Every key of updateProperty, which holds only uslKeys, is copied into the live
			// configuration; any other live key keeps its current value.
			Enumeration<String> keys = (Enumeration<String>) updateProperty.propertyNames();
			while(keys.hasMoreElements()) {
				String key = keys.nextElement();
				rmUslProperty.put(key,updateProperty.getProperty(key));
			}
			
			result.put("status",	200);
			result.put("errorCode",	0);
			result.put("message",	"");
		} 
		catch (Exception e) {
            
        	uslLogger.error(e);
        	
			try {
				int errorCode = getErrorCode(e, new Hashtable(), 1030502);
				result.put("status",	500);
				result.put("errorCode",	errorCode);
				result.put("message",	e.getMessage());
			} catch (JSONException e1) {
			}
		}
		return result.toString();
	}
}
