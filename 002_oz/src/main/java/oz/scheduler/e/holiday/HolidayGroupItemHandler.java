/*
 * Replaces the item list of one holiday group from a JSON request and then calls save on
 * TaskHolidayManager. It answers with the same status, message and errorCode fields as the other
 * holiday handlers.
 */
package oz.scheduler.e.holiday;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class HolidayGroupItemHandler extends BaseConfigHandler {
	
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".HolidayGropuItem");
	
	public JSONObject updateItems(String str) {
		JSONObject json = new JSONObject();
		try {
			JSONObject params = new JSONObject(str);
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			String groupName = params.getString("groupName");
			JSONArray arr = params.getJSONArray(ITEM);
			// The ITEM array is copied into a plain String array of the same length, so an empty
			// array hands setGroupItems an empty list.
			String[] items = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				items[i] = arr.getString(i);
			}
			
			manager.setGroupItems(groupName, items);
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
				// A missing group is paired with 1040514, and the table goes to getErrorCode with
				// 1040506 for this operation.
				err.put("name is not exist", 1040514);
				json.put("errorCode", getErrorCode(err, ex, 1040506));
			} catch (JSONException e) {
			}
		}
		return json;
	}

}
