/*
 * Copies selected scheduled tasks of one task group on a target server. The request JSON supplies
 * "taskGroupName", "serverURL" and a "taskIDs" array. The array is copied into a String array and
 * passed in a single call to TaskInfoManager.copyTaskGroupTaskID.
 */
package oz.scheduler.task.api;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * 
 * 예약작업 복사
 *
 */
public class TaskDuplicate extends BaseConfigHandler {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskDuplicate");

    public JSONObject duplicateTasks(String input) {
        JSONObject mainNode = new JSONObject();
        try {

            JSONObject inputObj = new JSONObject(input);

            String taskGroupName = inputObj.getString("taskGroupName");
            JSONArray taskIds = inputObj.getJSONArray("taskIDs");
            ServerInfo server = getServerInfo(inputObj.getString("serverURL"));

            TaskInfoManager taskInfoManager = TaskInfoManager.getReference();
            String[] taskIdsArray = new String[taskIds.length()];
            for (int i = 0; i < taskIds.length(); i++) {
                taskIdsArray[i] = taskIds.getString(i);
            }
            taskInfoManager.copyTaskGroupTaskID(server, taskGroupName, taskIdsArray);

            mainNode.put("status", 200);
            mainNode.put("message", "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {

            logger.error(e.getMessage(), e);
            try {
                mainNode.put("status", 500);
                mainNode.put("message", e.getMessage());

                // The table pairs known exception message texts with error codes. It is passed to
                // the inherited getErrorCode along with the exception, with 1040605 as the
                // fallback. Status 500 and the raw message are already set, so they remain even if
                // building the table throws JSONException.
                JSONObject errTable = new JSONObject();
                errTable.put("Scheduled task is not exist", 1040612);
                errTable.put("User has no authority", 1040615);
                errTable.put("Because launch type was changed to 'immediately'", 1040614);
                errTable.put("I/O error occured", 3000001);

                mainNode.put("errorCode", getErrorCode(errTable, e, 1040605));

            } catch (JSONException e1) {
            }
        }

        return mainNode;
    }

}
