/*
 * Lists and serves the scheduler's monitor log files to a web console, as JSON metadata or as a
 * path to one file or to a temporary zip of several. Subclasses change the log kind by overriding
 * the protected fields and the two hooks that list files and name the fallback log file. Both
 * public methods turn an empty group id, or any group id when access setting is disabled, into
 * "/", which means the log directory itself. Any other group id names one subdirectory of it.
 * Failures are caught and reported in the returned object, with error codes offset from errorBase,
 * rather than thrown.
 */
package oz.scheduler.logfile;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.PropertiesManager;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.ZipStreams;
import oz.webconsole.exception.WebConsoleException;

public class MonitorLogAction extends BaseConfigHandler{
	/** What differs between the scheduler's log kinds (ScLogAction, EFormMonitorLogAction). */
	protected String fileKey = "MONITOR.File";
	/**
	 * Error codes are errorBase plus an offset: 3 for a listing failure, 4 as the download default
	 * and 5 when zipping fails, so 1041503, 1041504 and 1041505 with this base.
	 */
	protected int errorBase = 1041500;
	/**
	 * Only the tail of the temporary zip name; downloadLogFiles prefixes it with the current time
	 * in milliseconds and an underscore, giving <millis>_sc_monitorLog_files.zip.
	 */
	protected String zipName = "sc_monitorLog_files.zip";
	protected String label = "MonitorLog";

	/**
	 * Hook called by listLogFiles with the already normalized group id; a subclass overrides it to
	 * list another kind of log.
	 */
	protected File[] listFiles(String groupId) throws Exception {
		return ClientManager.getInstance().getMonLogFileList(groupId, 0L);
	}

