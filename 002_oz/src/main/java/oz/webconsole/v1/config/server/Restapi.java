/*
 * Manages REST API connection entries kept per alias by the resource manager's ODataManager: GET
 * lists every alias with its attributes, POST adds one, PUT replaces one, and DELETE removes
 * several. Writes choose the basic or the OAuth field set from auth_type and store the secretKeys
 * attributes as encripted_ followed by the Auth.encode output. Reads strip that marker, decode the
 * rest and type the other values as booleans, ints or strings. Each handler returns a JSON string
 * with status, errorCode and message.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.db.Auth;
import oz.framework.log.OZLogManager;
import oz.framework.odata.ODataManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.OZAttributeList;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;

/**
 * REST API 접속 정보를 alias 단위로 등록하여 Key/Value로 관리
 *
 */
public class Restapi extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Restapi");
	
	/**
	 * Names of the attributes whose values are encoded before storage; only the keys are checked,
	 * through containsKey.
	 */
	Hashtable secretKeys = new Hashtable();
	public 	Restapi() {
		secretKeys.put("app_user", "app_user");
		secretKeys.put("app_secret", "app_secret");
		secretKeys.put("client_id", "client_id");
		secretKeys.put("client_secret", "client_secret");
	}

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		// Any HTTP method other than GET, POST, PUT or DELETE returns without calling sendAsJson.
		if(req.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(res, getAliasList(req));
		} else if(req.getMethod().equalsIgnoreCase("POST")) {
			sendAsJson(res, addAlias(req));
		} else if(req.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(res, modifyAlias(req));
		} else if(req.getMethod().equalsIgnoreCase("DELETE")) {
			sendAsJson(res, removeAlias(req));
		}
	}

	/**
	 * allFields lists what GET reports and what POST and PUT validate; basicFields and oauthFields
	 * are the subsets actually stored, chosen by auth_type.
	 */
	private final static String[] allFields = new String[] {"host", "vendor", "service_path", "app_user", "app_secret",
															"auth_type", "grant_type", "token_server",  "client_id", "client_secret", "scope"};
	private final static String[] basicFields = new String[] {"host", "vendor", "service_path", "auth_type", "app_user", "app_secret"};
	private final static String[] oauthFields = new String[] {"host", "vendor", "service_path", "auth_type", "grant_type", "token_server",  "client_id", "client_secret", "scope"};

	private final static String[] responseKeys = new String[] {"StatusString", "ErrorMessage"};

	
	private static String aliasKey = "alias";
	private static String authTypeKey = "auth_type";
	private static String modifyAliasKey = "modifyAliasName";
	
	public String getAliasList(OZHttpServletRequest req) {
		JSONObject obj = new JSONObject();
		JSONArray result = new JSONArray();
		try {
			ResourceManager rm = ResourceManager.getInstance();
			// A missing ODataManager is raised as 1031901, and the catch block reports 1031901 for
			// every failure in this method, whatever was thrown.
			if(rm.getODataManger() == null) {
				throw new WebConsoleException(1031901, "Could not initialize class oz.odata");
			}
			ODataManager om = rm.getODataManger();
			String[] aliases = om.getAliasNames();
			for(String alias : aliases) {
				JSONObject jObjRow = new JSONObject();
				jObjRow.put(aliasKey, alias);
				OZAttributeList list = om.getDataSource(alias);
				for(String attr : allFields) {
		    		String tmpValue = list.getValue(attr);
		    		if(tmpValue == null) tmpValue = "";
		    		// The marker is searched for anywhere in the value, not only at its start, and
		    		// everything after its first occurrence is passed to Auth.decode; that decoded
		    		// text is what goes into the row.
		    		if(tmpValue.indexOf("encripted_") >= 0) {
		    			String v = tmpValue.substring(tmpValue.indexOf("encripted_") + "encripted_".length());
		    			jObjRow.put(attr, Auth.decode(v));
		    		} else if(tmpValue.equalsIgnoreCase("true") || tmpValue.equalsIgnoreCase("false")) {
		    			jObjRow.put(attr, tmpValue.equalsIgnoreCase("true"));
		    		} else {
		    			// Values made only of digits become ints, so 8080 is returned as a number
		    			// while -1 or 8.5 stay strings.
		    			if(tmpValue.length() > 0 && tmpValue.matches("^[0-9]*$")) {
			    			jObjRow.put(attr, StringUtil.toInt(tmpValue, 0));
			    		} else {
			    			jObjRow.put(attr, tmpValue);
			    		}
		    		}
				}
				result.put(jObjRow);
			}
			obj.put("result", result);

			obj.put("status", 200);
			obj.put("errorCode", 0);
			obj.put("message", "");
		} catch(Exception e) {
			log.error(e);
			try {
				obj.put("status", 500);
				obj.put("errorCode", 1031901);
				obj.put("message", e.getMessage());
			} catch (JSONException e1) {}
		}		
		return obj.toString();
	}
	
	/**
	 * The result depends only on jsonReq and tmpAttr: it is the attribute's optString value with
	 * surrounding whitespace trimmed.
	 */
	public String getAttr(String tmpValue, JSONObject jsonReq, String tmpAttr) {
			Object obj = null;
    		String tmpAttrValue = jsonReq.optString(tmpAttr);
    		return jsonReq.optString(tmpAttr).trim();

	}

	public String modifyAlias(OZHttpServletRequest req) {
		JSONObject obj = new JSONObject();
		String body = getBody(req);
		try {
			JSONObject jsonReq = new JSONObject(body);
			// alias and modifyAliasName are both read with getString and passed to
			// ODataManager.modify together with the rebuilt attribute list.
			String alias = jsonReq.getString(aliasKey);
			validParameterEx(jsonReq, allFields);
			String auth_type = jsonReq.getString(authTypeKey);
			String modifyAlias = jsonReq.getString(modifyAliasKey);

        	OZAttributeList list = new OZAttributeList();
        	// Any auth_type other than basic, in any case, selects the OAuth field set; fields
        	// outside the chosen set are left out of the stored list.
        	String[] fields = (auth_type.equalsIgnoreCase("basic") ? basicFields : oauthFields);
        	for(String tmpAttr : fields) {
        		String tmpValue = jsonReq.optString(tmpAttr, "");
        		if(this.secretKeys.containsKey(tmpAttr)) {
        			// Secret values, even empty ones, are encoded and given the marker that
        			// getAliasList looks for.
        			list.put(tmpAttr, "encripted_" + Auth.encode(tmpValue));
        		} else {
	        		list.put(tmpAttr, jsonReq.optString(tmpAttr, ""));
        		}
        	}
			ResourceManager.getInstance().getODataManger().modify(alias, modifyAlias, list);
			obj.put("status", 200);
			obj.put("errorCode", 0);
			obj.put("message", "");
		} catch(Exception e) {
			log.error(e);
			try {
				Hashtable errorMap = new Hashtable();
				// An error matching already exists gets 1031907; otherwise 1031903 is the fallback
				// argument.
				errorMap.put("already exists", 1031907);
				int errorCode = getErrorCode(e, errorMap, 1031903);
				obj.put("status", 500);
				obj.put("errorCode", errorCode);
				obj.put("message", e.getMessage());
			} catch (JSONException e1) {}
		}		
		return obj.toString();
	}

	public String addAlias(OZHttpServletRequest req) {
		JSONObject obj = new JSONObject();
		String body = getBody(req);
		try {
			JSONObject jsonReq = new JSONObject(body);
			validParameterEx(jsonReq, allFields);
			String alias = jsonReq.getString(aliasKey);
			String auth_type = jsonReq.getString(authTypeKey);
        	OZAttributeList list = new OZAttributeList();
			ODataManager om = ResourceManager.getInstance().getODataManger();
        	String[] fields = (auth_type.equalsIgnoreCase("basic") ? basicFields : oauthFields);
			for(String tmpAttr : fields) {
        		String tmpValue = jsonReq.optString(tmpAttr, "");
        		if(this.secretKeys.containsKey(tmpAttr)) {
        			list.put(tmpAttr, "encripted_" + Auth.encode(tmpValue));
        		} else {
	        		// Non-secret fields are copied with the one-argument optString, whereas
	        		// modifyAlias passes an explicit empty default.
	        		list.put(tmpAttr, jsonReq.optString(tmpAttr));
        		}
        	}
			// The alias is added only after every field has been converted, so a failure while
			// building the list adds nothing.
			om.add(alias, list);
			obj.put("status", 200);
			obj.put("errorCode", 0);
			obj.put("message", "");
		} catch(Exception e) {
			log.error(e);
			try {
				Hashtable errorMap = new Hashtable();
				errorMap.put("already exists", 1031907);
				int errorCode = getErrorCode(e, errorMap, 1031902);
				obj.put("status", 500);
				obj.put("errorCode", errorCode);
				obj.put("message", e.getMessage());
			} catch (JSONException e1) {}
		}		
		return obj.toString();
	}

	public String removeAlias(OZHttpServletRequest req) {
		JSONObject obj = new JSONObject();
		String body = getBody(req);
		try {
			// The DELETE body must be a JSON array of objects, each with an alias, such as
			// [{"alias":"a"},{"alias":"b"}].
			JSONArray jsonReq = new JSONArray(body);
			validParameter(jsonReq, new String[] {aliasKey});
			ODataManager om = ResourceManager.getInstance().getODataManger();
			for(int i=0; i<jsonReq.length(); i++) {
				JSONObject tmp = jsonReq.getJSONObject(i);
				// Aliases are removed one at a time in array order; if one removal throws, the
				// earlier remove calls have already run and the response still reports an error.
				om.remove(tmp.getString(aliasKey));
			}
			obj.put("status", 200);
			obj.put("errorCode", 0);
			obj.put("message", "");
		} catch(Exception e) {
			log.error(e);
			try {
				int errorCode = getErrorCode(e, new Hashtable(), 1031904);
				obj.put("status", 500);
				obj.put("errorCode", errorCode);
				obj.put("message", e.getMessage());
			} catch (JSONException e1) {}
		}		
		return obj.toString();
	}
}
