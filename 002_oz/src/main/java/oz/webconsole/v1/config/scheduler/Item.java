/*
 * Manages scheduler items for the web console: GET reads one task, POST creates items from a
 * multipart upload, PUT edits them and DELETE removes them, each as one request and reply over a
 * scheduler TCP channel whose message type picks the action. Every path returns the scheduler's
 * JSON text on success, and otherwise a status 500 JSON object with the exception message and a
 * per-action error code. Add and modify attach a serverinfoMap holding the request URL and the
 * user's ID and password, drop configMap, and set cfg.type to new or edit. Uploaded files live in
 * a per-call temp directory and travel as one input stream per item; streams, directory and
 * channel are cleaned up in finally.
 */
package oz.webconsole.v1.config.scheduler;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleTask;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleTask;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.path.PathNormalizer;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.upload.MultipartParser;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.StringUtil;

public class Item extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Item");

	private static final String[] getRequiredParams = {
		"ip",
		"port",
		"taskID",
	}; 
	
	/**
	 * The PUT body must hold the address and a req entry; the req content is forwarded without
	 * being inspected here.
	 */
	private static final String[] modifyRequiredParams = {
			"ip",
			"port",
			"req",
	}; 
	
	private static final String[] removeRequiredParams = {
			"ip",
			"port",
			"taskIDs"
	}; 
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		// GET and POST are matched case-sensitively, PUT and DELETE case-insensitively; other
		// methods write nothing.
		if (req.getMethod().equals("GET")) {			
			sendAsJson(resp, getInfo(req));			
		} else if (req.getMethod().equals("POST")) {
			sendAsJson(resp, add(req));
		} else if (req.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(resp, modify(req));
		} else if (req.getMethod().equalsIgnoreCase("DELETE")) {
			sendAsJson(resp, remove(req));
		}
	}
	
	public String getInfo(OZHttpServletRequest req) {
		String jsonString = "";
		OZSCHDRequestWebConsoleTask reqMessage;
		OZSCHDResponseWebConsoleTask resMessage = null;
        SCHDTCPChannel channel = null;
        
		try {
	        // The request URI and taskID are read before validation; both travel in the item-type
	        // message.
	        String serverURL = getRequestURI(req);
	        String taskID = getParameter(req, "taskID");
			validParameter(req, getRequiredParams);
			// Create a new channel.
			channel = getChannel(req);
			channel.connect();
			
			// Create a new message for sending.
			reqMessage = new OZSCHDRequestWebConsoleTask();
			reqMessage.setType(IMessageConst.CONSOLE_SCHEDULER_ITEM);
			reqMessage.setServerURL(serverURL);
			reqMessage.setTaskID(taskID);
			
			// Transfer message.
			channel.sendMessage(reqMessage);		
			resMessage = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();	 
			// Get task information from received message.  
			jsonString = resMessage.getJsonString();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			Hashtable params = new Hashtable();
			// Each handler passes its own code to getErrorCode alongside the exception and an
			// empty table; the result fills errorCode.
			int errorCode = getErrorCode(e, params, 1041810); 
			try {
		        JSONObject jsonObj = new JSONObject();
		        jsonObj.put("status", 500);
		        jsonObj.put("message", e.getMessage());
		        jsonObj.put("errorCode", errorCode);
		        jsonString = jsonObj.toString();		        
			} catch (JSONException e1) {
			}
		} finally {
			if (channel != null) {
				channel.release();
			}
		}
		return jsonString;
	}

	public String add(OZHttpServletRequest req) {
		JSONObject resultObj = new JSONObject();
		String rtnJsonStr = "";
		
		SCHDTCPChannel channel = null;
		OZSCHDRequestWebConsoleTask reqMessage;
		OZSCHDResponseWebConsoleTask resMessage;
		InputStream[] inputStreams = null;

		// Each call gets its own temp directory named by the current time in milliseconds, e.g.
		// tmpdir "/tmp" becomes "/tmp/" plus the millisecond count plus a separator; the check
		// avoids a doubled separator when tmpdir already ends with one.
		String tempPath = System.getProperty("java.io.tmpdir");
		if (!tempPath.endsWith(File.separator)) {
			tempPath += File.separator;
		}
		tempPath += System.currentTimeMillis();
		tempPath += File.separator;

		MultipartParser mp = null;
		String[] req1 = null;
        String[] reqID = null;
        String[] reqDesc = null;
        String[] reqType = null;
        
        try {
			mp = new MultipartParser();
			// Parsing stores the uploaded files under tempPath; the loop below uses the same index
			// j in the name list and the path list, treating them as parallel.
			mp.parse(req, tempPath);

			// GET file names and temp file names from uploaded files. 
       	 	Vector origFileNames = mp.getFileNames();
       	 	Vector tempFileNames = mp.getFilePaths();

       	 	// Read JSON string contains properties of a new item.
       		String reqcontent = mp.getParameters().get("q");
       		JSONObject jsonObj = new JSONObject(reqcontent);
       		// Each req entry must carry iName, cID and desc; type is also read from every entry.
       		validParameter(jsonObj.getJSONArray("req"), new String[] {"iName", "cID", "desc"});
       		// Handle more than one job creation request.
       		JSONArray jsonarr	= jsonObj.getJSONArray("req");
    		req1 = new String[jsonarr.length()];
    		reqID = new String[jsonarr.length()];
    		reqDesc = new String[jsonarr.length()];
    		reqType = new String[jsonarr.length()];
    		
    		for (int idx = 0; idx < jsonarr.length(); idx++) {
    			JSONObject tempObj = jsonarr.getJSONObject(idx);
    			req1[idx] = tempObj.getString("iName");
    			reqID[idx] = tempObj.getString("cID");
    			// A cID of one character, such as "/", is kept as given; longer ones are
    			// normalized.
    			if (reqID[idx].length() > 1) {
    				reqID[idx] = PathNormalizer.normalize(reqID[idx]);
    			}
    			reqDesc[idx] = tempObj.getString("desc");
    			reqType[idx] = tempObj.getString("type");
    		}    		
    		// inputStreams has one slot per item, in the same order as req.
    		inputStreams = new InputStream[req1.length];

    		JSONArray nestedInputStreamResValue	= new JSONArray();
    		for ( int i = 0; i < req1.length; i++) {
				// An empty iName or cID, or a normalized "/cID/iName" over 255 bytes, skips the
				// file lookup and records an error object at the item's index. For example, cID
				// "reports" and iName "a.ozr" give "/reports/a.ozr", 14 bytes, which passes. Bytes
				// come from the default charset, so a multi-byte character counts more than once.
				if ( StringUtil.isEmpty( req1[i]) ) {
					JSONObject tempJSONObj = new JSONObject();
					tempJSONObj.put("id",		req1[i] );
					tempJSONObj.put("errorCode",2010002);
					tempJSONObj.put("message",	"empty value not allowed as an variable: iName");
    				nestedInputStreamResValue.put(i, tempJSONObj);
				} else if ( StringUtil.isEmpty( reqID[i]) ) {
					JSONObject tempJSONObj = new JSONObject();
					tempJSONObj.put("id",		req1[i] );
					tempJSONObj.put("errorCode",2010002);
					tempJSONObj.put("message",	"empty value not allowed as an variable: cID");
    				nestedInputStreamResValue.put(i, tempJSONObj);
				} else if( !( PathNormalizer.normalize("/" + reqID[i] + "/" + req1[i]).getBytes().length <= 255) ) {
					JSONObject tempJSONObj = new JSONObject();
					tempJSONObj.put("id",		req1[i] );
					tempJSONObj.put("errorCode",1010405);
					tempJSONObj.put("message",	"Full path(Category Name + Item Name) is too long.");
    				nestedInputStreamResValue.put(i, tempJSONObj);
				} else {
					// The first uploaded file whose original name ends the normalized "cID/iName"
					// becomes this item's stream, e.g. an upload named "a.ozr" matches
					// "reports/a.ozr".
					String fileName = PathNormalizer.normalize(reqID[i] + "/" + req1[i]);
	         		for (int j = 0; j < origFileNames.size(); j++) {
	         			if (fileName.endsWith((String) origFileNames.get(j))) {
	         				inputStreams[i] = new BufferedInputStream(new FileInputStream((String) tempFileNames.get(j)));
	         				// Marking with the full available size plus one lets a later reset()
	         				// rewind across the whole file.
	         				inputStreams[i].mark(inputStreams[i].available()+1);
	         				break;
	         			}				       			
	         		}
				}
				// The message writes one stream per item; an item without a file sends an empty one.
				if (inputStreams[i] == null) {
					inputStreams[i] = new ByteArrayInputStream(new byte[0]);
				}
			}

    		String serverURL = getRequestURI(req);
    		// User info is fetched with sID as both arguments; its ID and password go into
    		// serverinfoMap with the request URL.
    		IOZUserInfo userInfo = OZRepositoryAdapterFactory.getInstance().getOZRepositoryUser().getUserInfo(sID, sID);
            JSONObject obj = new JSONObject();
            obj.put("URL", serverURL);
            obj.put("ID", userInfo.getUserID());
            obj.put("PWD", userInfo.getPassword());
			// configMap is left out of the outgoing JSON; cfg.type is new here and edit in modify.
			jsonObj.remove("configMap");
            jsonObj.put("serverinfoMap", obj);
            jsonObj.put("cfg.type", "new");
            
			// The channel is chosen from the same JSON object that is then sent as the message.
			channel = getChannelEx(jsonObj);
			channel.connect();
			
			reqMessage = new OZSCHDRequestWebConsoleTask();
			reqMessage.setType(IMessageConst.CONSOLE_SCHEDULER_ITEM_ADD);
			reqMessage.setJsonString(jsonObj.toString());
			// Streams go with the message in req order, one per item, including the empty ones.
			reqMessage.setInputStreams(inputStreams);
			channel.sendMessage(reqMessage);
			
			resMessage = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();
			rtnJsonStr = resMessage.getJsonString();
			// On success the scheduler's JSON text is returned; resultObj is serialized only on
			// failure.
			resultObj.put("status", 200);
	        resultObj.put("message", "");
	        resultObj.put("errorCode", 0);
	        
        } catch (Exception e) {
        	log.error(e);
        	Hashtable ht = new Hashtable();
        	int errorCode = getErrorCode(e, ht, 1041802);
			try {
				resultObj.put("status", 500);
				resultObj.put("message", e.getMessage());
				resultObj.put("errorCode", errorCode);
				rtnJsonStr = resultObj.toString();
			} catch (JSONException e1) {
			}        	
        } finally {        	
        	// Every stream is closed even after a failure; a null slot left by an early exception
        	// throws inside the try and is ignored.
        	if ( inputStreams != null ) {
        		for ( InputStream is : inputStreams ) {
        			try {
        				is.close();
						is = null;
        			} catch (Exception e) {
        			}
        		}
        	}
        	// Streams are closed first, so no upload file is still open when the temp directory is
        	// deleted; the channel is released last.
        	FileUtil.deleteDirectory(new File(tempPath));
        	if (channel != null) {
        		channel.release();
        	}
        }
        return rtnJsonStr;
	}

	public String modify(OZHttpServletRequest req) {
		JSONObject resultObj = new JSONObject();
		String params = getBody(req);
		SCHDTCPChannel channel = null;
	    OZSCHDRequestWebConsoleTask reqMessage;
	    OZSCHDResponseWebConsoleTask resMessage;
	    String jsonString = "";
		
		try {
			String serverURL = getRequestURI(req);
			// serverURL is added to the body before validation, and the whole object, with
			// serverinfoMap and cfg.type edit added, becomes the message JSON.
			JSONObject jsonObj = new JSONObject(params);
			jsonObj.put("serverURL", serverURL);
	        validParameterEx(jsonObj, modifyRequiredParams);
			IOZUserInfo userInfo = OZRepositoryAdapterFactory.getInstance().getOZRepositoryUser().getUserInfo(sID, sID);
			
	        JSONObject obj = new JSONObject();
	        obj.put("URL", serverURL);
	        obj.put("ID", userInfo.getUserID());
	        obj.put("PWD", userInfo.getPassword()); 			
			jsonObj.put("serverinfoMap", obj);
			jsonObj.remove("configMap");
			jsonObj.put("cfg.type", "edit");
			
			
			channel = getChannelEx(jsonObj);
			channel.connect();
			
            reqMessage = new OZSCHDRequestWebConsoleTask();
            reqMessage.setType(IMessageConst.CONSOLE_SCHEDULER_ITEM_MODIFY);
            reqMessage.setJsonString(jsonObj.toString());
			channel.sendMessage(reqMessage);
			
			resMessage = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();
			jsonString = resMessage.getJsonString();
			// On success the scheduler's reply text is returned, and these fields are not.
			resultObj.put("status", 200);
            resultObj.put("message", "");
	        
        } catch (Exception e) {
        	log.error(e);
        	Hashtable ht = new Hashtable();
        	int errorCode = getErrorCode(e, ht, 1041803);
			try {
				resultObj.put("status", 500);
				resultObj.put("message", e.getMessage());
				resultObj.put("errorCode", errorCode);
				jsonString = resultObj.toString();				
			} catch (JSONException e1) {
			}        	
        } finally {
        	if (channel != null) {
        		channel.release();
        	}
        }
        return jsonString;
	}
	
	public String remove(OZHttpServletRequest req) {
		JSONObject resultObj = new JSONObject();
		String params = getBody(req);
		SCHDTCPChannel channel = null;
	    OZSCHDRequestWebConsoleTask reqMessage;
	    OZSCHDResponseWebConsoleTask resMessage;
	    String jsonString = "";
		
		try {
			// The parsed body plus serverURL is sent whole; taskIDs must be present, but its form
			// is not checked here.
			JSONObject jsonObj = new JSONObject(params);
			String serverURL = getRequestURI(req);
			jsonObj.put("serverURL", serverURL);
			validParameterEx(jsonObj, removeRequiredParams);
			
			channel = getChannelEx(jsonObj);
			channel.connect();
			
            reqMessage = new OZSCHDRequestWebConsoleTask();
            reqMessage.setType(IMessageConst.CONSOLE_SCHEDULER_ITEM_DELETE);
            reqMessage.setJsonString(jsonObj.toString());
			channel.sendMessage(reqMessage);
			
			resMessage = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();
			jsonString = resMessage.getJsonString();
			
			resultObj.put("status", 200);
            resultObj.put("message", "");
	        
        } catch (Exception e) {
        	log.error(e);
        	Hashtable ht = new Hashtable();
        	// This handler's code goes to getErrorCode with the exception and an empty table.
        	int errorCode = getErrorCode(e, ht, 1041804);
			try {
				resultObj.put("status", 500);
				resultObj.put("message", e.getMessage());
				resultObj.put("errorCode", errorCode);
				jsonString = resultObj.toString();				
	        } catch (JSONException e1) {
			}        	
        } finally {
        	if (channel != null) {
        		channel.release();
        	}
        }
        return jsonString;
	}
	
	/**
	 * Prints the keys of a sample JSON object, with "=value" for string values. It then prints the
	 * text from index 4 up to the last dot of a sample key: "odi.K_CarOrders.args1" gives
	 * "K_CarOrders".
	 */
	public static void main(String[] args) {
		
		JSONObject jo = new JSONObject(" {\"external_program_check\": \"check\",\"viewer.childcount\": \"0\",\"URLSetting\": []}");
		for (String key : JSONObject.getNames(jo)) {
			if (jo.get(key) instanceof String) {
				System.out.println(key +"="+jo.getString(key));
			} else {
				System.out.println(key );
			}
		}
		
		String config = "odi.K_CarOrders.args1";
		config = config.substring(4, config.lastIndexOf("."));
		System.out.println(config);
	}
}
