/*
 * Exposes the list of scheduler server entries kept in the server's scheduler configuration as a
 * REST resource: GET reads it, POST adds an entry, PUT edits or renames one, DELETE removes
 * entries. call picks the handler from the HTTP method, and each handler returns a JSON string
 * that call sends. Every handler reports success as status 200 with errorCode 0. A failure is
 * caught, logged and turned into status 500 with the exception message and an error code from
 * getErrorCode, which takes a different fallback code per handler. Add and modify both check
 * aliases against the current configuration before calling the scheduler manager, and both use
 * managerAttributes as their key set.
 */
package oz.webconsole.v1.config.scheduler;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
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

public class List extends BaseRestfulService{
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SchedulerList");
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// The method name is matched case-insensitively. A method other than these four returns
		// without writing a response.
		if(request.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(response, getManager(request));
			return;
		}
		
		if(request.getMethod().equalsIgnoreCase("POST")) {
			sendAsJson(response, addManager(request));
			return;
		}
		
		if(request.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(response, modifyManager(request));
			return;
		}
		
		if(request.getMethod().equalsIgnoreCase("DELETE")) {
			sendAsJson(response, removeManager(request));
			return;
		}
	}
	
	public String getManager(OZHttpServletRequest request) {
		JSONObject jo = new JSONObject();
		try {
			OZAttributeList managers = ResourceManager.getInstance().getSchedulerManager().getManagerConfig();
			JSONArray ja = new JSONArray();
			String tmpStr=null;
			// split gives one attribute list per configured scheduler, and the namespace of each
			// list becomes that entry's aliasName.
			OZAttributeList configList[] = managers.split();
			if(null == configList || 0== configList.length){
				//설정 정보가 없음.	
			}else{
				int nLength = configList.length;
				for(int i=0; i<nLength; i++) {
					JSONObject ja1 = new JSONObject();
					ja1.put("aliasName", configList[i].getNamespace());
					
					// Values are typed by their text: "TRUE" or "false" become booleans and a
					// non-empty all-digit string such as "8080" becomes the int 8080. Anything
					// else, such as "12a" or an absent key read as "", stays a string.
					for(String key : managerAttributes){
						tmpStr = getAttr(configList[i], key, "");
						if(tmpStr.equalsIgnoreCase("true") || tmpStr.equalsIgnoreCase("false")){
							ja1.put(key, tmpStr.equalsIgnoreCase("true")?true:false);
							continue;
						}
						if(0 < tmpStr.length() && tmpStr.matches("^[0-9]*$")){
							ja1.put(key, StringUtil.toInt(tmpStr, 0));
							continue;
						}
						ja1.put(key, tmpStr);
					}
					
					// These flags were already stored as booleans if their text was true/false;
					// reading them back as text and re-putting them ensures that an empty or other
					// value ends up as false.
					boolean active = ja1.optString("active", "false").equalsIgnoreCase("true")?true:false;
					boolean ssl = ja1.optString("ssl","false").equalsIgnoreCase("true")?true:false;
					boolean isAccessid = ja1.optString("isAccessid","false").equalsIgnoreCase("true")?true:false;
					// A non-empty scheduler_url marks an HTTP entry whose address is the URL.
					// Otherwise the entry is TCP and its address is ip and port joined by a colon,
					// which is just ":" when both are empty.
					if(!StringUtil.isEmpty(ja1.optString("scheduler_url", ""))){
						ja1.put("type", "HTTP");
						ja1.put("scheduler_addr", ja1.optString("scheduler_url"));
					}else{
						ja1.put("type", "TCP");
						ja1.put("scheduler_addr", ja1.optString("scheduler_ip")+":"+ja1.optString("scheduler_port"));
					}					
					ja1.put("ssl", ssl);
					ja1.put("isAccessid", isAccessid);	
					ja1.put("active", active);	
					ja.put(i, ja1);
				}
			}
			jo.put("result", ja);
			jo.put("status", 200);
			jo.put("message", "");
			jo.put("errorCode", 0);
		}catch(Exception e) {
			log.error(e);
			try {
				int errorCode = getErrorCode(e, new Hashtable(),1040101);
				jo.put("status", 500);
				jo.put("message", e.getMessage());
				jo.put("errorCode", errorCode);
			}catch(JSONException je) {}
		}
		return jo.toString();
	}
	/**
	 * Holds the keys every handler reads or writes per scheduler entry. Add and modify require all
	 * six in the body before either one trims the set by type.
	 */
	private static final String[] managerAttributes = {	"scheduler_ip",
														  "scheduler_port",
														  "scheduler_url",
														  "active",
														  "ssl",
														  "isAccessid"};
	
	public String modifyManager(OZHttpServletRequest request) {
		JSONObject jo = new JSONObject();
		String jsonString = getBody(request);
		String tmpStr;
		try {
			JSONObject jo1 = new JSONObject(jsonString);
			
			validParameterEx(jo1, managerAttributes);
			
			OZAttributeList managerAttr = new OZAttributeList();
			for(String key : managerAttributes){
				tmpStr = jo1.optString(key);
				managerAttr.put(key, tmpStr);
			}
			// aliasName names the entry being edited; modifyAliasName is the name it should have
			// afterwards, and is equal to aliasName when there is no rename.
			String aliasName = jo1.optString("aliasName", ""),
				  modifyAliasName = jo1.optString("modifyAliasName", "");
			// Only "TCP" (any case) keeps ip, port and ssl. Any other type, including a missing
			// one, is treated as HTTP and keeps scheduler_url instead. active and isAccessid are
			// kept either way.
			if(jo1.optString("type").equalsIgnoreCase("TCP")){//TCP
				managerAttr.remove("scheduler_url");
			}else{//HTTP
				managerAttr.remove("scheduler_ip");
				managerAttr.remove("scheduler_port");
				managerAttr.remove("ssl");
			}
			OZAttributeList managers = ResourceManager.getInstance().getSchedulerManager().getManagerConfig();
			OZAttributeList configList[] = managers.split();
			if(null == configList || 0== configList.length){
				//설정 정보가 없음.	
			}else{
				String tmpNamespace;
				for(OZAttributeList config : configList){
					tmpNamespace = config.getNamespace();
					// The clash check runs only on a real rename. Renaming "a" to "b" fails with
					// 1040106 if an entry named "b" exists, while saving "a" as "A" passes because
					// the names differ only by case.
					if(aliasName.equalsIgnoreCase(modifyAliasName) == false && tmpNamespace.equalsIgnoreCase(modifyAliasName)){
						throw new WebConsoleException(1040106, "Scheduler server alias already exists");
					}
				}
			}
			
			// The check and this write are separate steps on the manager, so the alias rule holds
			// only against the configuration as it was read above.
			ResourceManager.getInstance().getSchedulerManager().modifySchedulerInfo(aliasName, modifyAliasName, managerAttr);
			
			jo.put("status", 200);
			jo.put("message", "");
			jo.put("errorCode", 0);
		}catch(Exception e) {
			log.error(e);
			try {
				int errorCode = getErrorCode(e, new Hashtable(),1040104);
				jo.put("status", 500);
				jo.put("message", e.getMessage());
				jo.put("errorCode", errorCode);
			}catch(JSONException je) {}
		}
		return jo.toString();
	}
	
	public String addManager(OZHttpServletRequest request) {
		JSONObject jo = new JSONObject();
		String jsonString = getBody(request);
		String tmpStr;
		try {
			JSONObject jo1 = new JSONObject(jsonString);
			
			validParameterEx(jo1, managerAttributes);
			
			OZAttributeList managerAttr = new OZAttributeList();
			for(String key : managerAttributes){
				tmpStr = jo1.optString(key);
				managerAttr.put(key, tmpStr);
			}
			String aliasName = jo1.optString("aliasName", "");
			// Uses the same TCP/HTTP trimming as modifyManager, so the stored entry has only the
			// keys that match its type.
			if(jo1.optString("type").equalsIgnoreCase("TCP")){//TCP
				managerAttr.remove("scheduler_url");
			}else{//HTTP
				managerAttr.remove("scheduler_ip");
				managerAttr.remove("scheduler_port");
				managerAttr.remove("ssl");
			}
			OZAttributeList managers = ResourceManager.getInstance().getSchedulerManager().getManagerConfig();
			OZAttributeList configList[] = managers.split();
			if(null == configList || 0== configList.length){
				//설정 정보가 없음.	
			}else{
				for(OZAttributeList config : configList){
					// Aliases are compared without case, so adding "Main" fails with 1040106 when
					// "main" already exists.
					if(config.getNamespace().equalsIgnoreCase(aliasName)){
						throw new WebConsoleException(1040106, "Scheduler server alias already exists");
					}
				}
			}
			// The manager is only reached after every existing entry has passed the alias check.
			ResourceManager.getInstance().getSchedulerManager().addSchedulerInfo(aliasName, managerAttr);
			jo.put("status", 200);
			jo.put("message", "");
			jo.put("errorCode", 0);
		}catch(Exception e) {
			log.error(e);
			try {
				int errorCode = getErrorCode(e, new Hashtable(),1040103);
				jo.put("status", 500);
				jo.put("message", e.getMessage());
				jo.put("errorCode", errorCode);
			}catch(JSONException je) {}
		}
		return jo.toString();
	}
	
	public String removeManager(OZHttpServletRequest request) {
		JSONObject jo = new JSONObject();
		String jsonString = getBody(request);
		try {
			// The body must be a JSON array of objects, each carrying aliasName, for example
			// [{"aliasName":"a"},{"aliasName":"b"}].
			JSONArray ja = new JSONArray(jsonString);
			validParameter(ja, new String[]{"aliasName"});
			
			String aliasName;
			// Entries are removed one at a time in array order. If one removal throws, the entries
			// before it stay removed and the rest are not attempted.
			for(int i = 0; i < ja.length(); i++) {
				aliasName = (ja.getJSONObject(i)).getString("aliasName");
				ResourceManager.getInstance().getSchedulerManager().removeSchedulerInfo(aliasName);
			}
			jo.put("status", 200);
			jo.put("message", "");
			jo.put("errorCode", 0);
		}catch(Exception e) {
			log.error(e);
			try {
				int errorCode = getErrorCode(e, new Hashtable(),1040105);
				jo.put("status", 500);
				jo.put("message", e.getMessage());
				jo.put("errorCode", errorCode);
			}catch(JSONException je) {}
		}
		return jo.toString();
	}
}
