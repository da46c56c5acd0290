/*
 * Serves the holiday-group part of a configuration interface: each method takes a request string,
 * reads or changes the group table held by the TaskHolidayManager instance, and returns a JSON
 * reply. queryGroupTree returns either the root node with all holidays or one group with its items
 * expanded from the holiday table, while addGroup, updateGroup and deleteGroup change the groups
 * and then call save. Every method ends with status, message and errorCode set to 200, empty and 0
 * on success, or to 500, the exception message and an error code when anything throws.
 */
package oz.scheduler.e.holiday;

import com.ralreto.log4oz.OZLog;

import java.util.Iterator;

import oz.framework.log.OZLogManager;
import oz.scheduler.holiday.TaskHolidayGroup;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.OZMap;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class HolidayGroupHandler extends BaseConfigHandler {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".HolidayGroup");
	
	/**
	 * The argument is a node id, not JSON: "/" selects the root node, and anything else is matched
	 * case-insensitively against group keys, with the first match ending the loop. A null argument
	 * throws at the root test and gets the 500 reply. If no key matches, the reply carries only
	 * the status fields, with no ID or HOLIDAY.
	 */
	public JSONObject queryGroupTree(String str) {
		JSONObject json = new JSONObject();
		try {
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			JSONArray list = new JSONArray();
			OZMap infos = manager.getInfos();
			// "/" is the root node, which lists every holiday
			if (!str.equalsIgnoreCase("/")) {
				OZMap groups = manager.getGroups();
				if (groups == null)
					groups = new OZMap();
				Iterator it = groups.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					TaskHolidayGroup group = (TaskHolidayGroup) groups.get(key);
					if (key.equalsIgnoreCase(str)) {
						json.put(ID, group.getName());
						json.put(NAME, group.getName());
						json.put(PARENT_ID, "/");
						// Items are holiday names resolved through the holiday table, so a group
						// "Weekend" with items ["Sat","Sun"] yields two full holiday objects under
						// HOLIDAY; a name absent from that table leaves info null and the
						// exception path answers.
						String[] items = group.getItems();
						for (String item : items) {
							TaskHolidayInfo info = (TaskHolidayInfo) infos.get(item);
							JSONObject o = new JSONObject();
							o.put(NAME, info.getName());
							o.put(BASEDAY, info.getBaseDay());
							o.put(TYPE, info.getType());
							o.put(START, info.getStart());
							o.put(END, info.getEnd());
							list.put(o);
						}
						json.put(HOLIDAY, list);
						break;
					}
				}
			} else {
				json.put(ID, "/");
				json.put(NAME, "/");
				// The root has an empty parent while each group names "/" as its parent, which
				// gives a two-level tree.
				json.put(PARENT_ID, "");
				if (infos == null)
					infos = new OZMap();
				Iterator it = infos.keys();

				while (it.hasNext()) {
					String key = (String) it.next();
					TaskHolidayInfo info = (TaskHolidayInfo) infos.get(key);
					JSONObject o = new JSONObject();
					o.put(NAME, info.getName());
					o.put(BASEDAY, info.getBaseDay());
					o.put(TYPE, info.getType());
					o.put(START, info.getStart());
					o.put(END, info.getEnd());
					list.put(o);
				}
				json.put(HOLIDAY, list);
			}
			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			try {
				json.put("status", 500);
				json.put("message", ex.getMessage());
				json.put("errorCode", 1040512);
			} catch (JSONException e) {
			}
		}
		
		return json;
	}
	
	/**
	 * Only groupName is read from the request; items are set later through updateGroup or
	 * HolidayGroupItemHandler.updateItems.
	 */
	public JSONObject addGroup(String str) {
		JSONObject json = new JSONObject();
		try {
			JSONObject params = new JSONObject(str);
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			String groupName = params.getString("groupName");
			
			manager.addGroup(new TaskHolidayGroup(groupName));
			manager.save();
			
			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			try {
				json.put("status", 500);
				json.put("message", ex.getMessage());
				// Pairs exception message texts with error codes and passes them to getErrorCode
				// together with 1040508 for this operation; a duplicate name is paired with
				// 1040509 and a clash with a holiday name with 1040503.
				JSONObject err = new JSONObject();
				err.put("name is already exist", 1040509);
				err.put("HolidayGroup name must not be same with HoliydayItem", 1040503);
				json.put("errorCode", getErrorCode(err, ex, 1040508));
			} catch (JSONException e) {
			}
		}
		
		return json;
	}
	
	public JSONObject updateGroup(String str) {
		JSONObject json = new JSONObject();
		try {
			JSONObject params = new JSONObject(str);
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			String groupName = params.getString("groupName");
			// ODLKEY carries the group's current key and groupName the name of its replacement, so
			// sending key "Weekend" with groupName "Rest" and items ["Sat"] swaps the stored group
			// for one named "Rest" holding only "Sat".
			String id = params.getString(ODLKEY);
			
			TaskHolidayGroup group = new TaskHolidayGroup(groupName);
			JSONArray arr = params.getJSONArray(ITEM);
			for (int i = 0; i < arr.length(); i++) {
				group.addItem(arr.getString(i));
			}
			
			manager.replaceGroup(id, group);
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
				err.put("name is not exist", 1040514);
				err.put("name is already exist", 1040509);
				err.put("HolidayGroup name must not be same with HoliydayItem", 1040503);
				json.put("errorCode", getErrorCode(err, ex, 1040510));
			} catch (JSONException e) {
			}
		}
		
		return json;
	}
	
	public JSONObject deleteGroup(String str) {
		JSONObject json = new JSONObject();
		try {
			JSONObject params = new JSONObject(str);
			String groupName = params.getString("groupName");
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			manager.removeGroup(groupName);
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
				// Only a missing name has its own code (1040514); the table goes to getErrorCode
				// with 1040511 for this operation.
				err.put("name is not exist", 1040514);
				json.put("errorCode", getErrorCode(err, ex, 1040511));
			} catch (JSONException e) {
			}
		}
		
		return json;
	}
	
}
