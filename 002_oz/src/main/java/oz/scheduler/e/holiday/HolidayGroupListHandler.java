/*
 * Lists every holiday group from TaskHolidayManager as a JSON array under "result". Each entry
 * gives the group's name as ID and NAME, "/" as its parent, and its item names. A null group table
 * is treated as empty, so the reply then holds an empty array with status 200.
 */
package oz.scheduler.e.holiday;

import com.ralreto.log4oz.OZLog;

import java.util.Iterator;

import oz.framework.log.OZLogManager;
import oz.scheduler.holiday.TaskHolidayGroup;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.OZMap;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class HolidayGroupListHandler extends BaseConfigHandler {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".HolidayGroupList");
	
	public JSONObject listGroups() {
		JSONObject json = new JSONObject();
		try {
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			OZMap list = manager.getGroups();
			if (list == null)
				list = new OZMap();
			JSONArray groups = new JSONArray();
			Iterator it = list.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				TaskHolidayGroup group = (TaskHolidayGroup) list.get(key);
				JSONObject o = new JSONObject();
				o.put(ID, group.getName());
				o.put(NAME, group.getName());
				o.put(PARENT_ID, "/");
				// Unlike queryGroupTree, items stay as bare holiday names and are not looked up in
				// the holiday table, so a group with items ["Sat","Sun"] lists just those two
				// strings.
				String[] items = group.getItems();
				JSONArray ss = new JSONArray();
				for (String str : items)
					ss.put(str);
				o.put(HOLIDAY, ss);
				groups.put(o);
			}
			
			json.put("result", groups);
			json.put("status", 200);
			json.put("message", "");
			json.put("errorCode", 0);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			try {
				json.put("status", 500);
				json.put("message", ex.getMessage());
				json.put("errorCode", 1040507);
			} catch (JSONException e) {
			}
		}
		
		return json;
	}
	
}
