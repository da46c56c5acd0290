/*
 * Reports the holiday definitions and holiday groups held by TaskHolidayManager in one JSON reply.
 * On success "result" holds two entries. The first is an object whose HOLIDAY key lists each
 * holiday with its name, base day, type, start and end. The second is an object whose "group" key
 * lists each group.
 */
package oz.scheduler.task.api;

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

public class HolidayList extends BaseConfigHandler {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".HolidayList");

    public JSONObject getHolidayList() {
        JSONObject mainNode = new JSONObject();
        try {
            // Get manager
            TaskHolidayManager holidayManager = TaskHolidayManager.getInstance();

            OZMap list = null;

            // Create root node
            JSONArray resultArray = new JSONArray();

            JSONObject holidayListNode = new JSONObject();
            JSONObject groupListNode = new JSONObject();

            JSONArray holidayArray = new JSONArray();
            JSONArray groupArray = new JSONArray();

            // A null map from the manager is replaced by an empty OZMap. The loop then runs zero
            // times and an empty array is still reported instead of the call failing.
            list = holidayManager.getInfos();
            if (list == null) {
                list = new OZMap();
            }

            TaskHolidayInfo info;
            for (Iterator<String> it = list.keys(); it.hasNext();) {
                // Entries follow whatever order OZMap.keys() yields. Each value is cast to
                // TaskHolidayInfo, so a value of another type throws ClassCastException and turns
                // the reply into status 500.
                info = (TaskHolidayInfo) list.get(it.next());

                JSONObject node = new JSONObject();
                node.put(NAME, info.getName()); // name
                node.put(BASEDAY, info.getBaseDay()); // baseday
                node.put(TYPE, info.getType()); // type
                node.put(START, info.getStart()); // start
                node.put(END, info.getEnd()); // end

                holidayArray.put(node);
            }

            holidayListNode.put(HOLIDAY, holidayArray);

            list = holidayManager.getGroups();

            if (list == null) {
                list = new OZMap();
            }

            TaskHolidayGroup holidayGroup;
            for (Iterator<String> it = list.keys(); it.hasNext();) {
                holidayGroup = (TaskHolidayGroup) list.get(it.next());

                JSONObject node = new JSONObject();
                // Each group uses its name as both id and display name, and every group gets "/"
                // as its parent id. The result is a flat, one-level list under a root.
                node.put(ID, holidayGroup.getName());
                node.put(NAME, holidayGroup.getName()); // name
                node.put(PARENT_ID, "/"); // pid

                groupArray.put(node);
            }

            groupListNode.put("group", groupArray);

            resultArray.put(holidayListNode);
            resultArray.put(groupListNode);

            mainNode.put("result", resultArray);
            mainNode.put("status", 200);
            mainNode.put("message", "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            // Any exception yields status 500 with errorCode 1040501 and no "result" key. A
            // JSONException raised while filling in the error fields is ignored.
            logger.error(e.getMessage(), e);
            try {
                mainNode.put("status", 500);
                mainNode.put("message", e.getMessage());
                mainNode.put("errorCode", 1040501);
            } catch (JSONException e1) {
            }
        }
        return mainNode;
    }
}
