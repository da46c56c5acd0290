/*
 * Reads and changes single holidays held by the TaskHolidayManager instance, each method turning a
 * request string into a JSON reply. queryHoliday takes a bare name, while addHoliday,
 * updateHoliday and deleteHolidays parse a JSON object, change the holiday table and then call
 * save. Status, message and errorCode are written only after the work succeeds, so a reply with
 * status 500 may still hold fields written before the exception.
 */
package oz.scheduler.e.holiday;

import com.ralreto.log4oz.OZLog;

import java.util.Iterator;

import oz.framework.log.OZLogManager;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.OZMap;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class HolidayHandler extends BaseConfigHandler {

	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Holiday");
	
	/**
	 * Matches the argument against holiday keys ignoring case and copies the first match's five
	 * fields into the reply itself, not into a nested object. With no match, or an empty table,
	 * only the status fields come back, with status 200.
	 */
	public JSONObject queryHoliday(String str) {
		JSONObject json = new JSONObject();
		try {
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			OZMap list = manager.getInfos();
			if (list == null)
				list = new OZMap();
			Iterator it = list.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				TaskHolidayInfo info = (TaskHolidayInfo) list.get(key);
				if (str.equalsIgnoreCase(key)) {
					json.put(NAME, info.getName());
					json.put(BASEDAY, info.getBaseDay());
					json.put(TYPE, info.getType());
					json.put(START, info.getStart());
					json.put(END, info.getEnd());
					break;
				}
			}
			
			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			try {
				json.put("status", 500);
				json.put("message", ex.getMessage());
				json.put("errorCode", 1040501);
			} catch (JSONException e) {
			}
		}
		
		return json;
	}
	
	public JSONObject addHoliday(String str) {
		JSONObject json = new JSONObject();
		try {
			JSONObject params = new JSONObject(str);
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			String name = params.getString(NAME);
			
			TaskHolidayInfo info = new TaskHolidayInfo(name);
			info.setBaseDay(params.getString(BASEDAY));
			info.setType(params.getString(TYPE));
			// START and END are read with getInt, so a request whose start or end is not an
			// integer fails before addInfo and save are reached.
			info.setStart(params.getInt(START));
			info.setEnd(params.getInt(END));
			
			manager.addInfo(info);
			manager.save();
			
			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			try {
				json.put("status", 500);
				json.put("message", ex.getMessage());
				// Here a duplicate name is paired with 1040503 and a clash with a group name with
				// 1040509; the table goes to getErrorCode with 1040502 for this operation.
				JSONObject err = new JSONObject();
				err.put("name is already exist", 1040503);
				err.put("TaskHoliday name must not be same with TaskHolidayGroup", 1040509);
				json.put("errorCode", getErrorCode(err, ex, 1040502));
			} catch (JSONException e) {
			}
		}
		
		return json;
	}
	
	public JSONObject updateHoliday(String str) {
		JSONObject json = new JSONObject();
		try {
			JSONObject params = new JSONObject(str);
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			String name = params.getString(NAME);
			// ODLKEY holds the key of the holiday being replaced and NAME the name of its
			// replacement, so one call can rename a holiday and change its rule together.
			String id = params.getString(ODLKEY);
			
			TaskHolidayInfo info = new TaskHolidayInfo(name);
			info.setBaseDay(params.getString(BASEDAY));
			info.setType(params.getString(TYPE));
			info.setStart(params.getInt(START));
			info.setEnd(params.getInt(END));
			
			manager.replaceInfo(id, info);
			manager.save();
			
			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			try {
				json.put("status", 500);
				json.put("message", ex.getMessage());
				JSONObject err = new JSONObject();
				err.put("name is already exist", 1040503);
				err.put("TaskHoliday name must not be same with TaskHolidayGroup", 1040509);
				json.put("errorCode", getErrorCode(err, ex, 1040506));
			} catch (JSONException e) {
			}
		}
		
		return json;
	}
	
	public JSONObject deleteHolidays(String str) {
		JSONObject json = new JSONObject();
		try {
			JSONObject params = new JSONObject(str);
			// NAME here is an array of names, not a single string, and the whole array goes to
			// removeInfos in one call followed by a single save.
			JSONArray arr = params.getJSONArray(NAME);
			String[] names = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++)
				names[i] = arr.getString(i);
			
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			manager.removeInfos(names);
			manager.save();
			
			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			try {
				json.put("status", 500);
				json.put("message", ex.getMessage());
				JSONObject err = new JSONObject();
				err.put("name is already exist", 1040503);
				json.put("errorCode", getErrorCode(err, ex, 1040505));
			} catch (JSONException e) {
			}
		}
		
		return json;
	}

}
