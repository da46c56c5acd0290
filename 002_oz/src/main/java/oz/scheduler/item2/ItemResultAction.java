package oz.scheduler.item2;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Reads the item upload result log of a server for the web console.
 */
public class ItemResultAction extends BaseConfigHandler {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ItemResult");

    /**
     * The results of the items matching taskID (a trailing '*' matches many) that ended between
     * the two dates (yyyy-MM-dd).
     */
    public JSONObject getItemResult(String serverURL, String startDate, String endDate, String taskID) {
        JSONObject mainNode = new JSONObject();
        try {
            ItemResult[] results = ClientManager.getInstance().getItemResultList(getServerInfo(serverURL), startDate, endDate, taskID);
            JSONArray resultArray = new JSONArray();
            for (ItemResult result : results) {
                JSONObject node = new JSONObject();
                node.put(TASKID, result.itemID);
                node.put("itemName", result.itemName);
                node.put("itemFileName", result.itemFileName);
                node.put("completedTime", result.completedTime);
                node.put("isSuccessful", result.isSuccessful);
                node.put("paramInfo", result.paramInfo);
                node.put("schedulingType", result.schedulingType);
                node.put("exportFileList", result.exportFileList);
                node.put("errorMsg", result.errorMsg);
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
                JSONObject errTable = new JSONObject();
                errTable.put("Invalid date format", 1041004);
                mainNode.put("errorCode", getErrorCode(errTable, e, 1041811));
            } catch (JSONException e1) {
            }
        }
        return mainNode;
    }
}
