/*
 * Exposes the logging configuration to the web console as typed JSON and writes edited values
 * back. getLogSettings reads the log configuration, types each key of the ALL group, then rewrites
 * the console, rolling-type and LogPropertyType entries into the flags and 0/1 codes the client
 * uses. saveLogSettings reverses those mappings onto the current configuration, passes it to
 * ClientManager and then has PropertiesManager load the log configuration file.
 * MonitorSettingsHandler writes the same LogPropertyType key with the same mapping.
 */
package oz.scheduler.webconfig;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class LogSettingsHandler extends BaseConfigHandler{
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Log");
	
	/**
	 * Maps a group name to property keys: ALL is every key read and saved here, CONSOLE the keys
	 * dropped from the response when no console type is set; CONSOLE.File appears only in CONSOLE.
	 */
	public static final Hashtable logGroupKeys = new Hashtable();
	
	private static String consoleTypeKey = "CONSOLE.Type";
	private static String consoleAsyncKey = "CONSOLE.Async";
	private static String consoleActiveKey = "CONSOLE.Active";
	private static String consoleGroup = "CONSOLE";
	
	private static String rollingFileTypeKey = "ROLLING_FILE.Type";
	private static String resultLogRollingTypeKey = "ResultLog.RollingType";
	private static String logPropertyTypeKey = "LogPropertyType";
	
	static{
		logGroupKeys.put("CONSOLE"
				, new String[]{"CONSOLE.Type", "CONSOLE.Layout", "CONSOLE.Async", "CONSOLE.File"});
		
		logGroupKeys.put("ALL"
				, new String[]{"Priority", "REMOVE_PARAM_FILE"
				, "CONSOLE.Type", "CONSOLE.Layout", "CONSOLE.Async"
				, "ROLLING_FILE.Type", "ROLLING_FILE.Layout", "ROLLING_FILE.File", "ROLLING_FILE.Append", "ROLLING_FILE.MaxBackupIndex", "ROLLING_FILE.MaxFileSize", "ROLLING_FILE.ImmediateFlush"
				, "ResultLog.MaxBackupIndex", "ROLLING_FILE.DatePattern", "ResultLog.MaxFileSize", "ResultLog.RollingType", "ResultLog.DatePattern"
				, "OZ_UDL.Active", "OZ_UDL.Class"});
	}

	
	public JSONObject getLogSettings() {
		JSONObject result = new JSONObject();
		
		try{
			SortProperties config = PropertiesManager.getLogConfiguration(false);
			String value = null;
			String[] keyGroup = (String[]) logGroupKeys.get("ALL");
			
			for(String key : keyGroup){
				value = config.getProperty(key, "");
				
				// TRUE or false become booleans, a non-empty digits-only text such as 10 becomes
				// an int, and everything else, including empty values, stays a string.
				if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")){
					result.put(key, value.equalsIgnoreCase("true")?true:false);
				}else if(value.length() > 0 && value.matches("^[0-9]*$")){
					result.put(key, StringUtil.parseInt(value, 0));
				}else{
					result.put(key, value);
				}
			}
			
			// No CONSOLE.Type means the console is off: CONSOLE.Active is reported false and the
			// console keys are removed; otherwise it is true and an empty CONSOLE.Async is
			// reported as false.
			if(StringUtil.isEmpty(result.optString(consoleTypeKey, ""))){
				result.put(consoleActiveKey, false);
				
				String[] consoleKeys = (String[]) logGroupKeys.get(consoleGroup);
				for(String consoleKey : consoleKeys){
					result.remove(consoleKey);
				}
			}else{
				result.put(consoleActiveKey, true);
				
				if(StringUtil.isEmpty(result.optString(consoleAsyncKey))){
					result.put(consoleAsyncKey, false);
				}
			}
			
			value = config.getProperty(rollingFileTypeKey, "");
			
			// Replaces the string put above with a code: empty or RollingFile gives 0, any other
			// type, such as DailyRollingFile, gives 1.
			if(StringUtil.isEmpty(value) || value.equalsIgnoreCase("RollingFile")){
				result.put(rollingFileTypeKey, 0);
			}else{
				result.put(rollingFileTypeKey, 1);
			}
			
			value = config.getProperty(resultLogRollingTypeKey, "");
			
			if(StringUtil.isEmpty(value) || value.equalsIgnoreCase("RollingFile")){
				result.put(resultLogRollingTypeKey, 0);
			}else{
				result.put(resultLogRollingTypeKey, 1);
			}
			
			value = config.getProperty(logPropertyTypeKey, "");
			
			// Only the exact, case-sensitive text LibraryFile gives 1; anything else, including
			// empty, gives 0.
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
				errorCodes.put("file not found", 1041405);
				errorCodes.put("IOException occured", 3000001);
				// The inherited getErrorCode receives a table of message texts to codes plus a
				// default code for this method.
				result.put("errorCode", getErrorCode(errorCodes, e, 1041401));
			} catch (JSONException je) {}
		}
		
		return result;
	}
	
	public JSONObject saveLogSettings(String data){
		JSONObject result = new JSONObject();
		
		try{
			JSONObject obj = new JSONObject(data);
			String value = null;
			// Starts from the current configuration, so keys outside the ALL group are kept; an
			// ALL key missing from the posted JSON is written as an empty string.
			SortProperties config = PropertiesManager.getLogConfiguration(false);
			String[] keyGroup = (String[]) logGroupKeys.get("ALL");
			
			for(String key1 : keyGroup){
				config.setProperty(key1, obj.optString(key1, ""));
			}
			
			//rollingFileType
			value = config.getProperty(rollingFileTypeKey);
			// Inverse of the read mapping: 1 gives DailyRollingFile, anything else or no value
			// gives RollingFile.
			if((value == null?false:value.equalsIgnoreCase("1"))){
				config.put(rollingFileTypeKey, "DailyRollingFile");
			}else{
				config.put(rollingFileTypeKey, "RollingFile");
			}
			
			//resultLogRollingType
			value = config.getProperty(resultLogRollingTypeKey);
			if((value == null?false:value.equalsIgnoreCase("1"))){
				config.put(resultLogRollingTypeKey, "DailyRollingFile");
			}else{
				config.put(resultLogRollingTypeKey, "RollingFile");
			}
			
			// Defaults to true when the client omits the flag.
			config.put(consoleActiveKey, obj.optString(consoleActiveKey, "true"));
			
			String logProperty = obj.optString(logPropertyTypeKey, "0");
			
			// Mirrors the read side: 1 gives LibraryFile, any other value or none gives OZ.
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
				errorCodes.put("file not found", 1041405);
				errorCodes.put("IOException occured", 3000001);
				result.put("errorCode", getErrorCode(errorCodes, e, 1041402));
			} catch (JSONException je) {}
		}
		
		return result;
	}
}
