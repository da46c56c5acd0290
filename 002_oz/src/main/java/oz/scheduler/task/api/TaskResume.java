/*
 * Resumes scheduled tasks on one server, in the same way as the pause handler. Each id from the
 * "taskIDs" array is passed to ClientManager.setTaskResume in array order. Any exception turns the
 * reply into status 500 with a mapped error code.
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

public class TaskResume extends BaseConfigHandler {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TASKRESUME");

    public JSONObject resumeTasks(String input) {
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

            // There is no rollback. When a resume call throws, the ids before it are already
            // resumed and the ids after it are skipped.
            for (String taskId : taskIds) {
                clientManager.setTaskResume(server, taskId);
            }

            mainNode.put("status", 200);
            mainNode.put("message", "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                mainNode.put("status", 500);
                mainNode.put("message", e.getMessage());
                // Setting 1040606 before the table is built keeps a code in the reply if a later
                // put throws JSONException. Otherwise the getErrorCode result replaces it.
                mainNode.put("errorCode", 1040606);

                JSONObject errTable = new JSONObject();
                errTable.put("Scheduled task is not exist", 1040612);
                errTable.put("User has no authority.", 1040615);
                errTable.put("Task is runnning.", 1040613);

                mainNode.put("errorCode", getErrorCode(errTable, e, 1040606));

            } catch (JSONException e1) {
            }
        }
        return mainNode;
    }
}
