/*
 * Reads and writes the HTML5 viewer settings for the web console as JSON, limited to the four keys
 * in settingKeys. getSettings types the console copy of the properties from PropertiesManager, and
 * saveSettings builds a new property set from posted JSON and hands it to ViewerFacade. Both
 * report status 200, an empty message and errorCode 0 on success, or status 500, the exception
 * message and a fixed code on failure.
 */
package oz.scheduler.webconfig;

import com.ralreto.log4oz.OZLog;

import java.util.Arrays;
import java.util.Iterator;

import oz.framework.log.OZLogManager;
import oz.scheduler.cleanup2.ViewerFacade;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class Html5ViewerHandler extends BaseConfigHandler{
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Html5");
	/**
	 * Both methods walk this same list, so a key added here is read and saved with no other
	 * change.
	 */
	private static final String[] settingKeys = {"RepositoryFileRootPath", "ServerURL", "DeleteFileTime", "DeleteFileImmediately"};
	
	public JSONObject getSettings(){
		JSONObject result = new JSONObject();
		
		try {
			SortProperties config = PropertiesManager.getHtml5SVGViewerPropertiesWebconsole();
			String value = null;
			
			Iterator<String> iter = Arrays.asList(settingKeys).iterator();
			while(iter.hasNext()){
				String key = iter.next();
				value = config.getProperty(key, "");
				
				// Values are typed for the client: TRUE or false become booleans, a non-empty
				// digits-only text such as 30 becomes an int, and anything else, including a
				// missing value, stays a string.
				if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")){
					result.put(key, value.equalsIgnoreCase("true")?true:false);
				}else if(value.length() > 0 && value.matches("^[0-9]*$")){
					result.put(key, StringUtil.parseInt(value, 0));
				}else{
					result.put(key, value);
				}
			}
			
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
			try{
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", 1040401);
			} catch (JSONException je) {}
		}
		
		return result;
	}
	
	public JSONObject saveSettings(String data){
		JSONObject result = new JSONObject();
		
		try{
			JSONObject obj = new JSONObject(data);
			String key = null;
			// A fresh set is built instead of loading the current one, so only these four keys are
			// passed on, and a key absent from the posted JSON is saved as an empty string.
			SortProperties config = new SortProperties();
			Iterator<String> iter = Arrays.asList(settingKeys).iterator();
			
			while(iter.hasNext()){
				key = iter.next();
				
				config.setProperty(key, obj.optString(key, ""));
			}
		
			ViewerFacade.getInstance().saveConfiguration(config);
			
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
			try{
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", 1040402);
			} catch (JSONException je) {}
		}
		
		return result;
	}
}
