/*
 * Downloads a file from a scheduler and streams it to the HTTP client for a POST whose JSON body
 * names the file. The response is read with receiveMessageNotClose so its input stream stays open;
 * on a "true" result a leading int is read off the stream, no-cache and download headers are set,
 * and the data is written to the servlet output. Any failure, including a non-"true" result,
 * writes a download response with no stream and logs the error. finally closes the input stream
 * first, then releases the channel.
 */
package oz.webconsole.v1.config.scheduler.file;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleFile;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleFile;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.StreamCloser;
import oz.webconsole.util.StringUtil;

public class Download extends BaseRestfulService {
	
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".Download");
	private static final String[] requiredParams = {"ip", "port", "parent", "fileName", "type"};
	
	public static final int VIEWER_TYPE_ETC = 0xFF00;

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if(req.getMethod().equals("POST")){
			itemDownload(req, resp);
		}
	}
	
	public void itemDownload(OZHttpServletRequest httpReq, OZHttpServletResponse httpResp) {
		
		String body = getBody(httpReq);
		String decomFile = null;
		OZDataInputStream dis = null;
		
		// Starts empty so the error path can still build headers when the body fails to parse
		// before the name is read.
		String fileName = "";
		SCHDTCPChannel tp = null;
		
		try {

			JSONObject json = new JSONObject(body);
			
			validParameterEx(json, requiredParams);
			
			fileName = json.getString("fileName");
			
			tp = getChannelEx(json);
			tp.connect();
			
			OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_EXPORT_FILE_DOWNLOAD);
			req.setJsonString(json.toString());
			tp.sendMessage(req);
			
			// The returned stream is read after this call and is closed in finally before the
			// channel is released.
			OZSCHDResponseWebConsoleFile response = (OZSCHDResponseWebConsoleFile) tp.receiveMessageNotClose();
			dis =  response.getInputStream();

			String isServerAlive 	= response.getResult();
			String errMsg 			= response.getErrMsg();

			// The result is compared case-insensitively; any other value throws the scheduler's
			// error message and takes the catch path.
			if (isServerAlive.equalsIgnoreCase("true")) {
				
				// file count sent ahead of the data
				dis.readInt();
				
				nocache(httpResp);
	    	 	// Headers get only the last path segment of fileName, while writeResponse below
	    	 	// receives the full name.
	    	 	FileUtil.setDownloadHeaders(httpReq, httpResp, StringUtil.lastPathSegment(fileName));
	    	 	FileUtil.writeResponse(httpResp.getOutputStream(), new OZDataInputStream[]{dis}, httpResp, new String[]{fileName});
	    	 	FileUtil.writeStream(httpResp.getOutputStream(), dis, httpResp);
			} else {
				throw new Exception(errMsg);
			}
    	 	
		} catch (Exception e) {
    	 	logger.error(e.getMessage(), e);
    	 	OutputStream httpOs = null;
    	 	try {
    	 		// The error path uses the full fileName in its headers and passes a null in place
    	 		// of a stream.
    	 		FileUtil.setDownloadHeaders(httpReq, httpResp, fileName);
    		 	httpOs = httpResp.getOutputStream();
    		 	FileUtil.writeResponse(httpOs, new OZDataInputStream[]{null}, httpResp, new String[]{fileName});
    	 	} catch (Exception ignore) {
    	 	} finally {
    	 		// The output stream is closed here, and a failure on the error path is ignored.
    	 		StreamCloser.closeQuietly(httpOs);
    	 	}
		} finally {
			if (dis != null) {
				try {
					dis.close();
					logger.debug("Closed a input-stream.");
				} catch (IOException e) {
					logger.warn("Fail to close a inpu-stream.", e);
				}
			}
			// Release happens after the stream is closed, so the stream is not read from a
			// released channel.
			if (tp != null) tp.release();
			
			if (decomFile != null) {
				File f = new File(decomFile);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		
	}

}
