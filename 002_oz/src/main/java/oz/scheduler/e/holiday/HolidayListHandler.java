/*
 * Returns every holiday held by TaskHolidayManager as a JSON array under "result", each entry
 * copying name, base day, type, start and end. A null holiday table is treated as empty, so the
 * reply then holds an empty array with status 200. Any exception instead gives status 500, the
 * exception message and error code 1040501, the same code queryHoliday uses.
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

public class HolidayListHandler extends BaseConfigHandler {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".HolidayList");
	
	public JSONObject listHolidays() {
		JSONObject json = new JSONObject();
		try {
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			OZMap list = manager.getInfos();
			JSONArray holidays = new JSONArray();
			if (list == null)
				list = new OZMap();
			// Entries appear in whatever order the map's key iterator yields.
			Iterator it = list.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				TaskHolidayInfo info = (TaskHolidayInfo) list.get(key);
				JSONObject o = new JSONObject();
				o.put(NAME, info.getName());
				o.put(BASEDAY, info.getBaseDay());
				o.put(TYPE, info.getType());
				o.put(START, info.getStart());
				o.put(END, info.getEnd());
				holidays.put(o);
			}
			
			json.put("result", holidays);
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
	
}
