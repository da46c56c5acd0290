/*
 * Lists, uploads and deletes external files on a scheduler over a TCP channel. GET sends the
 * parent query parameter as the directory; DELETE forwards its JSON body. POST is multipart: the
 * uploaded parts are written to a per-request temporary directory, the JSON query comes from the
 * form parameter "q", and the first part whose name occurs in fileName is opened and sent with the
 * message. Each handler returns the scheduler's JSON or a status 500 JSON error and releases its
 * channel in finally; add also removes its temporary directory and closes the file stream.
 */
package oz.webconsole.v1.config.scheduler.file;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleFile;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleFile;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.upload.MultipartParser;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.GzipRequestChecker;

public class External extends BaseRestfulService{


	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ExternalFile");
	private static final String[] requiredGetParams = {"ip", "port", "parent"};
	/**
	 * Used by both add, which checks the "q" JSON, and remove, which checks the request body.
	 */
	private static final String[] requiredPostParams = {"ip", "port", "parent", "fileName"};

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if(req.getMethod().equals("GET")){
			sendAsJson(resp, getInfo(req));
		}else if(req.getMethod().equals("POST")){
			sendAsJson(resp, add(req));
		}else if(req.getMethod().equals("DELETE")){
			sendAsJson(resp, remove(req));
		}
	}

	public String getInfo(OZHttpServletRequest httpReq) {
		String rtnStr = "";
		SCHDTCPChannel tp = null;
		try {
			validParameter(httpReq, requiredGetParams);

			String parent = getParameter(httpReq, "parent");

			tp = getChannel(httpReq);
			tp.connect();

			OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_EXTERNAL_FILE);
			req.setDirectory(parent);
			tp.sendMessage(req);
			
			OZSCHDResponseWebConsoleFile response = (OZSCHDResponseWebConsoleFile) tp.receiveMessage();
			rtnStr = response.getJsonString();

		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			int errorCode = getErrorCode(e1, new Hashtable<String, Integer>(), 1041201);

			try {
				JSONObject json = new JSONObject();
				json.put("status", 500);
				json.put("message", e1.getMessage());
				json.put("errorCode", errorCode);
				rtnStr = json.toString();
			} catch (JSONException e2) {
				// Never reach here.
			} 
		} finally {
			if(tp != null) tp.release();
		}

		return rtnStr;
	}
	
	public String add(OZHttpServletRequest httpReq) {
		JSONObject obj = new JSONObject();
		String rtnStr = "";

		String tmp = System.getProperty("java.io.tmpdir");
		// The separator is appended only when missing, so the path below never gets a doubled
		// separator.
		if (!tmp.endsWith(File.separator)) {
			tmp += File.separator;
		}
		// The directory is named after the current time in milliseconds; a tmpdir of "/tmp/" and a
		// time of 12345 give "/tmp/12345/".
		String reqTmpDir = tmp + System.currentTimeMillis();
		String uploadDir = reqTmpDir + File.separator;
		InputStream fis = null;
		SCHDTCPChannel tp = null;
		
		try {
			MultipartParser multi = new MultipartParser();
			// The parser writes the uploaded parts under uploadDir and exposes their names and
			// paths in matching order.
			multi.parse(httpReq, uploadDir);
			
			Vector<String> names = multi.getFileNames();
		    Vector<String> paths = multi.getFilePaths();
		    Hashtable<String, String> params = multi.getParameters();
			
			String query = params.get("q");
			
			// The JSON query arrives as a form field rather than as the request body, because the
			// body is multipart.
			JSONObject json = new JSONObject(query);
			validParameterEx(json, requiredPostParams);
			
			String fileName = json.getString("fileName");
			
			// use the first uploaded part whose name occurs in the requested file name
			for(int i=0; i < names.size(); i++){
		    	// lastIndexOf is a substring test: fileName "dir/a.ozr" matches a part named
		    	// "a.ozr". If no part matches, fis stays null and the message is sent with a null
		    	// stream.
		    	if(fileName.lastIndexOf(names.get(i)) > -1){
		    		// The file stream goes through GzipRequestChecker.checkGzip before it is
		    		// attached to the message.
		    		fis = GzipRequestChecker.checkGzip(new FileInputStream(paths.get(i)));
		    		break;
		    	}
		    }

			tp = getChannelEx(json);
			tp.connect();

			OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_EXTERNAL_FILE_ADD);
			// The raw "q" string is forwarded as received, not a re-serialized JSONObject.
			req.setJsonString(query);
			req.setInputStream(fis);
			
			tp.sendMessage(req);
			
			OZSCHDResponseWebConsoleFile response = (OZSCHDResponseWebConsoleFile) tp.receiveMessage();
			rtnStr = response.getJsonString();

		} catch (Exception e1) {
			logger.error(e1);
			int errorCode = getErrorCode(e1, new Hashtable<String, Integer>(), 1041202);

			try {
				obj.put("status", 500);
				obj.put("message", e1.getMessage());
				obj.put("errorCode", errorCode);
				rtnStr = obj.toString();
			} catch (JSONException e2) {
				// Never reach here.
			} 
		} finally{
			// Runs on both the success and the failure path, so uploaded parts are removed from
			// the temporary directory either way.
			FileUtil.deleteFile(new File(uploadDir));
			if(fis != null){
				// Close errors are swallowed so the channel release below still runs.
				try{ fis.close(); fis=null; } catch(Exception ign){}
			}
			if(tp != null) tp.release();
		}

		return rtnStr;
	}

	public String remove(OZHttpServletRequest httpReq) {
		JSONObject obj = new JSONObject();
		String body = getBody(httpReq);
		String rtnStr = "";
		SCHDTCPChannel tp = null;

		try {
			JSONObject json = new JSONObject(body);
			// Deletion needs fileName as well as parent, ip and port in the body.
			validParameterEx(json, requiredPostParams);

			tp = getChannelEx(json);
			tp.connect();

			OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_EXTERNAL_FILE_DELETE);
			req.setJsonString(json.toString());
			tp.sendMessage(req);
			
			OZSCHDResponseWebConsoleFile response = (OZSCHDResponseWebConsoleFile) tp.receiveMessage();
			rtnStr = response.getJsonString();

		} catch (Exception e1) {
			logger.error(e1);
			// 1041202 is passed for uploads and 1041203 for deletes.
			int errorCode = getErrorCode(e1, new Hashtable<String, Integer>(), 1041203);

			try {
				obj.put("status", 500);
				obj.put("message", e1.getMessage());
				obj.put("errorCode", errorCode);
				rtnStr = obj.toString();
			} catch (JSONException e2) {
				// Never reach here.
			} 
		} finally {
			if(tp != null) tp.release();
		}

		return rtnStr;
	}

}
