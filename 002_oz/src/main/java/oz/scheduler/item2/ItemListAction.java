package oz.scheduler.item2;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.model.item.ItemEntry;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Lists the scheduled item uploads of a server for the web console.
 */
public class ItemListAction extends BaseConfigHandler {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ItemList");

    public JSONObject getItemList(String serverURL) {
        JSONObject mainNode = new JSONObject();
        try {
            ItemEntry[] items = TaskInfoManager.getReference().getItemList(getServerInfo(serverURL));
            JSONArray resultArray = new JSONArray();
            for (ItemEntry item : items) {
                JSONObject node = new JSONObject();
                node.put(TASKID, item.taskId);
                node.put("taskName", item.taskName);
                node.put("itemName", item.itemName);
                node.put("nextRunTime", item.nextRunTime);
                node.put("user", item.user);
                node.put(STATUS, String.valueOf(item.status));
                node.put("configMap", item.configMap);
                resultArray.put(node);
            }
            mainNode.put(RESULT, resultArray);
            mainNode.put(STATUS, 200);
            mainNode.put(MESSAGE, "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                mainNode.put(STATUS, 500);
                mainNode.put(MESSAGE, e.getMessage());
                mainNode.put("errorCode", getErrorCode(new JSONObject(), e, 1041809));
            } catch (JSONException e1) {
            }
        }
        return mainNode;
    }
}
