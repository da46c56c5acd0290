/*
 * Reads and writes the monitor logging keys, which live in the same log configuration that
 * LogSettingsHandler edits. getMonitorSettings types each monitor key for the client and splits
 * MONITOR.point into REQ, EXE and END flags. saveMonitorSettings copies the posted keys onto the
 * current configuration, maps LogPropertyType back to its text, hands the result to ClientManager
 * and then has PropertiesManager load the log configuration file. Responses carry status 200 or
 * 500 with a message and errorCode.
 */
package oz.scheduler.webconfig;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class MonitorSettingsHandler extends BaseConfigHandler{
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Monitor");
	private static final String[] monitorKeys = {"MONITOR.Active", "MONITOR.File", "MONITOR.Append", "MONITOR.MaxBackupIndex", "MONITOR.MaxFileSize", "MONITOR.ImmediateFlush", "MONITOR.point"};
	private static final String[] monitorPointTypes = {"REQ", "EXE", "END"};
	
	private static String logPropertyTypeKey = "LogPropertyType";
	
	public JSONObject getMonitorSettings() {
		JSONObject result = new JSONObject();
		
		try{
			SortProperties config = PropertiesManager.getLogConfiguration(false);
			String value = null;
			
			for(String key : monitorKeys){
				value = config.getProperty(key, "");
				
				// TRUE or false become booleans and a non-empty digits-only text becomes an int
				// before the point handling is reached.
				if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")){
					result.put(key, value.equalsIgnoreCase("true")?true:false);
				}else if(value.length() > 0 && value.matches("^[0-9]*$")){
					result.put(key, StringUtil.parseInt(value, 0));
				}else{
					// A point list such as REQ,END gives REQ true, EXE false and END true by
					// substring match, and the raw text is kept too; an empty list gives all three
					// false, while a digits-only value takes the int branch and sets no flags.
					if(key.equalsIgnoreCase("MONITOR.point")){
						for(String point : monitorPointTypes){
							if(value.indexOf(point) > -1){
								result.put(point, true);
							}else{
								result.put(point, false);
							}
						}
						result.put(key, value);
					}else{
						result.put(key, value);
					}
				}
			}
			
			value = config.getProperty(logPropertyTypeKey, "");
			
			// Exactly LibraryFile gives 1, anything else 0, the same codes the log settings screen
			// uses.
			if(value == null || !value.equals("LibraryFile")){
				result.put(logPropertyTypeKey, 0);
			}else{
				result.put(logPropertyTypeKey, 1);
			}
			
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
			try{
				result.put("status", 500);
				result.put("message", e.getMessage());
				
				JSONObject errorCodes = new JSONObject();
				errorCodes.put("file not found", 1041505);
				errorCodes.put("IOException occured", 3000001);
				result.put("errorCode", getErrorCode(errorCodes, e, 1041501));
			} catch (JSONException je) {}
		}
		
		return result;
	}
	
	public JSONObject saveMonitorSettings(String data){
		JSONObject result = new JSONObject();
		
		try{
			JSONObject obj = new JSONObject(data);
			SortProperties config = PropertiesManager.getLogConfiguration(false);
			
			// Only MONITOR.point is saved for the points; the REQ, EXE and END flags are not read
			// back, and a missing key is written as an empty string.
			for(String key1 : monitorKeys){
				config.setProperty(key1, obj.optString(key1, ""));
			}
			
			String logProperty = obj.optString(logPropertyTypeKey, "0");
			
			if(logProperty == null || !logProperty.equals("1")){
				config.put(logPropertyTypeKey, "OZ");
			}else{
				config.put(logPropertyTypeKey, "LibraryFile");
			}
			
			ClientManager.getInstance().setLogConfigurationEx(config);
			
			PropertiesManager.loadLogConfigurationFile();
			
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
			try{
				result.put("status", 500);
				result.put("message", e.getMessage());
				
				JSONObject errorCodes = new JSONObject();
				errorCodes.put("file not found", 1041505);
				errorCodes.put("IOException occured", 3000001);
				result.put("errorCode", getErrorCode(errorCodes, e, 1041502));
			} catch (JSONException je) {}
		}
		
		return result;
	}
}
