/*
 * Manages how HTML5 viewing is served. Either the server itself is used (manager type 0, with
 * shared-directory and viewer settings), or a list of named external manager entries is kept
 * through the scheduler methods of SVGViewerManager (type 1). call routes GET, POST, PUT and
 * DELETE to getManager, addManager, modifyManager and removeManager, and sends each returned JSON
 * string through sendAsJson; other methods get no response from this class. Every handler builds
 * the same status, errorCode and message envelope and reaches the shared configuration through
 * ResourceManager.getInstance().getSVGViewerManager().
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.svgviewer.SVGViewerManager;
import oz.framework.svgviewer.SchedulerInfo;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;

public class Html5manager extends BaseRestfulService {
	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Html5manager");
	
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if(req.getMethod().equalsIgnoreCase("GET")){
			sendAsJson(resp, getManager(req));
			return;
		}else if(req.getMethod().equalsIgnoreCase("POST")){
			sendAsJson(resp, addManager(req));
			return;
		}else if(req.getMethod().equalsIgnoreCase("PUT")){
			sendAsJson(resp, modifyManager(req));
			return;
		}else if(req.getMethod().equalsIgnoreCase("DELETE")){
			sendAsJson(resp, removeManager(req));
			return;
		}
	}
	
	
	/**
	 * Attribute names of one external manager entry. addManager and modifyManager copy exactly
	 * these from the request body, and getManager reads exactly these before adding its derived
	 * fields.
	 */
	private final static String[] managerKeys		= new String[] {
			"html5manager_ip",
			"html5manager_port",
			"html5manager_url",
			"serverURL",
			"ssl",
			"isAccessid",
			"active"
	};
	/**
	 * Properties written by the type-0 path of modifyManager; html5ManagerType is stored there as
	 * a name rather than as its number.
	 */
	private final static String[] managerPropertyKeys		= new String[] {
			"html5ManagerType",
			"OZServer.ViewerType",
			"OZServer.SharedDirectory",
			"OZServer.DeleteFileTime",
			"OZServer.ServerURL"};
	
	private final String managerTypeKey = "html5ManagerType";
	private final String viewerTypeKey = "OZServer.ViewerType";
	private final String sharedDirectoryKey = "OZServer.SharedDirectory";
	private final String deleteFileTimeKey = "OZServer.DeleteFileTime";
	private final String serverUrlKey = "OZServer.ServerURL";
	/**
	 * Read by getManager but absent from managerPropertyKeys, so modifyManager never writes it.
	 */
	private final String viewerTimeoutKey = "OZServer.ViewerTimeout";
   	
	public String getManager(OZHttpServletRequest httpQuery) {
	        
	        JSONObject result = new JSONObject();

	        try {        	
	        	
	        	SVGViewerManager viewerManager = ResourceManager.getInstance().getSVGViewerManager();
	        	JSONArray arry = new JSONArray();
	        	JSONObject serverType = new JSONObject();
	        	
	        	// The branches are exclusive. With the server in use, serverType gets the stored
	        	// properties and the result array stays empty. Otherwise serverType gets fixed
	        	// defaults and the external entries are listed.
	        	if(viewerManager.getUseServer()) {
	        		SortProperties useProps = viewerManager.getUseServerProps();
	        		
	        		serverType.put(managerTypeKey,0);
	        		serverType.put(sharedDirectoryKey, useProps.getProperty(sharedDirectoryKey));
	        		serverType.put(viewerTypeKey, useProps.getProperty(viewerTypeKey));
	        		serverType.put(viewerTimeoutKey, useProps.getProperty(viewerTimeoutKey));
	        		serverType.put(deleteFileTimeKey, useProps.getProperty(deleteFileTimeKey));
	        		serverType.put(serverUrlKey, useProps.getProperty(serverUrlKey));
				}else {
					serverType.put(managerTypeKey,1);
					serverType.put(sharedDirectoryKey, "");
		        	serverType.put(viewerTypeKey, "Applet");
		        	serverType.put(viewerTimeoutKey, 0);
		        	serverType.put(deleteFileTimeKey, 20);
		        	serverType.put(serverUrlKey, "");
		    		
		    		
		        	// Each list from split is one entry whose namespace serves as its alias; a
		        	// null or empty result leaves the array empty.
		        	OZAttributeList[] dsList = ResourceManager.getInstance().getSVGViewerManager().getManagerConfig().split();
		    		
		    		if( dsList == null || dsList.length == 0) {
		    			
		    		}else {
		    			for(int i=0, k=dsList.length; i<k; i++){
		    	    		JSONObject manager = new JSONObject();
		    	    		
		    	    		// Entries without a namespace are skipped. Because arry.put(i, ...)
		    	    		// places each later entry at its own index, a skip leaves a gap rather
		    	    		// than shifting later entries down.
		    	    		if(StringUtil.isEmpty(dsList[i].getNamespace())) {
		    	    			continue;	
		    	    		};
		    	    			    	    		
			            	manager.put("aliasName", dsList[i].getNamespace());
			            	
		                	for(String name : managerKeys) {
		                		// Same typing as the health checker: "true" or "false" becomes a
		                		// boolean, and a port "9000" becomes the number 9000. This is why
		                		// html5manager_addr below is built with optString.
		                		String value = getAttr(dsList[i], name, "");
		                		
		                		if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
		                			manager.put(name, value.equalsIgnoreCase("true"));
		                		}else if (value.length() > 0 && value.matches("^[0-9]*$")) {
		                			manager.put(name, StringUtil.toInt(value, 0));
		        				}else {
		        					manager.put(name, value);
		        				}
		                	}
		                	
		                	boolean ssl = manager.optString("ssl","false").equalsIgnoreCase("true");
		                	
		                	// A non-empty URL decides the type. HTTP uses the URL as the address;
		                	// otherwise TCP joins ip and port, so ip viewerhost and port 9000 give
		                	// viewerhost:9000. In the TCP case ssl is rewritten as a boolean that
		                	// is false unless the stored value was "true".
		                	if(!StringUtil.isEmpty(manager.optString("html5manager_url", ""))){
		                		manager.put("type", "HTTP");
		                		manager.put("html5manager_addr",manager.optString("html5manager_url"));
		                	}else{
		                		manager.put("type", "TCP");
		                		manager.put("html5manager_addr",manager.optString("html5manager_ip")+":"+manager.optString("html5manager_port"));
		                		manager.put("ssl", ssl);
		                	}
		                	
		                	// A missing value or any value other than "true" counts as inactive.
		                	boolean  active = manager.optString("active", "false").equalsIgnoreCase("true");
		                	
		                	manager.put("active", active);
		                	
		                	boolean  alive = false;
		                	
		                	// Liveness is looked up only for active entries; an inactive entry
		                	// always reports status false.
		                	if(active) {
		                		// When getSchedulerInfo returns null the entry reports not alive.
		                		SchedulerInfo schedulerInfo = viewerManager.getSchedulerRoundRobin().getSchedulerInfo(dsList[i].getNamespace(),false);
		                		
		                		if(schedulerInfo != null) {
		                			alive = schedulerInfo.isAlive();
		                		}else {
		                			alive = false;
		                		}
		                		
		                	}
		                	
		                	manager.put("status", alive);
		                	
			            	arry.put(i,manager);
			            	
		    		    }
		    			
		    		}
				}
	        	
	        	
	        	result.put("serverType", serverType);

	        	result.put("result", arry);
                result.put("status", 200);
        		result.put("errorCode", 0);
        		result.put("message", "");
                
	        } catch (Exception e) {
	                logger.error(e);
	                try {
		                result.put("status", 500);
		        		// Unlike the other handlers, a read failure always reports the fixed code
		        		// 1030801 instead of going through getErrorCode.
		        		result.put("errorCode", 1030801);
		        		result.put("message", e.getMessage());   
	                } catch (JSONException e1) {
	                    //ignore
	                }
	        }

	        return result.toString();
	}
	
	
	public String modifyManager(OZHttpServletRequest req) {
		JSONObject result = new JSONObject();
		String params = getBody(req);
		
		try {
			JSONObject js = new JSONObject(params);
			
			// A body without html5ManagerType reads as 0 and takes the server-settings path.
			if(js.optInt(this.managerTypeKey, 0) == 0) {
				validParameterEx(js, managerPropertyKeys);
				
				String viewerType = js.optString(this.viewerTypeKey);
				String osName = System.getProperty("os.name");
				// The EXE viewer type is refused unless os.name starts with Windows; the
				// comparison ignores case for the viewer type but not for the OS name.
				if(!osName.startsWith("Windows") && viewerType.equalsIgnoreCase("EXE")){
					throw new WebConsoleException("EXE Viewer is available in Windows. your OS name is " + osName);
				}
				
				String sharedDirectory = js.optString(this.sharedDirectoryKey);
				// The shared directory must already exist on this server's filesystem; nothing
				// here creates it.
				if(!new File(sharedDirectory).exists()) {
					throw new WebConsoleException(1030809,"The operation cannot be performed because the configured SharedDirectory path is invalid.");
				}
				
				SortProperties sortProperties = new SortProperties();
				
				for(String name : managerPropertyKeys) {
					if(name.equalsIgnoreCase(managerTypeKey)) {
						// "0" is stored as OZServer and any other value as HTML5ManagerServer.
						sortProperties.setProperty(name,js.optString(name).equalsIgnoreCase("0")? "OZServer" : "HTML5ManagerServer");
					}else {
						sortProperties.setProperty(name, js.optString(name,""));
					}
				}	
				
				// Only the type-0 path calls save; the type-1 path below changes a single entry
				// through modifySchedulerInfo instead.
				ResourceManager.getInstance().getSVGViewerManager().save(sortProperties);
			}else {
				validParameterEx(js, managerKeys);
				OZAttributeList oal = new OZAttributeList();
				
				for(String name : managerKeys) {
					// Every key is copied as a string before pruning, so a key missing from the
					// body still enters the list with an empty value.
					oal.put(name,js.optString(name));
				}
				
				// Only fields that fit the connection type are kept: TCP drops the URL, and any
				// other type, including a missing one, drops ip, port and ssl.
				if(js.optString("type").equalsIgnoreCase("TCP")) {
					oal.remove("html5manager_url");
				}else {
					oal.remove("html5manager_ip");
					oal.remove("html5manager_port");
					oal.remove("ssl");
				}
				
				String aliasName = js.optString("aliasName","");
				String modifyAliasName = js.optString("modifyAliasName","");
				// Both names are passed as given and default to empty. Rename and not-found cases
				// are left to modifySchedulerInfo, whose message texts the catch block pairs with
				// codes.
				ResourceManager.getInstance().getSVGViewerManager().modifySchedulerInfo(aliasName,modifyAliasName,oal);
			}
			
			result.put("status", 200);
	        result.put("errorCode", 0);
	        result.put("message", "");
		}catch (Exception e) {
            logger.error(e);
            try {
            	Hashtable<String,Integer> messages = new Hashtable<String,Integer>();
            	// Pairs exception message texts with error codes; getErrorCode receives this table
            	// together with 1030803.
            	messages.put("alias name is exits", 1030805);
            	messages.put("alias name is not exits", 1030806);
            	int code = getErrorCode(e, messages, 1030803);
                result.put("status", 500);
	        	result.put("errorCode", code);
	        	result.put("message", e.getMessage());  
            } catch (JSONException e1) {
                //ignore
            }
        }
		
		return result.toString();
	}
	
	
	public String addManager(OZHttpServletRequest req) {
		JSONObject result = new JSONObject();
		String params = getBody(req);
		
		try {
			JSONObject js = new JSONObject(params);
			
			validParameterEx(js, managerKeys);
			OZAttributeList oal = new OZAttributeList();
			
			for(String name : managerKeys) {
				oal.put(name,js.optString(name));
			}
			
			
			
			// aliasName is not in managerKeys, so it names the entry and is not stored among its
			// attributes.
			String aliasName = js.optString("aliasName","");
			
			// Same pruning as in modifyManager, so adding and modifying keep identical field sets
			// for each type.
			if(js.optString("type").equalsIgnoreCase("TCP")) {
				oal.remove("html5manager_url");
			}else {
				oal.remove("html5manager_ip");
				oal.remove("html5manager_port");
				oal.remove("ssl");
			}
			ResourceManager.getInstance().getSVGViewerManager().addSchedulerInfo(aliasName,oal);
				
			result.put("status", 200);
	        result.put("errorCode", 0);
	        result.put("message", "");
		}catch (Exception e) {
            logger.error(e);
            try {
            	Hashtable<String,Integer> messages = new Hashtable<String,Integer>();
            	messages.put("alias name is exits", 1030805);
            	// Only the duplicate-alias message has its own code here; 1030802 is passed
            	// alongside the table.
            	int code = getErrorCode(e, messages, 1030802);
                result.put("status", 500);
	        	result.put("errorCode", code);
	        	result.put("message", e.getMessage());  
            } catch (JSONException e1) {
                //ignore
            }
        }
		
		return result.toString();
	}
	
	public String removeManager(OZHttpServletRequest req) {
		JSONObject result = new JSONObject();
		String params = getBody(req);
		
		try {
			// The body must be a JSON array of objects, each carrying aliasName, for example
			// [{"aliasName":"a"},{"aliasName":"b"}].
			JSONArray js = new JSONArray(params);
			validParameter(js, new String[]{"aliasName"});
			
			// Removals run in array order and this loop does not undo earlier ones. An exception
			// at one entry leaves earlier removals in place and later entries untouched.
			for(int i=0,k=js.length();i<k;i++) {
				JSONObject aliasName = js.getJSONObject(i);
				ResourceManager.getInstance().getSVGViewerManager().removeSchedulerInfo(aliasName.getString("aliasName"));
			}
			
			result.put("status", 200);
	        result.put("errorCode", 0);
	        result.put("message", "");
		}catch (Exception e) {
            logger.error(e);
            try {
            	Hashtable<String,Integer> messages = new Hashtable<String,Integer>();
            	messages.put("alias name is not exits", 1030806);
            	int code = getErrorCode(e, messages, 1030804);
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