	protected String defaultLogFile() {
		return LogConfigurator.getInstance().getMonitorFile();
	}
	private static final OZLog logger = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +".SC.MonitorLogFile");
	
	/**
	 * On success the JSON holds "result" with one object per file (name, last-modified millis,
	 * size in bytes), status 200 and errorCode 0. On any exception it holds status 500, the
	 * exception message and errorCode errorBase + 3, and no "result" key.
	 */
	public JSONObject listLogFiles(String groupId){
		JSONObject result = new JSONObject();
		if(StringUtil.isEmpty(groupId)){
			groupId = "/";
		}
		if(!PropertiesManager.isAccessSettingEnabled()){
			groupId = "/";
		}
		try{
			JSONArray resultArray = new JSONArray();
			File[] files = listFiles(groupId);
			// A null array from listFiles throws here and is reported as a 500 like any other
			// failure.
			for(int i=0 ; i < files.length ; i++){
				JSONObject object = new JSONObject();
				object.put("fileName", files[i].getName());
				object.put("lastModifiedTime", files[i].lastModified());
				object.put("size", files[i].length());
				resultArray.put(object);
			}
			result.put("result", resultArray);
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		}catch(Exception e){
			logger.error(e);
			try{
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", errorBase + 3);
			}catch(JSONException e1){		}
		}finally{
		}
		return result;
	}	
	/**
	 * The request must look like {"req":{"groupId":...,"fileNames":[...]}}. One name returns that
	 * file's own path with isGzip as passed in; any other count zips the files into the temp
	 * directory, returns the zip's path and forces isGzip to false. Every value in the Hashtable
	 * is a string, and isGzip is set only on success.
	 */
	public Hashtable downloadLogFiles(String json, boolean isGzip){
		Hashtable htResultTable = new Hashtable();
		String fileName = null;
		String groupId;
		ClientManager cmgr = ClientManager.getInstance();
		Object webLock = null;
		try{			
	    	// The path configured under fileKey is used only if that file exists, and only its
	    	// parent directory matters, as the base for single-file requests.
	    	String smcLogFile = cmgr.getLogConfiguration().getProperty(fileKey);
    		File lumLogFile = new File(smcLogFile);
    		if(!lumLogFile.exists()){	// fall back to the configured monitor log file
    			smcLogFile = defaultLogFile();
	    		lumLogFile = new File(smcLogFile);
    		}
			File logDir = new File(lumLogFile.getParent());
			
			JSONObject jsonReq = new JSONObject(json);
			JSONObject jsonCond = jsonReq.getJSONObject("req");
			groupId = jsonCond.optString("groupId", "/");
			if(StringUtil.isEmpty(groupId)) groupId = "/";
			if(!PropertiesManager.isAccessSettingEnabled()){
				groupId = "/";
			}
			JSONArray jsonFileNames = jsonCond.getJSONArray("fileNames");
			if(jsonFileNames.length() == 1) {
				String baseDir;
				if(groupId.equals("/")){
					baseDir = logDir.getPath();
					fileName = logDir + File.separator + jsonFileNames.getString(0);
				} else {	// the group id is used as a relative sub directory
					// Stripping the leading slash makes "/g1" and "g1" name the same subdirectory,
					// logDir/g1/<name>.
					if (groupId.startsWith("/")) {
						groupId = groupId.substring(1);
					}
					// Group ids that contain a path are refused, so a group can only be one
					// directory level below the log directory.
					if (StringUtil.containsPath(groupId)) {
						throw new Exception("File Not Found :The file name includes the path.");
					} else {
						baseDir = logDir + File.separator + groupId;
						fileName = logDir + File.separator + groupId + File.separator + jsonFileNames.getString(0);
					}
				}
				// Canonical paths resolve ".." and links, so a file name such as "../x" that
				// leaves baseDir is refused even after the group id passed its own check.
				if(!isInDirectory(new File(baseDir), new File(fileName)))
					throw new Exception("File Not Found :The file name includes the path.");
				if(!(new File(fileName)).exists())
					throw new Exception("File Not Found :" + fileName);
			} else {
				isGzip = false;
				String fileNames[] = new String[jsonFileNames.length()];
				InputStream is[] = new InputStream[jsonFileNames.length()];
				File files[] = new File[jsonFileNames.length()];
				for(int i=0;i<jsonFileNames.length();i++){
					fileNames[i] = jsonFileNames.getString(i);
					// Multi-file requests resolve names against the directory of the log appender
					// file, cut after its last '/', and not against the directory used for single
					// files.
					String fullLogPath = PropertiesManager.getLogAppenderFileName();
					String path = fullLogPath.substring(0, fullLogPath.lastIndexOf('/')+1);
					String baseDir;
					if(groupId.equals("/")){
						baseDir = path;
						path = path + fileNames[i];
					} else {		// the group id is used as a relative sub directory
						if (groupId.startsWith("/")) {
							groupId = groupId.substring(1);
						}
						if (StringUtil.containsPath(groupId)) {
							throw new Exception("File Not Found :The file name includes the path.");
						} else {
							baseDir = path + File.separator + groupId;
							path = path + File.separator + groupId + File.separator + fileNames[i];
						}
					}
					if(!isInDirectory(new File(baseDir), new File(path)))
						throw new Exception("File Not Found :The file name includes the path.");
					files[i] = new File(path);
					// Each file is opened as it is resolved; a missing file throws
					// FileNotFoundException and ends the request before any zip is written.
					is[i] = new BufferedInputStream(new FileInputStream(files[i]));
				}
				fileName = System.currentTimeMillis()+"_"+zipName;
				
				String tmpPath = System.getProperty("java.io.tmpdir");
				// The temp directory property may lack a trailing separator, and the zip name is
				// appended directly.
				if(!tmpPath.endsWith(File.separator)) tmpPath += File.separator;
				String zippedPath = tmpPath + fileName;
				
				// A false return from the zip helper is reported with code errorBase + 5 and the
				// zip's path.
				if (!ZipStreams.compressStreams(is,new FileOutputStream(zippedPath),fileNames,"UTF-8")) 
                    throw new WebConsoleException(errorBase + 5, "File Not Found :" + zippedPath);
				fileName = zippedPath;
			}
			logger.info("[" + label + " : "+ fileName+"] SC log file is returned.");
			htResultTable.put("result", "true");
			htResultTable.put("errMsg", "");
			htResultTable.put("fileName", fileName);
			htResultTable.put("isGzip", isGzip+"");
			htResultTable.put("errorCode", "0");
		}catch(Exception e){
		    htResultTable.put("result", "false");
            htResultTable.put("errMsg", e.getMessage());
            htResultTable.put("fileName", "");
            JSONObject errObj = new JSONObject();
        	// The exception and errorBase + 4 are passed to the inherited getErrorCode, together
        	// with a fresh JSON object, to pick the code.
        	htResultTable.put("errorCode",getErrorCode(errObj,e, errorBase + 4) + "");
		}finally{
		}
		return htResultTable;
	}		

	/**
	 * Returns true only when the file's canonical path starts with the directory's canonical path
	 * plus a separator. The added separator keeps /logs/g1 from matching /logs/g10/x, and the
	 * directory itself does not count as inside.
	 */
	private static boolean isInDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if(!dirPath.endsWith(File.separator)) dirPath += File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}
}
