/*
 * Lists the directories found in the folder that holds the configured log appender file, as a flat
 * JSON list of tree nodes. The list starts with a "/" root node, and each directory becomes one
 * child of it with id "/" plus its name and pID "/". Only one level is read. Failures give status
 * 500 with errorCode 1041301.
 */
package oz.scheduler.explorer;

import com.ralreto.log4oz.OZLog;

import java.io.File;

import oz.framework.log.OZLogManager;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 *********************
 * 로그 파일이 있는 폴더의 하위 폴더 목록을 가져오는 클래스
 *********************
 */

public class LogCategoryService extends BaseConfigHandler {

    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".LogCategory");
    
    public LogCategoryService() {}

    public JSONObject listLogCategories() {
        JSONObject result = new JSONObject();
        JSONArray data = null;
        
        try {
            String logFilePath = PropertiesManager.getLogAppenderFileName();

            data = new JSONArray();
            JSONObject root = new JSONObject();
            root.put("id", "/");
            root.put("name", "/");
            root.put("pID", "");
            data.put(root);
            
            File file = new File(logFilePath);
            // getParent gives the log file's folder; e.g. a log path of "logs/app.log" lists
            // "logs". A path with no parent yields null here, the File constructor throws, and the
            // catch reports it.
            file = new File(file.getParent());
            File[] children = file.listFiles();
            
            // listFiles returns null when the folder does not exist, so the loop throws and the
            // response becomes status 500.
            for (File child : children) {
                if (child.isDirectory()) {
                    JSONObject tree = new JSONObject();
                    tree.put("id", "/" + child.getName());
                    tree.put("name", child.getName());
                    tree.put("pID", "/");
                    data.put(tree);
                }
            }

            result.put("result", data);
            result.put("status", 200);
            result.put("message", "");
            result.put("errorCode", 0);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                result.put("status", 500);
                result.put("message", e.getMessage());
                result.put("errorCode", 1041301);
            } catch (JSONException e1) {}
        }
        
        return result;
    }


}
