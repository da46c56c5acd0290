/*
 * Serves the web console's server-log settings: GET turns the log manager's current properties
 * into one flat JSON object, and PUT takes such an object back and saves it as properties. The
 * static PropertyNames table groups the property keys, and both directions walk the same groups,
 * so a key added to a group shows up in reads and writes alike. Several values are translated
 * between stored text and UI form: engine "true" becomes 1, a non-RollingFile file type becomes 1,
 * "LibraryFile" becomes 1, and the derived .Active flags are computed on read and turned back into
 * settings on write. Both handlers end with status, errorCode and message fields: 200/0/"" on
 * success, or 500 with a code when an exception is caught.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Log extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Log");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Only GET and PUT are dispatched; any other method returns without writing a JSON body
		// here.
		if(request.getMethod().equalsIgnoreCase("GET")){
			this.sendAsJson(response, getLog(request));
		}else if(request.getMethod().equalsIgnoreCase("PUT")){
			this.sendAsJson(response, modifyLog(request));
		}
	}

	public String getLog(OZHttpServletRequest req){
		JSONObject json = new JSONObject();
		try{
			// The live configuration is only read here; nothing in this method writes it back.
			SortProperties prop = OZLogManager.getInstance().getConfig();

			// Every COMMON key is added to the JSON, with "" for missing properties, so later
			// lookups such as Mail.alias always find their key.
			String[] keys = (String[])PropertyNames.get(commonGroup);
			String propName = null;
			for(int i=0; i<keys.length; ++i){
				propName = keys[i];
				String value = prop.getProperty(propName, "");
				// Values are typed for the UI: "TRUE" becomes boolean true, "15" becomes int 15,
				// "" stays the string "" (the length check skips the empty match of the regex),
				// and "-1" stays a string because the pattern admits digits only.
				if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")){
					json.put(propName, value.equalsIgnoreCase("true"));
				}else if(value.length() > 0 && value.matches("^[0-9]*$")){
					json.put(propName, StringUtil.toInt(value, 0));
				}else{
					json.put(propName, value);
				}
			}

			String httpStoreLogFileType = json.optString(httpStoreLogFileKey, "MANUAL");
			String xmlStoreLogFileType = json.optString(xmlStoreLogFileKey, "MANUAL");
			// Only the literal NONE (any case) marks a store inactive, and then its file settings
			// are dropped from the reply; any other value, empty included, marks it active.
			if(httpStoreLogFileType.equalsIgnoreCase("NONE")){
				json.put(this.httpStoreActiveKey, false);
				json.remove("HTTPSTORE_LOG_FILE");
				json.remove("HTTPSTORE_LOG_FILE_LOCATION");
			}else{
				json.put(this.httpStoreActiveKey, true);
			}
			if(xmlStoreLogFileType.equalsIgnoreCase("NONE")){
				json.put(this.xmlStoreActiveKey, false);
				json.remove("XMLSTORE_LOG_FILE");
				json.remove("XMLSTORE_LOG_FILE_LOCATION");
				json.remove("XMLSTORE_LOG_FILE_MAXCOUNT");
			}else{
				json.put(this.xmlStoreActiveKey, true);
			}

			String path = json.optString(this.viewerDebugLocationKey, "");
			// An empty viewer-debug location means the feature is off, and the UI gets starting
			// values: %OZ_HOME%/viewerlog, 1000 files, 1 day.
			if(StringUtil.isEmpty(path)){
				json.put(this.viewerDebugActiveKey, false);
				json.put(this.viewerDebugLocationKey, "%OZ_HOME%/viewerlog");
				json.put(this.viewerDebugMaxCountKey, 1000);
				json.put(this.viewerDebugValidDaysKey, 1);
			}else{
				json.put(this.viewerDebugActiveKey, true);
			}

			String consoleType = json.optString(consoleTypeKey, "");
			// With no console type, the console is reported off and all CONSOLE group keys are
			// removed, CONSOLE.Type itself included.
			if(StringUtil.isEmpty(consoleType)){
				json.put(this.consoleActiveKey, false);
				String[] consoleKeys = (String[])PropertyNames.get(consoleGroup);
				for(int i=0; i<consoleKeys.length; ++i){
					json.remove(consoleKeys[i]);
				}
			}else{
				json.put(this.consoleActiveKey, true);
				String async = json.optString(this.consoleAsyncKey);
				// An active console with no Async value is shown as false, not as an empty string.
				if(StringUtil.isEmpty(async)) json.put(consoleAsyncKey, false);
			}

			keys = (String[])PropertyNames.get(builtinGroup);
			for(int i=0; i<keys.length; ++i){
				propName = keys[i];
				String value = prop.getProperty(propName, "");
				// Keys listed in StringNames bypass the boolean/number typing and are returned as
				// raw text.
				if(StringNames.containsKey(propName)){
					json.put(propName, value);
				}else{
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")){
						json.put(propName, value.equalsIgnoreCase("true"));
					}else if(value.length() > 0 && value.matches("^[0-9]*$")){
						json.put(propName, StringUtil.toInt(value, 0));
					}else{
						json.put(propName, value);
					}
				}
			}
			// The raw property is read again because the JSON copy may already have been retyped;
			// a non-empty type other than RollingFile maps to 1, and empty or RollingFile maps to
			// 0, the reverse of modifyLog's mapping.
			String builtinType = prop.getProperty(builtinFileTypeKey, "");
			if(!StringUtil.isEmpty(builtinType) && !builtinType.equalsIgnoreCase("RollingFile")){
				json.put(this.builtinFileTypeKey, 1);
			}else{
				json.put(this.builtinFileTypeKey, 0);
			}

			// Each empty BUILTIN_LOGGING_FILE setting gets a UI default; a value already typed as
			// a boolean or number is non-empty text and is kept.
			if(json.optString("BUILTIN_LOGGING_FILE", "").equalsIgnoreCase(""))json.put("BUILTIN_LOGGING_FILE", true);
			if(json.optString("BUILTIN_LOGGING_FILE.DatePattern", "").equalsIgnoreCase(""))json.put("BUILTIN_LOGGING_FILE.DatePattern", "yyyy-MM-dd");
			if(json.optString("BUILTIN_LOGGING_FILE.MaxBackupIndex", "").equalsIgnoreCase(""))json.put("BUILTIN_LOGGING_FILE.MaxBackupIndex", 5);
			if(json.optString("BUILTIN_LOGGING_FILE.MaxFileSize", "").equalsIgnoreCase(""))json.put("BUILTIN_LOGGING_FILE.MaxFileSize", "1MB");
			if(json.optString("BUILTIN_LOGGING_FILE.APPEND", "").equalsIgnoreCase(""))json.put("BUILTIN_LOGGING_FILE.APPEND", true);
			if(json.optString("BUILTIN_LOGGING_FILE.LOCATION", "").equalsIgnoreCase(""))json.put("BUILTIN_LOGGING_FILE.LOCATION", "%OZ_HOME%/logs/server_oz.log");
			if(json.optString("BUILTIN_LOGGING_FILE.ImmediateFlush", "").equalsIgnoreCase(""))json.put("BUILTIN_LOGGING_FILE.ImmediateFlush", true);
			if(json.optString("BUILTIN_LOGGING_FILE.MaxHistory", "").equalsIgnoreCase(""))json.put("BUILTIN_LOGGING_FILE.MaxHistory", 0);
			if(json.optString("BUILTIN_LOGGING_CONSOLE", "").equalsIgnoreCase(""))json.put("BUILTIN_LOGGING_CONSOLE", true);

			// The LOG4J group is typed the same way as COMMON, with no StringNames exception.
			keys = (String[])PropertyNames.get(log4jGroup);
			for(int i=0; i<keys.length; ++i){
				propName = keys[i];
				String value = prop.getProperty(propName, "");
				if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")){
					json.put(propName, value.equalsIgnoreCase("true"));
				}else if(value.length() > 0 && value.matches("^[0-9]*$")){
					json.put(propName, StringUtil.toInt(value, 0));
				}else{
					json.put(propName, value);
				}
			}
			String rollingFileType = prop.getProperty(rollingFileTypeKey, "");
			// Same 0/1 encoding as the builtin file type, applied to ROLLING_FILE.Type.
			if(!StringUtil.isEmpty(rollingFileType) && !rollingFileType.equalsIgnoreCase("RollingFile")){
				json.put(this.rollingFileTypeKey, 1);
			}else{
				json.put(this.rollingFileTypeKey, 0);
			}
			if(json.optString("ROLLING_FILE.DatePattern", "").equalsIgnoreCase(""))json.put("ROLLING_FILE.DatePattern", "yyyy-MM-dd");



			String useBuiltinLoggingEngine = prop.getProperty(builtinEngineKey);
			// Only the text "true" (any case) selects the builtin engine (1); a missing or other
			// value gives 0.
			if((useBuiltinLoggingEngine == null) ? false : useBuiltinLoggingEngine.equalsIgnoreCase("true")){
				json.put(this.builtinEngineKey, 1);
			}else{
				json.put(this.builtinEngineKey, 0);
			}

			String logPropertyType = prop.getProperty(this.logPropertyTypeKey);
			// The match here is case-sensitive: only exactly "LibraryFile" gives 1.
			if((logPropertyType != null) && (logPropertyType.equals("LibraryFile"))){
				json.put(this.logPropertyTypeKey, 1);
			}else{
				json.put(this.logPropertyTypeKey, 0);
			}


			// Mail.alias was put by the COMMON loop; an empty alias reports mail as inactive.
			String str = json.getString(mailAliasKey);
			if(StringUtil.isEmpty(str)){
				json.put(mailActiveKey, false);
			}else{
				json.put(mailActiveKey, true);
			}


			json.put("status", 200);
			json.put("errorCode", 0);
			json.put("message", "");
		}catch(Exception ex){
			logger.error(ex);
			try{
				// The exception, an empty table and the default 1031101 go to getErrorCode, and
				// its result becomes errorCode.
				int code = this.getErrorCode(ex, new Hashtable(), 1031101);
				json.put("status", 500);
				json.put("errorCode", code);
				json.put("message", ex.getMessage());
			}catch(JSONException e){
			}
		}

		return json.toString();
	}

	/**
	 * Property keys and the group names that index PropertyNames; the .Active keys are synthetic
	 * flags built by getLog and read back by modifyLog.
	 */
	private static String builtinEngineKey = "USE_BUILTIN_LOGGING_ENGINE";
	private static String builtinFileTypeKey = "BUILTIN_LOGGING_FILE.TYPE";
	private static String rollingFileTypeKey = "ROLLING_FILE.Type";
	private static String consoleTypeKey = "CONSOLE.Type";
	private static String consoleAsyncKey = "CONSOLE.Async";
	private static String consoleActiveKey = "CONSOLE.Active";
	private static String xmlStoreLogFileKey = "XMLSTORE_LOG_FILE";
	private static String httpStoreLogFileKey = "HTTPSTORE_LOG_FILE";
	private static String xmlStoreActiveKey = "XMLSTORE_LOG.Active";
	private static String httpStoreActiveKey = "HTTPSTORE_LOG.Active";
	private static String mailActiveKey = "Mail.Active";
	private static String mailAliasKey = "Mail.alias";
	private static String viewerDebugActiveKey = "VIEWER_DEBUG_FILE.Active";
	private static String viewerDebugLocationKey = "VIEWER_DEBUG_FILE.LOCATION";
	private static String viewerDebugMaxCountKey = "VIEWER_DEBUG_FILE.MAXCOUNT";
	private static String viewerDebugValidDaysKey = "VIEWER_DEBUG_FILE.VALIDDAYS";
	private static String logPropertyTypeKey = "LogPropertyType";
	private static String commonGroup = "COMMON";
	private static String builtinGroup = "BUILTIN";
	private static String consoleGroup = "CONSOLE";
	private static String log4jGroup = "LOG4J";
	private static String requiredGroup = "REQUIRED";

	/**
	 * Turns a JSON body shaped like getLog's output back into log properties and hands them to the
	 * log manager to save.
	 */
	public String modifyLog(OZHttpServletRequest req){
		JSONObject json = new JSONObject();
		String postData = getBody(req);
		try{
			JSONObject parameter = new JSONObject(postData);
			String[] keys = (String[])PropertyNames.get(commonGroup);
			// The REQUIRED group (HTTPSTORE_LOG_FILE and USE_BUILTIN_LOGGING_ENGINE) is checked
			// through validParameterEx before any property is built.
			this.validParameterEx(parameter, (String[])PropertyNames.get(requiredGroup));

			// The property set starts empty and is filled only from the request, not from the
			// current configuration.
			SortProperties prop = new SortProperties();
			for(int i=0; i<keys.length; ++i){
				// COMMON keys absent from the body are stored as "".
				prop.put(keys[i], parameter.optString(keys[i], ""));
			}

			String useBuiltinLoggingEngine = prop.getProperty(builtinEngineKey);
			// The UI sends 1 for the builtin engine; "1" is stored as "true" and anything else as
			// "false".
			if((useBuiltinLoggingEngine == null) ? false : useBuiltinLoggingEngine.equalsIgnoreCase("1")){
				prop.put(this.builtinEngineKey, "true");
			}else{
				prop.put(this.builtinEngineKey, "false");
			}
			// Each .Active flag defaults when absent: console, HTTP store and XML store to true,
			// mail and viewer debug to false.
			prop.put(consoleActiveKey, parameter.optString(consoleActiveKey, "true"));
			prop.put(mailActiveKey, parameter.optString(mailActiveKey, "false"));
			prop.put(httpStoreActiveKey, parameter.optString(httpStoreActiveKey, "true"));
			prop.put(xmlStoreActiveKey, parameter.optString(xmlStoreActiveKey, "true"));
			prop.put(viewerDebugActiveKey, parameter.optString(viewerDebugActiveKey, "false"));

			// The flag is read from the request body, not from the defaulted prop value.
			if(parameter.getBoolean(consoleActiveKey)){
				String async = prop.getProperty(this.consoleAsyncKey);
				if(StringUtil.isEmpty(async)) prop.put(consoleAsyncKey, "false");
			}

			boolean httpStoreActive = parameter.getBoolean(httpStoreActiveKey);
			boolean xmlStoreActive = parameter.getBoolean(xmlStoreActiveKey);
			// An inactive store is stored as NONE in its file key, which is the value getLog reads
			// back as inactive.
			if(!httpStoreActive){
				prop.put(httpStoreLogFileKey, "NONE");
			}
			if(!xmlStoreActive){
				prop.put(xmlStoreLogFileKey, "NONE");
			}

			// put the builtin or log4j group's values from the parameter
			if((prop.getProperty(this.builtinEngineKey) == null) ? false : prop.getProperty(this.builtinEngineKey).equalsIgnoreCase("true")){
				// Only the group of the chosen engine is copied, so builtin settings are written
				// only when the builtin engine is on, and log4j settings only when it is off.
				keys = (String[])PropertyNames.get(builtinGroup);
				for(int i=0; i<keys.length; ++i){
					prop.put(keys[i], parameter.optString(keys[i], ""));
				}
				// The UI value 1 becomes DailyRollingFile, and anything else RollingFile; getLog
				// turns these back into 1 and 0.
				if((prop.getProperty(builtinFileTypeKey) == null ? false : prop.getProperty(builtinFileTypeKey).equalsIgnoreCase("1"))){
					prop.put(builtinFileTypeKey, "DailyRollingFile");
				}else{
					prop.put(builtinFileTypeKey, "RollingFile");
				}
			}else{
				keys = (String[])PropertyNames.get(log4jGroup);
				for(int i=0; i<keys.length; ++i){
					prop.put(keys[i], parameter.optString(keys[i], ""));
				}
				if((prop.getProperty(rollingFileTypeKey) == null ? false : prop.getProperty(rollingFileTypeKey).equalsIgnoreCase("1"))){
					prop.put(this.rollingFileTypeKey, "DailyRollingFile");
				}else{
					prop.put(this.rollingFileTypeKey, "RollingFile");
				}
			}

			// setting log property type
			String logPropertyType = parameter.optString(this.logPropertyTypeKey, "0");
			// "1" is stored as LibraryFile, and any other value, including the default "0", as OZ.
			if((logPropertyType != null) && (logPropertyType.equals("1"))){
				prop.put(this.logPropertyTypeKey, "LibraryFile");
			}else{
				prop.put(this.logPropertyTypeKey, "OZ");
			}
			// Saving is the last step, so an exception in any earlier step leaves nothing saved.
			OZLogManager.getInstance().saveProperty(prop);

			json.put("status", 200);
			json.put("errorCode", 0);
			json.put("message", "");
		}catch(Exception ex){
			logger.error(ex);
			try{
				// Same error reply as getLog, with 1031102 as the default code given to
				// getErrorCode.
				int code = this.getErrorCode(ex, new Hashtable(), 1031102);
				json.put("status", 500);
				json.put("errorCode", code);
				json.put("message", ex.getMessage());
			}catch(JSONException e){
			}
		}
		return json.toString();
	}

	/**
	 * Group name to String[] of property keys; the table is raw, so each lookup casts its value to
	 * String[].
	 */
	public static final Hashtable PropertyNames = new Hashtable();
	/**
	 * Keys whose values getLog returns as raw text in the BUILTIN group; the static block leaves
	 * it empty.
	 */
	public static final Hashtable StringNames;
	static {
		// Keys read and written whatever engine is chosen.
		PropertyNames.put("COMMON", new String[]{"Priority", "CONSOLE.Type", "CONSOLE.Layout", "CONSOLE.Async", "CONSOLE.File",
												"USE_BUILTIN_LOGGING_ENGINE", "HTTPSTORE_LOG_FILE",
												"HTTPSTORE_LOG_FILE.LOCATION", "XMLSTORE_LOG_FILE",
												"XMLSTORE_LOG_FILE.LOCATION", "XMLSTORE_LOG_FILE.MAXCOUNT",
												"Mail.alias", "Mail.FilterType", "Mail.FilterServiceCode",
												"VIEWER_DEBUG_FILE.LOCATION", "VIEWER_DEBUG_FILE.MAXCOUNT",
												"VIEWER_DEBUG_FILE.VALIDDAYS"});

		// Builtin-engine settings, copied on save only when USE_BUILTIN_LOGGING_ENGINE is true.
		PropertyNames.put("BUILTIN", new String[]{"BUILTIN_LOGGING_CONSOLE", "BUILTIN_LOGGING_CONSOLE.CharSet",
												 "BUILTIN_LOGGING_FILE","BUILTIN_LOGGING_FILE.TYPE", "BUILTIN_LOGGING_FILE.CharSet", "BUILTIN_LOGGING_FILE.APPEND",
												 "BUILTIN_LOGGING_FILE.ImmediateFlush", "BUILTIN_LOGGING_FILE.MaxBackupIndex", "BUILTIN_LOGGING_FILE.MaxFileSize",
												 "BUILTIN_LOGGING_FILE.LOCATION", "BUILTIN_LOGGING_FILE.MaxHistory", "BUILTIN_LOGGING_FILE.DatePattern"});

		// Log4j rolling-file settings, copied on save only when the builtin engine is off.
		PropertyNames.put("LOG4J", new String[]{"ROLLING_FILE.Type", "ROLLING_FILE.Layout", "ROLLING_FILE.Append",
												  "ROLLING_FILE.ImmediateFlush", "ROLLING_FILE.MaxBackupIndex",
												  "ROLLING_FILE.MaxFileSize", "ROLLING_FILE.File", "ROLLING_FILE.DatePattern"});

		// Subset of COMMON that getLog drops when no console type is set.
		PropertyNames.put("CONSOLE", new String[]{"CONSOLE.Type", "CONSOLE.Layout", "CONSOLE.Async", "CONSOLE.File"});

		PropertyNames.put("STRING", new String[]{"USE_BUILTIN_LOGGING_ENGINE"});

		// Keys a PUT body must carry for validParameterEx to pass.
		PropertyNames.put("REQUIRED", new String[]{"HTTPSTORE_LOG_FILE", "USE_BUILTIN_LOGGING_ENGINE"});

		StringNames = new Hashtable();
	}
}
