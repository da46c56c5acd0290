/*
 * Reads, writes and deletes the configuration of scheduled tasks through the ClientManager
 * singleton, and each handler returns a JSONObject with status, message and errorCode keys.
 * getTaskConfig turns the two SortProperties it gets back into the JSON objects configMap and
 * exportMap. setTaskConfig rebuilds those two SortProperties from a JSON payload and sends them
 * back. removeTasks deletes tasks by id. On success the reply is status 200, an empty message and
 * errorCode 0; any exception is logged and becomes status 500 with the exception message and a
 * numeric code.
 */
package oz.scheduler.task.api;

import com.ralreto.log4oz.OZLog;

import java.util.Iterator;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.SortProperties;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class TaskConfigApi extends BaseConfigHandler {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Task");

	public JSONObject getTaskConfig(String serverURL, String schedulerID) {
		JSONObject obj = new JSONObject();
		try {
			ServerInfo server = getServerInfo(serverURL);

			ClientManager clman = ClientManager.getInstance();
			// The returned array is read as index 0 for config properties and index 1 for export
			// properties; a key whose property is absent is written as an empty string.
			SortProperties props[] = clman.getTaskInfo(server, schedulerID);

			JSONObject configMap = new JSONObject();
			JSONObject exportMap = new JSONObject();

			String key = "";
			String value = "";

			Vector keys = props[0].propertyNames();
			for (int i = 0; i < keys.size(); i++) {
				key = (String) keys.elementAt(i);
				value = props[0].getProperty(key, "");
				configMap.put(key, value);
			}
			keys = props[1].propertyNames();
			for (int i = 0; i < keys.size(); i++) {
				key = (String) keys.elementAt(i);
				value = props[1].getProperty(key, "");
				exportMap.put(key, value);
			}

			obj.put("configMap", configMap);
			obj.put("exportMap", exportMap);
			obj.put("status", 200);
			obj.put("message", "");
			obj.put("errorCode", 0);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			// A JSONException raised while filling the error reply is swallowed, so the caller
			// still gets obj, possibly without every error key.
			try {
				obj.put("status", 500);
				obj.put("message", e.getMessage());
				JSONObject errorCodes = new JSONObject();
				errorCodes.put("Scheduled task is not exist", 1040612);
				errorCodes.put("User has no authority.", 1040615);
				obj.put("errorCode", getErrorCode(errorCodes, e, 1040610));
			} catch(JSONException ex) {}
		}
		return obj;
	}

	public JSONObject setTaskConfig(String payload) {
		JSONObject obj = new JSONObject();

		try {
			JSONObject payloadObject = new JSONObject(payload);

			ClientManager clman = ClientManager.getInstance();

			// The payload must hold serverinfoMap with URL, ID and PWD, plus the configMap and
			// exportMap objects; if any of these get calls throws, the catch block replies with
			// status 500 and errorCode 1040602.
			JSONObject serverinfoMap = payloadObject.getJSONObject("serverinfoMap");

			ServerInfo server = new ServerInfo();
			server.setURL(serverinfoMap.getString("URL"));
			server.setID(serverinfoMap.getString("ID"));
			// A fixed string is appended to the supplied PWD before it is set, and the ServerInfo
			// is marked non-daemon.
			server.setPWD(serverinfoMap.getString("PWD") + "QEB3ZWJjb25zb2xlQEA=");
			server.setIsDaemon(false);

			SortProperties configMap = new SortProperties();
			SortProperties exportMap = new SortProperties();

			JSONObject jsonConfigMap = payloadObject.getJSONObject("configMap");
			JSONObject jsonExportMap = payloadObject.getJSONObject("exportMap");

			String key = "";
			JSONObject json = null;

			Iterator keys = jsonConfigMap.keys();
			while(keys.hasNext()) {
				key = (String)keys.next();
				configMap.put(key, jsonConfigMap.optString(key, ""));
			}

			keys = jsonExportMap.keys();
			while(keys.hasNext()) {
				key = (String)keys.next();
				exportMap.put(key, jsonExportMap.optString(key, ""));
			}

			clman.setTaskInfo(server, configMap, exportMap);

			obj.put("status", 200);
			obj.put("message", "");
			obj.put("errorCode", 0);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			try {
				obj.put("status", 500);
				obj.put("message", e.getMessage());
				obj.put("errorCode", 1040602);
			} catch(JSONException ex) {}
		}
		return obj;
	}

	public JSONObject removeTasks(String payload) {
		JSONObject obj = new JSONObject();
		try {
			JSONObject payloadObj = new JSONObject(payload);
			ServerInfo server = getServerInfo(payloadObj.getString("serverURL"));
			ClientManager clman = ClientManager.getInstance();

			JSONArray arr = payloadObj.getJSONArray("taskIDs");
			String[] taskIDs = new String[arr.length()];

			// All ids are read out of the JSON array before any removal, so an entry that
			// getString rejects stops the request before any task is deleted.
			for(int i = 0; i < arr.length(); i++) {
				taskIDs[i] = arr.getString(i);
			}

			// Tasks are removed one at a time; if a removal throws, the tasks already removed stay
			// removed, the rest are not attempted, and the reply reports status 500.
			for(String taskid : taskIDs) {
				clman.removeTaskInfo(server, taskid);
			}

			obj.put("status", 200);
			obj.put("message", "");
			obj.put("errorCode", 0);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			try {
				obj.put("status", 500);
				obj.put("message", e.getMessage());
				JSONObject errorCodes = new JSONObject();
				errorCodes.put("Scheduled task is not exist", 1040612);
				errorCodes.put("User has no authority.", 1040615);
				errorCodes.put("Task is runnning.", 1040613);
				obj.put("errorCode", getErrorCode(errorCodes, e, 1040611));
			} catch(JSONException ee) {}
		}

		return obj;
	}
}
