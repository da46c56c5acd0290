/*
 * Pauses scheduled tasks on one server. The ids in the request's "taskIDs" array are copied into a
 * String array, and each is passed to ClientManager.setTaskPause in array order. Success gives
 * status 200 with errorCode 0.
 */
package oz.scheduler.task.api;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class TaskPause extends BaseConfigHandler {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TASKPAUSE");

    public JSONObject pauseTasks(String input) {
        JSONObject mainNode = new JSONObject();
        try {
            JSONObject inputObj = new JSONObject(input);

            ServerInfo server = getServerInfo(inputObj.getString("serverURL"));

            ClientManager clientManager = ClientManager.getInstance();

            JSONArray taskIdsArray = inputObj.getJSONArray("taskIDs");

            String[] taskIds = new String[taskIdsArray.length()];
            for (int i = 0; i < taskIdsArray.length(); i++) {
                taskIds[i] = taskIdsArray.getString(i);
            }

            // There is no rollback. If one call throws, the tasks earlier in the list stay paused,
            // the later ones are not attempted, and the whole request reports status 500.
            for (String taskId : taskIds) {
                clientManager.setTaskPause(server, taskId);
            }

            mainNode.put("status", 200);
            mainNode.put("message", "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                mainNode.put("status", 500);
                mainNode.put("message", e.getMessage());

                // Known message texts, including one for a running task, are paired with codes for
                // getErrorCode. 1040607 is the fallback.
                JSONObject errTable = new JSONObject();
                errTable.put("Scheduled task is not exist", 1040612);
                errTable.put("User has no authority", 1040615);
                errTable.put("Task is runnning", 1040613);
                errTable.put("I/O error occured", 3000001);

                mainNode.put("errorCode", getErrorCode(errTable, e, 1040607));
            } catch (JSONException e1) {
            }
        }
        return mainNode;
    }
}
