/*
 * Lists, adds, changes and removes data sources held by the AttributeRegistry singleton; call
 * dispatches GET, POST, PUT and DELETE to these operations. The per-vendor parameter lists in
 * AttributeRegistry.resourceParameters drive every handler except delete. Reads use them to pick
 * which attributes to report, and writes use them to validate the body and choose which fields to
 * store. HTTP and FILE sources are shown to clients with a "-CSV" or "-XML" suffix, and add and
 * modify strip that suffix before calling the registry. Each handler returns a JSON string with
 * status, errorCode and message.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.datasource.AttributeRegistry;
import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.OZAttributeList;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Datasource extends BaseRestfulService {
    
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Datasource");
    
    public Datasource() {
        super();
    }
    
    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if (request.getMethod().equalsIgnoreCase("GET")) {
            this.sendAsJson(response, getDataSource(request));
        } else if (request.getMethod().equalsIgnoreCase("POST")) {
            this.sendAsJson(response, addDataSource(request));
        } else if (request.getMethod().equalsIgnoreCase("PUT")) {
            this.sendAsJson(response, modifyDataSource(request));
        } else if (request.getMethod().equalsIgnoreCase("DELETE")) {
            this.sendAsJson(response, removeDataSource(request));
        }
    }
    
    /** 등록된 Data Source 정보 조회
     * @param request HTTP Request
     * @return JSON Data */
    public String getDataSource(OZHttpServletRequest request) {
        JSONObject json = new JSONObject();
        
        try {
            JSONArray results = new JSONArray();
            JSONObject result;
            
            AttributeRegistry ar = AttributeRegistry.getInstance();
            
            String vendor;
            String fileType;
            String vParams[];
            String value;
            Object o;
            
            // Static table from vendor name to its String[] parameter names; its keys include the
            // suffixed forms such as "HTTP-CSV", since the lookup below uses the vendor after the
            // suffix is added.
            Hashtable resourceParameters = AttributeRegistry.resourceParameters;
            OZAttributeList attrList;
            
            for (String aliasName : ar.getAliasNames()) {
                result = new JSONObject();
                result.put("aliasName", aliasName);
                
                vendor = ar.getVendor(aliasName);
                attrList = ar.getAttributes(aliasName);
                
                // An HTTP or FILE source counts as CSV when any of its attributes is named
                // fieldDelimeter (ignoring case), and otherwise as XML. For example, FILE with a
                // fieldDelimeter attribute becomes "FILE-CSV". Other vendors keep their name
                // unchanged.
                fileType = "XML";
                if (vendor.equalsIgnoreCase("HTTP") || vendor.equalsIgnoreCase("FILE")) {
                    int cnt = attrList.getLength();
                    
                    for (int c = 0; c < cnt; c++) {
                        if (attrList.getName(c).equalsIgnoreCase("fieldDelimeter")) {
                            fileType = "CSV";
                            break;
                        }
                    }
                    vendor += "-" + fileType;
                }
                result.put("vendor", vendor);
                
                // The suffixed name is the lookup key, so the CSV and XML forms of one vendor can
                // list different parameters.
                vParams = (String[]) resourceParameters.get(vendor);
                
                // Only the vendor's listed parameters are reported, and a missing attribute
                // becomes "". "true" or "false" (any case) becomes a boolean, and a digit-only
                // value becomes an int: "30" gives 30, while "" and "abc" stay strings.
                for (String vParam : vParams) {
                    value = attrList.getValue(vParam);
                    
                    if (value == null) {
                        value = "";
                    }
                    
                    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                        result.put(vParam, value.equalsIgnoreCase("true"));
                    } else {
                        if (value.length() > 0 && value.matches("^[0-9]*$")) {
                            o = StringUtil.toInt(value, 0);
                        } else {
                            o = value;
                        }
                        
                        result.put(vParam, o);
                    }
                }
                
                // A source with no active value, because it is missing or not listed for its
                // vendor, is reported as active; a stored false comes out as "false" and is kept.
                if (result.optString("active").length() == 0) {
                    result.put("active", true);
                }
                
                results.put(result);
            }
            
            // Array order follows the order returned by getAliasNames.
            json.put("result", results);
            
            json.put("status", 200);
            json.put("errorCode", 0);
            json.put("message", "");
        } catch (Exception e) {
            logger.error(e);
            
            try {
                int ec = getErrorCode(e, new Hashtable(), 1030401);
                
                json.put("status", 500); // internal server error
                json.put("errorCode", ec);
                json.put("message", e.getMessage());
            } catch (JSONException je) {
            }
        }
        
        return json.toString();
    }
    
    /** Data Source 추가
     * @param request HTTP Request
     * @return JSON Data */
    public String addDataSource(OZHttpServletRequest request) {
        JSONObject json = new JSONObject();
        String reqData = getBody(request);
        
        try {
            JSONObject jo = new JSONObject(reqData);
            String aliasName = jo.getString("aliasName");
            String vendor = jo.getString("vendor");
            OZAttributeList attrlst = new OZAttributeList();
            
            AttributeRegistry ar = AttributeRegistry.getInstance();
            Hashtable resourceParameters = AttributeRegistry.resourceParameters;
            // The vendor here is the client-facing name, possibly suffixed such as "HTTP-CSV", so
            // it selects the same parameter list that GET used to describe the source.
            String vParams[] = (String[]) resourceParameters.get(vendor);
            
            String value;
            
            // Validation happens before the attribute list is built or the registry is touched.
            validParameterEx(jo, vParams);
            
            // Every listed parameter is stored, taken from the body as a string whatever its JSON
            // type.
            for (String vParam : vParams) {
                value = jo.optString(vParam);
                attrlst.put(vParam, value);
            }
            
            // Strips the suffix: "HTTP-CSV" is registered as "HTTP". The CSV or XML choice then
            // survives only as whether fieldDelimeter is among the stored attributes, which
            // getDataSource detects again on the next read.
            if (vendor.indexOf("-") > -1) {
                vendor = vendor.substring(0, vendor.indexOf("-"));
            }
            
            ar.addDataSource(aliasName, vendor, attrlst);
            
            json.put("status", 200);
            json.put("errorCode", 0);
            json.put("message", "");
        } catch (Exception e) {
            logger.error(e);
            
            try {
                // Pairs exception message text with its own code; the table is passed to
                // getErrorCode together with 1030402.
                Hashtable ht = new Hashtable();
                ht.put("data source is already existing", 1030407);
                
                int ec = getErrorCode(e, ht, 1030402);
                
                json.put("status", 500); // internal server error
                json.put("errorCode", ec);
                json.put("message", e.getMessage());
            } catch (JSONException je) {
            }
        }
        
        return json.toString();
    }
    
    /** Data Source 수정
     * @param request HTTP Request
     * @return JSON Data */
    public String modifyDataSource(OZHttpServletRequest request) {
        JSONObject json = new JSONObject();
        String reqData = getBody(request);
        
        try {
            JSONObject jo = new JSONObject(reqData);
            String aliasName = jo.getString("aliasName");
            String modifyAliasName = jo.getString("modifyAliasName");
            String vendor = jo.getString("vendor");
            OZAttributeList attrlst = new OZAttributeList();
            
            AttributeRegistry ar = AttributeRegistry.getInstance();
            Hashtable resourceParameters = AttributeRegistry.resourceParameters;
            // Same suffixed-vendor lookup and suffix stripping as in addDataSource; the registry
            // receives both the current alias and modifyAliasName.
            String vParams[] = (String[]) resourceParameters.get(vendor);
            
            String value;
            
            validParameterEx(jo, vParams);
            
            for (String vParam : vParams) {
                value = jo.optString(vParam);
                attrlst.put(vParam, value);
            }
            
            if (vendor.indexOf("-") > -1) {
                vendor = vendor.substring(0, vendor.indexOf("-"));
            }
            
            ar.modifyDataSource(aliasName, modifyAliasName, vendor, attrlst);
            
            json.put("status", 200);
            json.put("errorCode", 0);
            json.put("message", "");
        } catch (Exception e) {
            logger.error(e);
            
            try {
                // Modify can fail both for an alias that is missing and for a clashing name, so
                // both messages are registered.
                Hashtable ht = new Hashtable();
                ht.put("data source does not exist", 1030408);
                ht.put("data source is already existing", 1030407);
                
                int ec = getErrorCode(e, ht, 1030403);
                
                json.put("status", 500); // internal server error
                json.put("errorCode", ec);
                json.put("message", e.getMessage());
            } catch (JSONException je) {
            }
        }
        
        return json.toString();
    }
    
    /** Data Source 삭제
     * @param request HTTP Request
     * @return JSON Data */
    public String removeDataSource(OZHttpServletRequest request) {
        JSONObject json = new JSONObject();
        String reqData = getBody(request);
        
        try {
            // The body is an array of objects, for example [{"aliasName":"a"},{"aliasName":"b"}].
            // Sources are removed one at a time: if one fails, the sources before it stay removed
            // and the rest are skipped.
            JSONArray ja = new JSONArray(reqData);
            validParameter(ja, new String[] {
                "aliasName"
            });
            
            AttributeRegistry ar = AttributeRegistry.getInstance();
            String vendor;
            
            for (int i = 0; i < ja.length(); i++) {
                vendor = ja.getJSONObject(i).getString("aliasName");
                ar.removeDataSource(vendor);
            }
            
            json.put("status", 200);
            json.put("errorCode", 0);
            json.put("message", "");
        } catch (Exception e) {
            logger.error(e);
            
            try {
                Hashtable ht = new Hashtable();
                ht.put("data source does not exist", 1030408);
                
                int ec = getErrorCode(e, ht, 1030404);
                
                json.put("status", 500); // internal server error
                json.put("errorCode", ec);
                json.put("message", e.getMessage());
            } catch (JSONException je) {
            }
        }
        
        return json.toString();
    }
}
