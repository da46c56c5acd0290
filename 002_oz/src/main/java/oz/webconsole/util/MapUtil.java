package oz.webconsole.util;

import java.util.Iterator;
import java.util.Map;

import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;

public class MapUtil {
    /**
     * Request parameters as JSON: a name with one value maps to that value, a name with several
     * values to an array of them.
     */
    public static JSONObject toJson(Map params) throws JSONException {
        JSONObject obj = new JSONObject();
        if (params == null) {
            return obj;
        }
        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof String[]) {
                String[] values = (String[]) value;
                if (values.length == 1) {
                    obj.put(key, values[0]);
                } else {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < values.length; i++) {
                        array.put(values[i]);
                    }
                    obj.put(key, array);
                }
            } else {
                obj.put(key, value);
            }
        }
        return obj;
    }
}
