/*
 * Lists, on GET only, the database vendors known to the resource manager's DB config manager. Each
 * vendor becomes its own JSON array whose first element is {"vendorName": name}, followed by one
 * single-key object per item of that vendor. These arrays are collected under "result", next to
 * status, errorCode and message.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import oz.framework.log.OZLogManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Vendor extends BaseRestfulService {
    
	private final static OZLog			vendorLogger	= OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Vendor");
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {

		if(request.getMethod().equalsIgnoreCase("GET")) {
			
			String json = getVendor(request);
            sendAsJson(response, json);
		}
	}
    
    public String getVendor(OZHttpServletRequest request) {
    	
        JSONObject result = new JSONObject();
        
        try {
            
            JSONArray vendors = new JSONArray();
    		HashMap<String, oz.framework.db.Vendor> vm = ResourceManager.getInstance().getOZDBConfigManager().getVendors();

    		Set<String> vkeys = vm.keySet();
    		// Vendors come out in the HashMap's key-set order, which is unspecified.
    		for(String vkey : vkeys){
    			JSONArray vjArr = new JSONArray();
    			vjArr.put(new JSONObject().put("vendorName",vkey));

    			oz.framework.db.Vendor v = vm.get(vkey);
    			// Item names are copied into an array first, and each value is then fetched
    			// through getItem. For example, items host and port give
    			// [{vendorName:X},{host:...},{port:...}].
    			String[] ik = (String[]) v.getItems().keySet().toArray(new String[v.getItems().size()]);
    			for(String iks : ik){
    				vjArr.put(new JSONObject().put(iks,v.getItem(iks)));
    			}
    			vendors.put(vjArr);
    		}

        	result.put("result", vendors);
            result.put("status", 200);
            result.put("errorCode", 0);
            result.put("message", "");
        } 
        catch (Exception e) {
        	
        	vendorLogger.error(e);
        
            try {
                // 1030905 is the default code handed to getErrorCode when this read fails.
                int errorCode = getErrorCode(e, new Hashtable(), 1030905);
                result.put("status", 500);
                result.put("errorCode", errorCode);
                result.put("message", e.getMessage());
            } catch (JSONException e1) {
            }
        }
        return result.toString();
    }
}
