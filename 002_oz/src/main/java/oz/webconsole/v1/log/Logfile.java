/*
 * Serves log files kept by OZLogManager. GET lists the files of one log group with name,
 * modification time and size, and POST sends the requested files back as a download. A group other
 * than SLASH is used only when the security policy enables log groups; otherwise both paths fall
 * back to SLASH. Several files are zipped into a temporary file in the temporary directory. A
 * single file is sent as is or, when the request accepts gzip, compressed into a temporary file
 * and sent with a Content-Encoding header. The finally block closes the sent stream and deletes
 * any temporary file.
 */
package oz.webconsole.v1.log;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.GzipRequestChecker;
import oz.webconsole.util.PathUtil;
import oz.webconsole.util.StreamCloser;
import oz.webconsole.util.ZipStreams;
import oz.webconsole.v1.monitoring.common.Parameters;

public class Logfile extends BaseRestfulService {
    
    private final static OZLog			logfileLogger	= OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".log.LogFile");
    
    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        
        if(request.getMethod().equalsIgnoreCase("GET")){
            
            String json = getLogList(request);
            sendAsJson(response, json);
        } 
        else if(request.getMethod().equalsIgnoreCase("POST")){
            
            downloadLogFile(request,response);
        }
	}
	
	public String getLogList(OZHttpServletRequest request){
	    
	    // An absent or empty groupId means the root group.
	    String groupId = request.getParameter("groupId");
	    if(StringUtil.isEmpty(groupId))
	        groupId = SLASH;
	    
        // without log group access only the root log folder is listed
        if(!ResourceManager.getInstance().getSecurityPolicyManagerEx().isLogGroupEnabled()) {
            groupId = SLASH;
        }
	    
        JSONObject result = new JSONObject();
		
		try {
			
			JSONArray logList = new JSONArray();
			
			java.io.File[] fileList = OZLogManager.getInstance().getLogFileList(groupId,0L);
			
			for(int i = 0; i < fileList.length; i++) {
			    
			    JSONObject logInfo = new JSONObject();

			    logInfo.put("fileName",fileList[i].getName());
			    // lastModified is in milliseconds since the epoch and size is the length in bytes,
			    // both as File reports them.
			    logInfo.put("lastModifiedTime",fileList[i].lastModified());
			    logInfo.put("size", fileList[i].length());
			    
			    logList.put(logInfo);
			}
			
			result.put("result", logList);
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} 
		catch (Exception e) {
			
			logfileLogger.error(e);
		
			try {
				int errorCode = getErrorCode(e, new Hashtable(), 1060003);
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", errorCode);

			} catch (JSONException e1) {
			}
		}
		finally{
		}
		return result.toString();
	}
	
    public void downloadLogFile(OZHttpServletRequest request, OZHttpServletResponse response) {

        String body = getBody(request);

        OutputStream out = null;
        String zipTempFilePath = null;
        String oneFileName = null;

        InputStream[] iss = null;
        File gzipTempFile = null;
        
        String path = Parameters.TEMPORARY_DIRECTORY.getPath();
        
        // This time prefixes both kinds of temporary file name; for example, 1700000000000 gives
        // 1700000000000_log_files.zip.
        long time = System.currentTimeMillis();
        
        String downloadFileName = null;
        
        InputStream gzipStream = null;
        
        String[] origFileNames = null;
        
        JSONObject param = null;
        boolean gzipMode = false;
        try {
            // The body must look like {"req": {"groupId": ..., "fileNames": [...]}}; groupId may
            // be left out.
            param = new JSONObject(body);
            
            gzipMode = GzipRequestChecker.isGzipAccepted(request);
            
            String reqCharset = "UTF-8";
            String accept = request.getHeader("accept-language");
            if(accept == null)
            	accept = "";
            
            // The charset handed to ZipStreams.zip is UTF-8 only when Accept-Language contains
            // "utf-8" in any case; any other header, including a missing one, selects EUC-KR.
            if(accept.toLowerCase().indexOf("utf-8") >= 0) {
            	reqCharset = "UTF-8";
            }
            else {
            	reqCharset = "EUC-KR";
            }
            
            JSONObject req = param.getJSONObject("req");
            
            String groupId = req.optString("groupId", SLASH);
            
	        if(StringUtil.isEmpty(groupId))
	            groupId = SLASH;
            
            // Same rule as the listing: without log group access, every file is looked up in the
            // root group.
            if(!ResourceManager.getInstance().getSecurityPolicyManagerEx().isLogGroupEnabled()) {
                groupId = SLASH;
            }
            
            JSONArray reqfileNames = req.getJSONArray("fileNames");
            
            String[] fileNames = new String[reqfileNames.length()];
            iss = new InputStream[reqfileNames.length()];
            
            java.io.File[] files = new File[reqfileNames.length()];
            origFileNames = new String[reqfileNames.length()];
            for(int i = 0; i < reqfileNames.length(); i++){
                
                fileNames[i] = reqfileNames.getString(i);
                origFileNames[i] = fileNames[i]; 
                // Each name is resolved within the group through getLogFileEx, while origFileNames
                // keeps the names as sent for use as entry and download names.
                files[i] = OZLogManager.getInstance().getLogFileEx(groupId,fileNames[i]);
            }
            
            // An empty fileNames array is rejected with 1060005 before any stream is opened.
            if(files.length == 0){
                throw new WebConsoleException(1060005, "Requested file is not log file.");
            }
            
            if(files.length > 1)
            {
                for(int i = 0; i < files.length; i++){
                    try {
                        // If any file fails to open, the whole download stops with 2000005 and
                        // that exception's message.
                        iss[i] = new BufferedInputStream(new FileInputStream(files[i]));
                    } catch (Exception e) {
                        throw new WebConsoleException(2000005, e.getMessage());
                    }
                }
                
                downloadFileName = "log_files.zip";
                
                // Makes sure a separator sits between directory and file name, so "/tmp" becomes
                // "/tmp/".
                if(!path.endsWith(File.separator)) {
                    path = path + File.separator;
                }
                
                String tempZipFileName = time + "_" + downloadFileName;
                
                zipTempFilePath = path + tempZipFileName;
                
                OutputStream gzOutputStream = new FileOutputStream(zipTempFilePath);
                // gzipStream is set only when zip reports success, so after a failed zip it stays
                // null.
                if(ZipStreams.zip(iss, gzOutputStream, origFileNames,reqCharset))
                    gzipStream = new FileInputStream(zipTempFilePath);
            }
            else
            {
                // PathUtil.lastPathSegment of the first requested name becomes the download file
                // name.
                oneFileName = PathUtil.lastPathSegment(origFileNames[0]);
                downloadFileName = oneFileName;
                
                if(!gzipMode) {
                    try {
                        
                        gzipStream = new BufferedInputStream(new FileInputStream(files[0]));
                        iss[0] = gzipStream;
                        
                    } catch (FileNotFoundException e) {
                        String msg = "Requested file is not log file.";
                        msg = msg + " - " + files[0].getName();
                        throw new WebConsoleException(1060005, msg);
                    }
                }
                else {
                    // Response headers must be set before getOutputStream and the writes below
                    // commit the response.
                    response.setHeader("Content-Encoding", "gzip");
                    
                    // The compressed copy is named from time, the file's name and a .zip suffix,
                    // for example 1700000000000_app.log.zip.
                    gzipTempFile = new File(path, time+"_"+files[0].getName() + ".zip");
                    
                    GzipRequestChecker.compress(files[0], gzipTempFile);
                    
                    gzipStream = new BufferedInputStream(new FileInputStream(gzipTempFile));
                    iss[0] = gzipStream;
                }
            }
            
            out = response.getOutputStream();
            
            // The download name is log_files.zip for several files and the single file's name
            // otherwise.
            FileUtil.setDownloadHeaders(request, response, downloadFileName);
            
            FileUtil.writeStreams(out, iss, response, origFileNames);
            FileUtil.writeStream(out, gzipStream, response);
             
        } catch (Exception e) {
        	
            // After a failure, the response is still sent as a download. It is named after the
            // first requested file, or "" when the body was never read that far, and is written
            // from a single null stream.
            logfileLogger.error(e);
            OutputStream errOut = null;
            try {
            	FileUtil.setDownloadHeaders(request, response, origFileNames == null ? "" : origFileNames[0]);
                errOut = response.getOutputStream();
                FileUtil.writeStreams(errOut, new OZDataInputStream[]{null}, response, origFileNames == null ? new String[]{""} : origFileNames);
            } catch (Exception e1) {
            	// If even the error response cannot be written, the method returns; the outer
            	// finally still runs.
            	return;
            } finally {
                StreamCloser.close(errOut);
            }
        } finally {
            // This runs after both success and failure: it closes the stream that was sent and
            // deletes whichever temporary zip or gzip file this call created.
            StreamCloser.close(gzipStream);
            if(zipTempFilePath != null) {
                File file = new File(zipTempFilePath);
                if(file.exists())
                    file.delete();
            }
            if(gzipTempFile != null &&  gzipTempFile.exists())
                gzipTempFile.delete();
        }
    }
}
