/*
 * Lists the UDE class settings held by PropertiesManager as JSON. Each map entry becomes an object
 * whose "name" is the key and whose "value" is the class string. The objects are collected under
 * "result" with status 200.
 */
package oz.scheduler.ude2;

import com.ralreto.log4oz.OZLog;

import java.util.HashMap;
import java.util.Iterator;

import oz.framework.log.OZLogManager;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class UdeClassList extends BaseConfigHandler {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Ude");
    
    public UdeClassList() {
        super();
    }

    public JSONObject listUdeClasses() {
        JSONObject mainNode = new JSONObject();

        try {
            JSONArray resultArray = new JSONArray();
            // A null map makes keySet() throw, and the catch turns that into status 500 with
            // errorCode 1040901. Entries follow HashMap iteration order, which is not sorted.
            HashMap udes = PropertiesManager.getUDEClass();

            Iterator<String> it = udes.keySet().iterator();
            String udeClass;
            String name;
            JSONObject resultNode;
            while (it.hasNext()) {
                name = it.next();
                // Each value is cast to String, so a value of another type throws
                // ClassCastException and fails the whole listing.
                udeClass = (String) udes.get(name);

                resultNode = new JSONObject();
                resultNode.put("name", name);
                resultNode.put("value", udeClass);

                resultArray.put(resultNode);
            }

            mainNode.put("result", resultArray);
            mainNode.put("status", 200);
            mainNode.put("message", "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            try {
                mainNode.put("status", 500);
                mainNode.put("message", e.getMessage());
                mainNode.put("errorCode", 1040901);
            } catch (JSONException e1) {
            }
        }

        return mainNode;
    }
}
