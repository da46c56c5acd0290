/*
 * Serves monitor log files held by MonitorLogManager through one REST endpoint. call routes GET to
 * getMonitorList, which returns a JSON list of each file's name, modification time and size, and
 * routes POST to downloadMonitorFile, which streams the files listed in the JSON body. Both paths
 * pick the group identically, using SLASH when the group is absent or empty or when the security
 * policy disallows group access. A single file may be gzipped into a temporary file, several files
 * are zipped into one temporary archive, and the finally step removes those temporary files on
 * every outcome.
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
import oz.framework.monitor.MonitorLogManager;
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

public class Monitorfile extends BaseRestfulService {
    
    /**
     * Shares the logger name "MonitorFile" with MonitorHtml5file, so both classes write to the
     * same logger.
     */
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".log." + "MonitorFile");
    
    public Monitorfile() {
        super();
    }
    
    /**
     * The HTTP method is compared case-insensitively; a request that is neither GET nor POST gets
     * nothing written by this method.
     */
    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if (request.getMethod().equalsIgnoreCase("GET")) {
            sendAsJson(response, getMonitorList(request));
            return ;
        }
        if(request.getMethod().equalsIgnoreCase("POST")) {
            downloadMonitorFile(request, response);
            return ;
        }
    }
    
    /**
     * return monitoring logFile name list
     * 
     * @return {"status":200, "result": list, "message":"<message>", "errorCode":0}
     */
    public String getMonitorList(OZHttpServletRequest request) {
    	// A null or empty groupId query parameter selects the root group SLASH.
    	String groupId = request.getParameter("groupId");
    	if (StringUtil.isEmpty(groupId)) groupId = SLASH;
    	
    	//without group access the root group is used
    	if(!ResourceManager.getInstance().getSecurityPolicyManagerEx().isGroupAccessAllowed()) {
    		groupId = SLASH;
    	}
        JSONObject result = new JSONObject(); 
        try {
            JSONArray fileArray = new JSONArray();
            // The second argument 0L is passed unchanged to listLogFilesIn.
            File[] files = MonitorLogManager.getInstance().listLogFilesIn(groupId, 0L);
            // One JSON object per File, holding raw File values: lastModified in epoch
            // milliseconds and length in bytes, e.g. a 2048-byte file gives "size":2048.
            for(int i=0; i<files.length; i++) {
                JSONObject fileInfo = new JSONObject();
                fileInfo.put("fileName", files[i].getName());
                fileInfo.put("lastModifiedTime", files[i].lastModified());
                fileInfo.put("size", files[i].length());
                fileArray.put(fileInfo);
            }
            
            result.put("result", fileArray);
            result.put("status", 200);
            result.put("message", "");
            result.put("errorCode", 0);

        } catch (Exception e) {
            logger.error(e);  

            // The error code comes from getErrorCode instead of a constant; if putting the error
            // fields throws JSONException it is swallowed and the object built so far is still
            // returned.
            try
            {
            	Hashtable attribute               = new Hashtable();
    			int error_code = getErrorCode(e , attribute, 1060103);
                result.put("status", 500);
                result.put("message", e.getMessage());
                result.put("errorCode", error_code);
            }
            catch (JSONException ejson)
            {
            }
            
        } finally {

        }

        return result.toString();
    }
    
    /**
     * The body must look like {"req":{"groupId":"g","fileNames":["a.log","b.log"]}}; without req
     * or fileNames, getJSONObject or getJSONArray throws and the outer catch sends the error
     * response.
     */
    public void downloadMonitorFile(OZHttpServletRequest request,OZHttpServletResponse response) {
    	String body = getBody(request);
    	OutputStream responseOutputStream = null;
    	InputStream resultFileStream = null;
    	String tempPathName = null;
    	File tempGzipFile = null; 

    	String tempPath = Parameters.TEMPORARY_DIRECTORY.getPath();
    	long timestamp = System.currentTimeMillis();		//avoids duplicated temp file names

    	boolean isGzip = GzipRequestChecker.isGzipAccepted(request);
    	String[] fileNames = null;

    	InputStream [] inputStreams = null;
    	try 
    	{
    		JSONObject jsonbody = new JSONObject(body);
    		String fileName = "";
    		String fileNameCharset = "";


    		// UTF-8 is chosen only if Accept-Language contains "utf-8" ignoring case, so
    		// "ko-KR,ko;q=0.9" yields EUC-KR; only the multi-file zip step uses this charset.
    		String language = request.getHeader("accept-language")==null?"":request.getHeader("accept-language");
    		if(language.toLowerCase().indexOf("utf-8") >= 0 ) fileNameCharset = "UTF-8";
    		else fileNameCharset = "EUC-KR";

    		JSONObject req = jsonbody.getJSONObject("req");
    	    // The default of optString handles a missing key, and the empty check below handles an
    	    // explicit "", both giving SLASH.
    	    String groupId = req.optString("groupId", SLASH);
    	    
    	    if (StringUtil.isEmpty(groupId)) groupId = SLASH;
    		
    		//without group access the root group is used
    		if(!ResourceManager.getInstance().getSecurityPolicyManagerEx().isGroupAccessAllowed()) {
    			groupId = SLASH;
    		}

    	    JSONArray arrayJson = req.getJSONArray("fileNames");
    	    fileNames = new String[arrayJson.length()];
    	    inputStreams = new InputStream[arrayJson.length()];
    	    File[] files = new File[arrayJson.length()];
    	    // The three arrays share indexes, so the requested name at index i travels with the
    	    // stream at index i into the writers.
    	    for(int i=0; i<arrayJson.length(); i++) {
    	        fileNames[i] = arrayJson.getString(i);
    	        
    	        files[i] = MonitorLogManager.getInstance().findLogFile(groupId, fileNames[i]);
    	    }

			// A request whose fileNames array is empty fails here with code 1060105.
			if(files.length == 0)  {
				String erroMsg = "Requested file is not monitor log file.";
				throw new WebConsoleException(1060105, erroMsg);

			} 

			File checkFile = null;
    		/** 단일파일일 경우 gzip */
    		if (files.length==1) {
    			// The name sent to the client is PathUtil.lastPathSegment of the requested name
    			// rather than the found File's name.
    			fileName = PathUtil.lastPathSegment(fileNames[0]);
    			try {
				if ( isGzip) {
					//gzip으로 묶기
					response.setHeader("Content-Encoding", "gzip");
					// With timestamp 1700000000000 and a found file a.log, the temp file is
					// 1700000000000_a.log.zip under tempPath, filled by gzipFile.
					tempGzipFile = new File(tempPath, timestamp + "_" + files[0].getName() + ".zip");
					GzipRequestChecker.gzipFile(files[0], tempGzipFile);
					checkFile = tempGzipFile;
				} else checkFile = files[0];

    				resultFileStream = new BufferedInputStream(new FileInputStream(checkFile));
    				// Kept in inputStreams[0] for writeZipStreams and in resultFileStream so the
    				// finally block closes it.
    				inputStreams[0] = resultFileStream;
    			} 
    			catch (FileNotFoundException e) {
    				// Only a missing file becomes 1060105 here; other I/O errors propagate to the
    				// outer catch as they are.
    				String erroMsg = "Requested file is not monitor log file." + " - " + checkFile.getName();
    				throw new WebConsoleException(1060105, erroMsg);
    			} 
    		} else { //다중파일일 경우 zip
    			for(int i=0; i<files.length; i++) {
    				try 
    				{   
    					// All files are opened up front, and the first failure stops the request
    					// with code 2000005 carrying the exception message.
    					inputStreams[i]  = new BufferedInputStream(new FileInputStream(files[i]));
    				} 
    				catch (Exception e) 
    				{ 
    					throw new WebConsoleException(2000005, e.getMessage());
    				}  
    			}  

    			fileName = "monitorLog_files.zip";
    			String tempFileName = timestamp + "_" + fileName;
    			// Concatenated directly, unlike the gzip temp file built with File(parent, child),
    			// so tempPath "/tmp/" and timestamp 1700000000000 give
    			// /tmp/1700000000000_monitorLog_files.zip.
    			tempPathName = tempPath + tempFileName;

    			// The archive is reopened for reading only when zipStreams returns true; on false,
    			// resultFileStream stays null for writeStream.
    			if (ZipStreams.zipStreams(inputStreams, new FileOutputStream(tempPathName), fileNames, fileNameCharset))
    				resultFileStream = new FileInputStream(tempPathName);


    			// Headers are set before the body is written, because a servlet response commits
    			// headers once body bytes are flushed.
    			responseOutputStream = response.getOutputStream();
    			FileUtil.setDownloadHeaders(request, response, fileName);
    			FileUtil.writeZipStreams(responseOutputStream, inputStreams, response, fileNames);
    			FileUtil.writeStream(responseOutputStream, resultFileStream, response);
    			// The finally block still runs after this return and deletes the temporary
    			// archive.
    			return;
    		}  
    		
    		responseOutputStream = response.getOutputStream();

    		FileUtil.setDownloadHeaders(request, response, fileName);

    		// Matches the multi-file order: the stream array through writeZipStreams, then
    		// resultFileStream through writeStream.
    		FileUtil.writeZipStreams(responseOutputStream, inputStreams, response, fileNames);

    		FileUtil.writeStream(responseOutputStream, resultFileStream, response);
    	} catch (Exception e) {
    		logger.error(e); 
    		// on failure an empty download response is still sent to the client
    		OutputStream errorOutputStream = null;
    		try
    		{
    			// Uses the first requested name, or "" when failure came before fileNames was
    			// filled, and passes writeZipStreams a single null stream; errors in this recovery
    			// are ignored.
    			FileUtil.setDownloadHeaders(request, response, (fileNames == null)?"":fileNames[0]);
    			errorOutputStream = response.getOutputStream();

    			FileUtil.writeZipStreams(errorOutputStream, new OZDataInputStream[]{null}, response, ((fileNames == null)?new String[]{""}:fileNames));
    		}
    		catch (Exception eInner)
    		{
    		}
    		finally 
    		{
    			StreamCloser.closeQuietly(errorOutputStream);
    		}

    	} finally { 
    		// Runs on every exit, including the early return: the result stream is closed and any
    		// created temp file is deleted, with the delete result unchecked.
    		StreamCloser.closeQuietly(resultFileStream);
    		if (tempPathName != null ) {
    			File tempFile = new File(tempPathName);
    			if (tempFile.exists())
    				tempFile.delete();
    		}
    		if (tempGzipFile!=null) {
    			if (tempGzipFile.exists()) tempGzipFile.delete();
    		}

    	} 
    }
}
