/*
 * Serves the data-bind settings over REST. GET reads a fixed set of keys from the data-bind
 * manager's properties and returns them as JSON. PUT writes those same keys from the request body
 * and saves them. Both handlers walk the shared dataBindKeys list, so what GET reports and what
 * PUT accepts stay in step. call passes the resulting JSON string to sendAsJson, and it writes
 * nothing for methods other than GET and PUT.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.databind.DataBindInfo;
import oz.framework.log.OZLogManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Databind extends BaseRestfulService {
    
    /**
     * Both handlers log failures here before replying with status 500.
     */
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Databind");
    
    public Databind() {
        super();
    }
    
    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if (request.getMethod().equalsIgnoreCase("GET")) {
            this.sendAsJson(response, getDataBind(request));
        } else if (request.getMethod().equalsIgnoreCase("PUT")) {
            this.sendAsJson(response, modifyDataBind(request));
        }
    }
    
    /** Data Bind 설정 조회
     * @param request HTTP Request
     * @return JSON Data */
    public String getDataBind(OZHttpServletRequest request) {
        JSONObject json = new JSONObject();
        
        try {
            SortProperties prop = ResourceManager.getInstance().getDataBindInfoManager().getProperties();
            
            Object o;
            String val;
            // A key missing from the properties reads as "". Digit-only values become ints through
            // StringUtil.toInt with 0 as fallback: "100" gives 100, while "1.5", "-1" and "" stay
            // strings.
            for (String key : dataBindKeys) {
                val = prop.getProperty(key, "");
                
                // The length check is needed because the pattern also matches the empty string.
                if (val.length() > 0 && val.matches("^[0-9]*$")) {
                    o = StringUtil.toInt(val, 0);
                } else {
                    o = val;
                }
                json.put(key, o);
            }
            
            // The success fields are added only after every key has been put; if any step throws,
            // the catch writes the 500 fields instead.
            json.put("status", 200);
            json.put("errorCode", 0);
            json.put("message", "");
        } catch (Exception e) {
            logger.error(e);
            
            try {
                // No message-specific codes are registered for this read, so getErrorCode gets an
                // empty table with 1030201.
                int ec = getErrorCode(e, new Hashtable(), 1030201);
                
                json.put("status", 500); // internal server error
                json.put("errorCode", ec);
                json.put("message", e.getMessage());
            } catch (JSONException je) {
            }
        }
        
        return json.toString();
    }
    
    /**
     * This list is the only place the exposed keys are defined; a key added here is both returned
     * by GET and accepted and written by PUT.
     */
    private static final String dataBindKeys[] = {
            "ConcurrentFetchSize", "ConcurrentFirstRow", "NumericDecimalDisplayZero"
    };
    
    /** Data Bind 설정 수정
     * @param request HTTP Request
     * @return JSON Data */
    public String modifyDataBind(OZHttpServletRequest request) {
        JSONObject json = new JSONObject();
        String reqData = getBody(request);
        
        try {
            JSONObject jo = new JSONObject(reqData);
            // Validation runs before anything is written, so a body that is rejected here leaves
            // the stored settings untouched.
            validParameterEx(jo, dataBindKeys);
            
            DataBindInfo info = ResourceManager.getInstance().getDataBindInfoManager();
            
            // The new properties hold only the listed keys; a key absent from the body is put as
            // an empty string.
            SortProperties prop = new SortProperties();
            String val;
            
            for (String key : dataBindKeys) {
                val = jo.optString(key, "");
                prop.setProperty(key, val);
            }
            
            // The update comes before the save, and a failure in either call is reported with the
            // code computed from 1030202.
            info.updateProperties(prop);
            info.saveProperties();
            
            json.put("status", 200);
            json.put("errorCode", 0);
            json.put("message", "");
        } catch (Exception e) {
            logger.error(e);
            
            try {
                int ec = getErrorCode(e, new Hashtable(), 1030202);
                
                json.put("status", 500); // internal server error
                json.put("errorCode", ec);
                json.put("message", e.getMessage());
            } catch (JSONException je) {
            }
        }
        
        return json.toString();
    }
}
