package oz.scheduler.item2;

import com.ralreto.log4oz.OZLog;

import java.io.InputStream;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.item.ItemInfo;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Reads, registers, changes and removes scheduled item uploads for the web console.
 */
public class ItemAction extends BaseConfigHandler {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Item");

    /**
     * The properties of one item of a server.
     */
    public JSONObject getRelease(String serverURL, String taskID) {
        JSONObject mainNode = new JSONObject();
        try {
            ServerInfo server = getServerInfo(serverURL);
            JSONObject config = null;
            Vector items = TaskInfoManager.getItemInfoVector();
            synchronized (items) {
                for (int i = 0; i < items.size() && config == null; i++) {
                    Vector serverItems = (Vector) items.elementAt(i);
                    if (!server.equals(serverItems.elementAt(0)))
                        continue;
                    int idx = serverItems.indexOf(ItemInfo.createFromFile(taskID), 1);
                    if (idx != -1)
                        config = ((ItemInfo) serverItems.elementAt(idx)).getProperties();
                }
            }
            if (config == null)
                throw new SchedulerException(1041808, "[Item ID : " + taskID + "] Scheduled iteminfo is not exist.");
            mainNode.put(RESULT, config);
            mainNode.put(STATUS, 200);
            mainNode.put(MESSAGE, "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            fail(mainNode, e, 1041810);
        }
        return mainNode;
    }

    /**
     * Registers (cfg.type "new") or changes (cfg.type "edit") an item; the server and its login
     * are given in serverinfoMap (URL, ID, PWD). The result is the item id.
     */
    public JSONObject setRelease(String input, InputStream[] inputStreams) {
        JSONObject mainNode = new JSONObject();
        try {
            JSONObject inputObj = new JSONObject(input);
            JSONObject serverMap = inputObj.getJSONObject("serverinfoMap");
            ServerInfo server = getServerInfo(serverMap.getString("URL"));
            server.setID(serverMap.optString("ID", ""));
            server.setPWD(serverMap.optString("PWD", ""));
            String itemID = ClientManager.getInstance().setItemInfo(server, inputObj, inputStreams);
            mainNode.put(RESULT, itemID);
            mainNode.put(STATUS, 200);
            mainNode.put(MESSAGE, "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            fail(mainNode, e, "edit".equalsIgnoreCase(optType(input)) ? 1041803 : 1041802);
        }
        return mainNode;
    }

    /**
     * Removes the items listed in taskIDs. If one fails, those before it stay removed and the rest
     * are not tried.
     */
    public JSONObject removeRelease(String input) {
        JSONObject mainNode = new JSONObject();
        try {
            JSONObject inputObj = new JSONObject(input);
            ServerInfo server = getServerInfo(inputObj.getString(SERVERURL));
            JSONArray ids = inputObj.getJSONArray(TASKIDS);
            for (int i = 0; i < ids.length(); i++)
                ClientManager.getInstance().removeItemInfo(server, ids.getString(i));
            mainNode.put(STATUS, 200);
            mainNode.put(MESSAGE, "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            fail(mainNode, e, 1041804);
        }
        return mainNode;
    }

    private static String optType(String input) {
        try {
            return new JSONObject(input).optString("cfg.type", "new");
        } catch (Exception e) {
            return "new";
        }
    }

    private void fail(JSONObject mainNode, Exception e, int commonCode) {
        logger.error(e.getMessage(), e);
        try {
            mainNode.put(STATUS, 500);
            mainNode.put(MESSAGE, e.getMessage());
            JSONObject errTable = new JSONObject();
            errTable.put("not exist", 1041808);
            errTable.put("runnning", 1041805);
            mainNode.put("errorCode", getErrorCode(errTable, e, commonCode));
        } catch (JSONException e1) {
        }
    }
}
