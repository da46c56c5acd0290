/*
 * Reads and updates the web console's display settings over REST. GET returns three fixed keys,
 * plus AccessControl, from the console manager's properties. PUT builds a SortProperties holding
 * every key in consoleKeys, passes it to that manager's update and then calls save. Both paths
 * answer with status, errorCode and message; on an exception the status is 500 and the default
 * code depends on the operation.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.webconsole.WebConsoleConfig;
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

public class Webconsole extends BaseRestfulService {
    
	private final static OZLog webconsoleLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Webconsole");
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {

		if(request.getMethod().equalsIgnoreCase("GET")){
            
            String json = getConsoleConfig(request);
            sendAsJson(response, json);
        } 
		else if(request.getMethod().equalsIgnoreCase("PUT")){
        	
        	String json = modifyConsoleConfig(request);
            sendAsJson(response, json);
		}
	}
    
	public String getConsoleConfig(OZHttpServletRequest request){
    	
		JSONObject result = new JSONObject();
		
        try {
        	
        	SortProperties consoleProperties = ResourceManager.getInstance().getConsoleManager().getProperties();
        	
    		for(String key : consoleKeys) {
    			
    			String v = consoleProperties.getProperty(key);
    			
    			// A missing or empty value becomes "", so the numeric check below never sees null.
    			if(StringUtil.isEmpty(v)){
    				v = "";
    			}
    			// All-digit values such as "12" are sent as numbers; anything else, including ""
    			// and patterns like "yyyy-MM-dd", stays a string. Unlike the USL read, there is no
    			// boolean case.
    			if(v.length() > 0 && v.matches("^[0-9]*$")) {
    				result.put(key, StringUtil.toInt(v,0));
    			}
    			else {
    				result.put(key,v);
    			}
    		}
    		
    		// AccessControl is returned as stored, without numeric conversion, and it is not among
    		// the keys a PUT writes.
    		result.put("AccessControl", consoleProperties.getProperty("AccessControl"));
    		
    		result.put("status",	200);
            result.put("errorCode",	0);
            result.put("message",	"");
        } 
        catch (Exception e) {
        	
        	webconsoleLogger.error(e);
        
            try {
                int	errorCode	= getErrorCode(e, new Hashtable(), 1031501);
                result.put("status",	500);
                result.put("errorCode",	errorCode);
                result.put("message",	e.getMessage());
            } catch (JSONException e1) {
            }
        }
        return result.toString();
    }
	
	/**
	 * Keys shared by GET, by validation of the PUT body and by the PUT update.
	 */
	final static private String[] consoleKeys = {"ServerAlias","ServerAliasFontColor","DateFormat"};

	public String modifyConsoleConfig(OZHttpServletRequest request){
		
		JSONObject result = new JSONObject();
		
		String body = getBody(request);
		
		try {
			JSONObject data = new JSONObject(body);
			validParameterEx(data, consoleKeys);
			
			WebConsoleConfig console = ResourceManager.getInstance().getConsoleManager();
			
			SortProperties sortProperty = new SortProperties();
    		for(String key : consoleKeys) {
    			
    			// An absent key is sent as "", so each PUT supplies all three keys to update.
    			String v = data.optString(key,"");
    			sortProperty.setProperty(key, v);
    		}
			
			// update runs before save; an exception from either one reaches the catch below and is
			// reported as 500.
			console.update(sortProperty);
			console.save();
			
			result.put("status",	200);
			result.put("errorCode",	0);
			result.put("message",	"");
		} 
		catch (Exception e) {
        	
			webconsoleLogger.error(e);
			
			try {
				int errorCode = getErrorCode(e, new Hashtable(), 1031502);
				result.put("status",	500);
				result.put("errorCode",	errorCode);
				result.put("message",	e.getMessage());
			} catch (JSONException e1) {
			}
		}
		return result.toString();
	}
}
