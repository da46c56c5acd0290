/*
 * Serves a REST endpoint that lists, creates, renames or edits, and deletes SAP connection aliases
 * held by the server's SAP client manager. call picks a handler by HTTP method. Each handler gets
 * the manager from ResourceManager, reads or changes aliases, and returns a JSON string with
 * status, errorCode and message, which call sends back. Listing sorts each alias into a numbered
 * TYPE by which attributes it has, then reads that type's property names from the manager's
 * property table and turns values into booleans or ints where they look like them. Failures are
 * logged and become a status 500 reply whose error code comes from getErrorCode.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Enumeration;
import java.util.Hashtable;

import oz.framework.db.Auth;
import oz.framework.log.OZLogManager;
import oz.framework.sap.OZSAPClientManager;
import oz.framework.sap.SAPClientManager;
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

public class Sap extends BaseRestfulService {
	private static final OZLog sapLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Sap");
	
	
	/**
	 * Attribute names that getAliasType reads from an alias's attribute list; which of them are
	 * non-empty decides the alias type.
	 */
	public static final String P_CLIENT            = "client";  
	public static final String P_USER              = "user";
	public static final String P_PWD               = "password"; 	
	/**
	 * Fallback names read when the plain user or password attribute is empty, so an alias that
	 * stores only encrypted credentials still counts as having them.
	 */
	public static final String P_ENCRYPTED_USER    = "user_encrypted";
	public static final String P_ENCRYPTED_PASSWORD = "password_encrypted";
	public static final String P_LANG              = "language";       
	public static final String P_HOST              = "host";             
	public static final String P_SYSNO             = "sysno";       
	public static final String P_R3NAME            = "r3name";             
	public static final String P_GROUP             = "group";          
	public static final String P_GWHOST            = "gwhost";            
	public static final String P_GWSERVER          = "gwserv";              
	public static final String P_TPNAME            = "tpname";	        
	public static final String P_TPHOST            = "tphost";         
	
	
	/**
	 * 1. GET     SAP alias 정보 리스트
	 * 2. POST    SAP alias 생성
	 * 3. PUT     SAP alias 수정
	 * 4. DELETE  SAP alias 삭제
	 */
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {	
		// Methods other than these four fall through, and this handler sends nothing for them.
		if (request.getMethod().equalsIgnoreCase("GET"))
			sendAsJson(response, getAliasList(request));	
		else if (request.getMethod().equalsIgnoreCase("POST"))
			sendAsJson(response, addAlias(request));
		else if (request.getMethod().equalsIgnoreCase("PUT"))
			sendAsJson(response, modifyAlias(request));
		else if (request.getMethod().equalsIgnoreCase("DELETE"))
			sendAsJson(response, removeAlias(request));
	}
	

	/**
	 * SAP alias 정보 리스트
	 */
	public String getAliasList(OZHttpServletRequest request){
		JSONObject result = new JSONObject();
		
		try {
			JSONArray aliaslist = new JSONArray();
		
			ResourceManager rm = ResourceManager.getInstance();
			// Checked before any cast: a missing manager throws error code 1031006 and a manager
			// of another class throws 1031007, and the catch below reports both.
			if (rm.getSAPClientManager() == null)
				throw new WebConsoleException(1031006, "Could not initialize class com.sap.mw.jco.JCO");
			SAPClientManager sapmgr = rm.getSAPClientManager();
			if( !(sapmgr instanceof OZSAPClientManager) ){
				throw new WebConsoleException(1031007, "OZSAP library needs to be updated");
			}
			
			OZSAPClientManager ozsapmgr = (OZSAPClientManager)sapmgr;
			// aliasList maps each alias name to its OZAttributeList; vendorTypeList maps type
			// names such as "TYPE1" to the array of property names for that type.
			Hashtable aliasList = ozsapmgr.getAliasListEx();
			Hashtable vendorTypeList = ozsapmgr.getPropertyListEx();
			
			
			//--------------------------------
			//
			// Alias List 정보 획득
			//
			Enumeration enumeration = aliasList.keys();
			
			JSONObject aliasobj = null;
			String alias = null;
			OZAttributeList attrlist = null;
			int type;
			int sapjco;
			String [] keyNames;
			String [] keyNamesType1 = (String [])vendorTypeList.get("TYPE1");
			
			// sapjco is 3 when the TYPE1 property names include "sid" in any letter case, and 2
			// otherwise; for example the names {client, user, sid} give 3.
			sapjco = 2;
			for (String key : keyNamesType1) {
				if (key.equalsIgnoreCase("sid")) {
					sapjco = 3;
					break;
				}
			}
			
			String key = null;

			while (enumeration.hasMoreElements()) {
				aliasobj = new JSONObject();
				alias = (String)enumeration.nextElement();
				
				aliasobj.put("aliasName", alias);
				attrlist = (OZAttributeList)aliasList.get(alias);
				
				// An alias whose attributes fit no type gets -1, so it has no "type" and no
				// property values, only aliasName, the default active flag and any decoded
				// credentials.
				type = getAliasType(attrlist, alias);
				if (type > 0) {
					keyNames = (String [])vendorTypeList.get("TYPE" + type);
					aliasobj.put("type", "TYPE"+type);
					
					for (int i = 0; i < keyNames.length; i++) {
						key = keyNames[i];
						
						String value = getAttr(attrlist, alias, key, "");
						// Values are typed for the reply: "TRUE" or "false" become booleans, and a
						// plain decimal of at most nine digits with no leading zero becomes an
						// int. So "3300" gives 3300, while "0123" or a ten-digit value stays a
						// string; the nine-digit limit keeps the number within int range.
						if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
							aliasobj.put(key, value.equalsIgnoreCase("true"));
						} else {
							if (value.length() > 0 && value.matches("^(0|[1-9][0-9]{0,8})$")) {
								aliasobj.put(key, StringUtil.toInt(value, 0));
							} else {
								aliasobj.put(key, value);
							}
						}
					}
				}

				// optString turns a stored boolean false into "false", so only a missing or empty
				// active value is set to true.
				if (aliasobj.optString("active").length() == 0) {
					aliasobj.put("active", true);
				}

				// key is reused here as the plain user attribute name, and "user_encrypted" is
				// built from it below.
				key = "user";
				String uid = aliasobj.optString(key, "");
				String pwd = aliasobj.optString("password", "");

				// 암호화된 ID/PW를 복호화하여 보내야함.
				if( StringUtil.isEmpty(uid) ){
					String val = getAttr(attrlist, alias, key+"_encrypted", "");
					if( !StringUtil.isEmpty(val) ){
						aliasobj.put(key, Auth.denc(val)[1]);
					}
				}
				if( StringUtil.isEmpty(pwd) ){
					String val = getAttr(attrlist, alias, "password_encrypted", "");
					if( !StringUtil.isEmpty(val) ){
						aliasobj.put("password", Auth.denc(val)[1]);
					}
				}
				
				aliaslist.put(aliasobj);
			}
			
			// sapjco is reported once for the whole list, not per alias.
			result.put("sapjco", sapjco);
			result.put("result", aliaslist);
			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
		} catch (Exception e) {
			e.printStackTrace();
			
			sapLogger.error(e);
			
			try {
				// An empty table gives getErrorCode no message-specific codes, with 1031001 passed
				// as the default.
				int errorCode = getErrorCode(e, new Hashtable(), 1031001);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		
		return result.toString();
	}
	
	
	/**
	 * ALIAS TYPE 획득
	 */
	private int getAliasType(OZAttributeList attrList, String alias) {
		// Classifies by which attributes are non-empty. With client, user, password, language and
		// host all set: sysno plus gwhost and gwserv gives 3, sysno alone gives 1, and no sysno
		// but r3name and group gives 2. If any of those five is missing: gwhost, gwserv and tpname
		// give 5 with tphost, or 4 without it. Anything else returns -1.
		String client = getAttr(attrList, alias, P_CLIENT, "");
		String user = getAttr(attrList, alias, P_USER, "");
		String pwd = getAttr(attrList, alias, P_PWD, "");
		
		String language = getAttr(attrList, alias, P_LANG, "");
		String host = getAttr(attrList, alias, P_HOST, "");
		String sysno = getAttr(attrList, alias, P_SYSNO, "");
		
		String gwhost = getAttr(attrList, alias, P_GWHOST, "");
		String gwserv = getAttr(attrList, alias, P_GWSERVER, "");
		
		String r3name = getAttr(attrList, alias, P_R3NAME, "");
		
		String group = getAttr(attrList, alias, P_GROUP, "");
		
		String tpname = getAttr(attrList, alias, P_TPNAME, "");
		String tphost = getAttr(attrList, alias, P_TPHOST, "");	
		
		// Encrypted credentials count as present, so aliases that store only the encrypted form
		// are still classified.
		if( StringUtil.isEmpty(user) ){
			user = getAttr(attrList, alias, P_ENCRYPTED_USER, "");
		}
		if( StringUtil.isEmpty(pwd) ){
			pwd = getAttr(attrList, alias, P_ENCRYPTED_PASSWORD, "");
		}
		
		// For example, client, user, password, language, host and sysno set with gwserv empty
		// returns 1; dropping language while gwhost, gwserv and tpname are set returns 4.
		if (client.length() != 0 && user.length() != 0 && pwd.length() != 0 && language.length() != 0 && host.length() != 0) {
			if (sysno.length() != 0) {
				if (gwhost.length() != 0 && gwserv.length() != 0)
					// 3
					return 3;
				else
					// TYPE1
					return 1;
			} else {
				// With no sysno and r3name or group missing, control falls through to -1 even
				// though the five base values are set.
				if (r3name.length() != 0 && group.length() != 0)
					// 2
					return 2;
			}
		} else {
			if (gwhost.length() != 0 && gwserv.length() != 0) {
				if (tpname.length() != 0) {
					if (tphost.length() != 0)
						// 5
						return 5;
					else
						// 4
						return 4;
				}
			}
		}
		
		return -1;
	}
	
	
	/**
	 * SAP Alias 생성
	 */
	@SuppressWarnings("unchecked")
	public String addAlias(OZHttpServletRequest request){
		JSONObject result = new JSONObject();
		
		String body = getBody(request);
		
		try {
			JSONObject json = new JSONObject(body);
			
			ResourceManager rm = ResourceManager.getInstance();
			if (rm.getSAPClientManager() == null)
				throw new WebConsoleException(1031006, "Could not initialize class com.sap.mw.jco.JCO");
			SAPClientManager sapmgr = rm.getSAPClientManager();
			if( !(sapmgr instanceof OZSAPClientManager) ){
				throw new WebConsoleException(1031007, "OZSAP library needs to be updated");
			}

			Hashtable vendorTypeList = ((OZSAPClientManager)sapmgr).getPropertyListEx();
			
			// type must be a key of the property table, such as "TYPE1"; its property names drive
			// validation and decide which fields are copied into the new alias.
			String alias = json.getString("aliasName");
			String type = json.getString("type");
			String [] keyNames = (String [])vendorTypeList.get(type);

			validParameterEx(json, keyNames);
			
			OZAttributeList attrs = new OZAttributeList();
			
			// Each property for the type is copied with optString, so a field missing from the
			// body is stored as an empty string.
			for(int i = 0; i < keyNames.length; i++){
				attrs.put(keyNames[i], json.optString(keyNames[i]));
			}
			
			// encrypted is added even when the type's names leave it out. Any "type" entry is
			// dropped because the type goes to addClientPool as its own argument.
			attrs.put("encrypted", json.optString("encrypted"));
			
			attrs.remove("type");
			
			// SAP alias 를 생성
			rm.getSAPClientManager().addClientPool(alias, type, attrs);

			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");			

		} catch (Exception e) {
			sapLogger.error(e);
			
			try {
				Hashtable overviewTable = new Hashtable();
				
				// getErrorCode receives this message-to-code table, with 1031002 as the default.
				overviewTable.put("alias name is exits", 1031008);
				int errorCode = getErrorCode(e, overviewTable, 1031002);
				
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		
		return result.toString();
	}
	
	
	/**
	 * SAP Alias 수정
	 */
	@SuppressWarnings("unchecked")
	public String modifyAlias(OZHttpServletRequest request){
		JSONObject result = new JSONObject();
		
		String body = getBody(request);
		
		try {
			JSONObject json = new JSONObject(body);
			
			// The three identifying fields are checked before the manager is fetched; the type's
			// own property names are checked after the type is resolved.
			validParameterEx(json, new String[]{"aliasName", "modifyAliasName", "type"});
			
			ResourceManager rm = ResourceManager.getInstance();
			if (rm.getSAPClientManager() == null)
				throw new WebConsoleException(1031006, "Could not initialize class com.sap.mw.jco.JCO");
			SAPClientManager sapmgr = rm.getSAPClientManager();
			if( !(sapmgr instanceof OZSAPClientManager) ){
				throw new WebConsoleException(1031007, "OZSAP library needs to be updated");
			}
			
			Hashtable vendorTypeList = ((OZSAPClientManager)sapmgr).getPropertyListEx();
			
			String alias = json.getString("aliasName");
			// aliasName is the existing alias and modifyAliasName its new name; modifyClientPool
			// receives both, along with the full rebuilt attribute set.
			String modifiedAlias = json.getString("modifyAliasName");
			String type = json.getString("type");
			String [] keyNames = (String [])vendorTypeList.get(type);
			
			validParameter(json, keyNames);
			
			OZAttributeList attrs = new OZAttributeList();
			
			for(int i = 0; i < keyNames.length; i++){
				attrs.put(keyNames[i], json.optString(keyNames[i]));
			}
			
			attrs.put("encrypted", json.optString("encrypted"));
			
			attrs.remove("type");
			
			// SAP alias 를 수정
			rm.getSAPClientManager().modifyClientPool(alias, modifiedAlias, type, attrs);

			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");			

		} catch (Exception e) {
			sapLogger.error(e);
			
			try {
				Hashtable overviewTable = new Hashtable();
				
				// Four message texts get their own codes for getErrorCode, with 1031003 as the
				// default.
				overviewTable.put("alias name is exits", 1031008);
				overviewTable.put("alias name is not exits", 1031009);
				overviewTable.put("SID is null", 1031010);
				overviewTable.put("Target SID is null", 1031011);
	
				int errorCode = getErrorCode(e, overviewTable, 1031003);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		
		return result.toString();
	}
	
	
	/**
	 * SAP Alias 삭제
	 */
	@SuppressWarnings("unchecked")
	public String removeAlias(OZHttpServletRequest request){
		JSONObject result = new JSONObject();
		
		String body = getBody(request);
		
		try {
			// The body is a JSON array of objects, each carrying aliasName, for example
			// [{"aliasName":"A"},{"aliasName":"B"}], so one request can remove several aliases.
			JSONArray json = new JSONArray(body);
		
			validParameter(json, new String[]{"aliasName"});
			
			// Only removeClientPool of the base SAPClientManager is used, so no OZSAPClientManager
			// check is made here.
			ResourceManager rm = ResourceManager.getInstance();
			if (rm.getSAPClientManager() == null) {
				throw new WebConsoleException(1031006, "Could not initialize class com.sap.mw.jco.JCO");
			}

			String aliasId;
			JSONObject obj;
			
			// Aliases are removed in array order. An exception stops the loop, leaving earlier
			// aliases removed and later ones untouched, and the reply reports 500.
			for( int i = 0; i < json.length(); i++ ){
				obj = json.getJSONObject(i);
				
				aliasId = obj.getString("aliasName");
	
				// SAP alias 를 삭제
				rm.getSAPClientManager().removeClientPool(aliasId);
			}
			
			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");			

		} catch (Exception e) {
			sapLogger.error(e);
			
			try {
				Hashtable overviewTable = new Hashtable();
				
				overviewTable.put("alias name is not exits", 1031009);
				int errorCode = getErrorCode(e, overviewTable, 1031004);
				
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		
		return result.toString();
	}
}
