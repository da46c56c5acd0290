/*
 * Serves a read-only JSON listing of data source vendors. A GET request goes to getVendor, and the
 * returned string is sent through sendAsJson; any other HTTP method gets no response from this
 * class. getVendor loads AttributeRegistry, walks its attributes table in sorted key order and
 * wraps the listing in a status envelope. That envelope becomes status 500 with an error code if
 * anything throws.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.datasource.AttributeRegistry;
import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Dstype extends BaseRestfulService {
	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Dstype");
	
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if(req.getMethod().equalsIgnoreCase("GET")){
			sendAsJson(resp, getVendor(req));
			return;
		}
	}
	
	
	@SuppressWarnings("rawtypes")
	public String getVendor(OZHttpServletRequest httpQuery) {
	        
	        JSONObject result = new JSONObject();

	        try { 
	        	JSONArray dsArry = new JSONArray();
	        	
	        	// Runs before the static attributes table is read, so the listing reflects what
	        	// this load leaves there.
	        	AttributeRegistry.load();

	        	@SuppressWarnings("unchecked")
				Hashtable<String,String[]> ds = (Hashtable<String,String[]>) AttributeRegistry.attributes;
	        	
				Vector<String> dsKeys = new Vector<String>(ds.keySet());
                // Natural String order is case-sensitive, so uppercase keys sort before lowercase
                // ones.
                Collections.sort(dsKeys);
	        		       
                for(String dsKey :dsKeys) {
                	// Each vendor becomes its own inner array: first {"vendorName": key}, then one
                	// object with an empty value per attribute name, skipping "active" in any
                	// case. For example, names jdbc and ACTIVE yield
                	// [{"vendorName":key},{"jdbc":""}].
                	JSONArray dslist = new JSONArray();
            		dslist.put(new JSONObject().put("vendorName", dsKey));
            		
            		for(String ds1 : ds.get(dsKey)) {
            			if(!ds1.equalsIgnoreCase("active")) {
            				dslist.put(new JSONObject().put(ds1, ""));	
            			}
            			
            		}
            		dsArry.put(dslist);
                }
	        	
	        	result.put("result", dsArry);
                result.put("status", 200);
        		result.put("errorCode", 0);
        		result.put("message", "");
                
	        } catch (Exception e) {
	                logger.error(e);
	                try {
                		// Any exception in the listing lands here, and getErrorCode is given an
                		// empty message table and 1030905.
                		int code = getErrorCode(e, new Hashtable<String,Integer>(), 1030905);
		                result.put("status", 500);
		        		result.put("errorCode", code);
		        		result.put("message", e.getMessage());   
	                } catch (JSONException e1) {
	                    //ignore
	                }
	        }

	        return result.toString();
	}
	
}
