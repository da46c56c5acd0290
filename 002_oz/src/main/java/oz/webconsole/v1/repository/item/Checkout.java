/*
 * Serves repository check-out on POST and undo-check-out on PUT for a list of items, and sends
 * file bytes back when the JSON body's isReplace is true. Both handlers read a req array, call the
 * repository item with parallel per-item arrays, and let it fill errorCodes and errorMsgs. If at
 * least one item succeeded, the bytes go out as a download: a single file directly, or several
 * zipped into a file under java.io.tmpdir. If none succeeded, a JSON error array is written and
 * its byte length is exposed in the Stream-ErrorStatus-Length header. The charset field is set at
 * the start of each call from accept-language and picks the encoding for zip entry names.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.StreamCloser;
import oz.webconsole.util.StringUtil;
import oz.webconsole.util.ZipStreams;

/*
 * 체크아웃
 * 파라미터
 * Boolean isReplace 
 * 1. isReplace: true 시 체크아웃한 파일 바이트 전달.
 * String iID (필수)
 * 
 */

public class Checkout extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".Checkout");
	
	/**
	 * Set by call before either handler runs; only the zip writers read it.
	 */
	String charset = null;
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// This local shadows the field and holds only the raw header; the assignments below are
		// what write the field.
		String charset = request.getHeader("accept-language") == null ? "" : request.getHeader("accept-language");

        // A header containing utf-8 in any letter case selects UTF-8; anything else, including a
        // missing header, falls back to EUC-KR.
        if (charset.toLowerCase().indexOf("utf-8") >= 0)
        {
        	this.charset = "UTF-8";
        }
        else
        {
        	this.charset = "EUC-KR";
        }
        
		// Only POST and PUT are handled; any other method leaves the response untouched.
		if (request.getMethod().equals("POST")) {
			this.checkOutItem(request, response);
		}else if(request.getMethod().equals("PUT")) {
			this.unDoCheckout(request, response);
		}
	}
	
	public void unDoCheckout(OZHttpServletRequest request, OZHttpServletResponse response) {
		
		// The body is expected as JSON holding isReplace and a req array of objects with iID.
		String requestData = getBody(request);
		
		boolean isReplace;
		String[] iIDs;
		String[] errorIds = null;
		
		String tmpPath = null;
		InputStream stream = null;
		
		try {
			String fileName = "";
			JSONObject requestJo = new JSONObject(requestData);
			
			validParameterEx(requestJo, new String[]{"isReplace"});
			
			isReplace = requestJo.getBoolean("isReplace");
			
			validParameter(requestJo.getJSONArray("req"), new String[]{"iID"});
			
			JSONArray requests = requestJo.getJSONArray("req");
			
			iIDs = new String[requests.length()];
			boolean[] bStates = new boolean[requests.length()];
			boolean[] bChks = new boolean[requests.length()];
			int[] errorCodes = new int[ iIDs.length ];
			String[] errorMsgs = new String[ iIDs.length ];
			
			// errorIds mirrors iIDs, so that once parsing has run the catch block can name its
			// download after the first item.
			errorIds = new String[ iIDs.length ];
			
			for(int i = 0; i < requests.length(); i++) {
				JSONObject onBeforeCheckOut = requests.getJSONObject(i);
				
				iIDs[i] = onBeforeCheckOut.getString("iID");
				errorIds[i] = iIDs[i];
				// Every item passes the same isReplace flag to undoCheckOutItem.
				bStates[i] = isReplace;
				bChks[i] = false;
				
				if(StringUtil.isEmpty(iIDs[i])) throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
			}
			
			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
			// The returned streams line up with iIDs; when isReplace is false none of them are
			// written and this handler produces no body.
			InputStream[] inputStream = manager.getOZRepository().getRepositoryItem().undoCheckOutItem(this.sID, iIDs, bStates, errorCodes, errorMsgs);
			
			if(isReplace)
            {
                boolean isCompleted = false;
                long current = System.currentTimeMillis();

                // A single item with code 0 counts as completed, so one success among several
                // failures still takes the download branch.
                for (int errorCode : errorCodes)
                {
                    if (errorCode == 0)
                    {
                        isCompleted = true;
                        break;
                    }
                }
                
                if (isCompleted)
                {
                	// A single item reuses its repository stream; several are zipped into a temp
                	// file named with the millisecond count taken above.
                	if (iIDs.length == 1)
                	{
                		stream = inputStream[0];
                		fileName = StringUtil.lastPathSegment(iIDs[0]);
                	}
                	else
                	{
                		fileName = "repository_files.zip";
                        String archiveName = current + "_" + fileName;

                        String tmpDir = System.getProperty("java.io.tmpdir");
            			
            			if (!tmpDir.endsWith(File.separator)) {
            				// tmpDir 마지막에 separator가 없으면 붙여 줌.
            				tmpDir = tmpDir + File.separator;
            			}
                        
                        tmpPath = tmpDir + archiveName;

                        // stream is opened on the zip only if writeZip reports success; otherwise
                        // it stays null.
                        if (ZipStreams.writeZip(inputStream, new FileOutputStream(tmpPath), iIDs, this.charset))
                        {
                            stream = new FileInputStream(tmpPath);
                        }
                	}
                	
                	FileUtil.setDownloadHeaders(request, response, fileName);
                    FileUtil.writeStreams(response.getOutputStream(), inputStream, response, iIDs);
                }
                else
                {
                    // No item returned code 0, so each item is reported with isSuccessable false
                    // and the fixed code 1020212, while errorMsg keeps the repository's own text.
                    JSONArray jArray = new JSONArray();
                    
                    for (int i = 0; i < iIDs.length; i++)
                    {
                        JSONObject jObj = new JSONObject();
                        jObj.put("id", iIDs[i]);
                        jObj.put("isSuccessable", false);
                        jObj.put("errorMsg", StringUtil.stripComment(errorMsgs[i]));
                        jObj.put("errorCode", 1020212);
                        jArray.put(jObj);
                    }

                    String streamErrorStatusLength = "0";

                    int read = 0, READ_SIZE = 1024 * 8;
                    byte[] buffer = new byte[READ_SIZE];

                    // jArray is empty only when req was empty; the header then stays 0 and no JSON
                    // is written.
                    if (jArray.length() > 0)
                    {
                        stream = new ByteArrayInputStream(jArray.toString().getBytes("UTF-8"));
                        // available on a ByteArrayInputStream returns the whole unread length, so
                        // a 70-byte UTF-8 JSON array gives a header value of 70.
                        streamErrorStatusLength = String.valueOf(stream.available());

                        while ((read = stream.read(buffer)) != -1)
                        {
                        	response.getOutputStream().write(buffer, 0, read);
                        }
                        
                        FileUtil.setDownloadHeaders(request, response, errorIds == null ? "" : errorIds[0]);
                    }

                    // Listing the header in Access-Control-Expose-Headers lets browser scripts on
                    // other origins read it under CORS.
                    response.setHeader("Access-Control-Expose-Headers", "Stream-ErrorStatus-Length");
                    response.setHeader("Stream-ErrorStatus-Length", streamErrorStatusLength);
                    
                }

                FileUtil.writeStream(response.getOutputStream(), stream, response);

                response.getOutputStream().flush();
            }
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			OutputStream os = null;
			
			try
            {
	            // The catch answers with a download-style response built from a single null
	            // stream, named after the first iID when parsing got that far and otherwise with
	            // an empty name.
	            FileUtil.setDownloadHeaders(request, response, errorIds == null ? "" : errorIds[0]);
	            os = response.getOutputStream();
                FileUtil.writeStreams(os, new OZDataInputStream[] { null }, response, errorIds == null ? new String[] { "" } : errorIds);
            }
            catch (Exception ex)
            {
            	
            }
            finally
            {
            	StreamCloser.close(os);
            }
		}finally 
		{
			// The served stream is closed and any temp zip is removed on every path.
			StreamCloser.close(stream);

            if (tmpPath != null)
            {
                File tmpFile = new File(tmpPath);

                if (tmpFile.exists())
                {
                	tmpFile.delete();
                }
            }
		}
	}
	
	public void checkOutItem(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Each req entry must carry iID, localCheckOutFolder, localFileTime and comment;
		// localFileTime is read as a long.
		String requestData = getBody(request);
		
		boolean isReplace;
		String[] iIDs;
		String[] errorIds = null;
		
		String tmpPath = null;
		InputStream stream = null;
		
		try {
			JSONObject requestJo = new JSONObject(requestData);
			
			validParameterEx(requestJo, new String[]{"isReplace"});
			
			isReplace = requestJo.getBoolean("isReplace");
			
			validParameter(requestJo.getJSONArray("req"), new String[]{"iID", "localCheckOutFolder", "localFileTime", "comment"});
			
			JSONArray requests = requestJo.getJSONArray("req");
			
			iIDs = new String[requests.length()];
			String[] lPaths = new String[requests.length()];
			long[] lTimes = new long[iIDs.length];
			boolean[] status = new boolean[requests.length()];
			boolean[] bChks = new boolean[requests.length()];
			String[] comments = new String[requests.length()];
			int[] errorCodes = new int[ iIDs.length ];
			String[] errorMsgs = new String[ iIDs.length ];  
			
			for(int i = 0; i < requests.length(); i++) {
				JSONObject onBeforeCheckOut = requests.getJSONObject(i);
				
				iIDs[i] = onBeforeCheckOut.getString("iID");
				lPaths[i] = onBeforeCheckOut.getString("localCheckOutFolder");
				lTimes[i] = onBeforeCheckOut.getLong("localFileTime");
				status[i] = false;
				bChks[i] = isReplace;
				comments[i] = onBeforeCheckOut.getString("comment");
				
				if(StringUtil.isEmpty(iIDs[i])) throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
			}

			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
			
			// lPaths, lTimes and comments reach the repository index by index alongside iIDs, and
			// it fills errorCodes and errorMsgs in the same order.
			InputStream[] inputStream = manager.getOZRepository().getRepositoryItem().checkOutItem(this.sID, iIDs, lPaths, lTimes, comments, errorCodes, errorMsgs);
			
			if(isReplace)
            {
                boolean isCompleted = false;
                long current = System.currentTimeMillis();
                String fileName = "";
                
                for (int errorCode : errorCodes)
                {
                    if (errorCode == 0)
                    {
                        isCompleted = true;
                        break;
                    }
                }
	
                if (isCompleted)
                {
                	if (iIDs.length == 1)
                	{
                		stream = inputStream[0];
                		fileName = StringUtil.lastPathSegment(iIDs[0]);
                	}
                	else
                	{
                		fileName = "repository_files.zip";
                		String archiveName = current + "_" + fileName;
                        String tmpDir = System.getProperty("java.io.tmpdir");
            
                        if (!tmpDir.endsWith(File.separator)) {
            				tmpDir = tmpDir + File.separator;
            			}
                        
                        tmpPath = tmpDir + archiveName;

                        // charset here resolves to the field set in call, because this method
                        // declares no local of that name.
                        if (ZipStreams.writeZip(inputStream, new FileOutputStream(tmpPath), iIDs, charset))
                        {
                        	stream = new FileInputStream(tmpPath);
                        }
                	}
                	
                	FileUtil.setDownloadHeaders(request, response, fileName);
                    FileUtil.writeStreams(response.getOutputStream(), inputStream, response, iIDs);
                }
                else
                {
                    // errorIds is created only on this branch, so an exception earlier in
                    // checkOutItem makes the catch use an empty name and a single empty id.
                    errorIds = new String[iIDs.length];
                    
                    JSONArray jArray = new JSONArray();
                    
                    for (int i = 0; i < iIDs.length; i++)
                    {
                        JSONObject jObj = new JSONObject();
                        jObj.put("id", iIDs[i]);
                        jObj.put("isSuccessable", false);
                        jObj.put("errorMsg", StringUtil.stripComment(errorMsgs[i]));
                        // Check-out failures all carry the fixed code 1020210.
                        jObj.put("errorCode", 1020210);
                        jArray.put(jObj);
                        // Each pass overwrites errorIds[0], so after the loop it holds the last
                        // iID and the other slots stay null.
                        errorIds[0] = iIDs[i];
                    }

                    String streamErrorStatusLength = "0";

                    int read = 0, READ_SIZE = 1024 * 8;
                    byte[] buffer = new byte[READ_SIZE];

                    if (jArray.length() > 0)
                    {
                        stream = new ByteArrayInputStream(jArray.toString().getBytes("UTF-8"));
                        streamErrorStatusLength = String.valueOf(stream.available());

                        while ((read = stream.read(buffer)) != -1)
                        {
                        	response.getOutputStream().write(buffer, 0, read);
                        }
                        
                        // Unlike the undo path, this path gives the download an empty name.
                        FileUtil.setDownloadHeaders(request, response, "");
                    }

                    response.setHeader("Access-Control-Expose-Headers", "Stream-ErrorStatus-Length");
                    response.setHeader("Stream-ErrorStatus-Length", streamErrorStatusLength);
                    
                }

                FileUtil.writeStream(response.getOutputStream(), stream, response);

                response.getOutputStream().flush();
            }
		}
		catch(Exception e) {
            log.error(e.getMessage(), e);

            OutputStream os = null;

            try
            {
	            FileUtil.setDownloadHeaders(request, response, errorIds == null ? "" : errorIds[0]);

	            os = response.getOutputStream();
	            FileUtil.writeStreams(os, new OZDataInputStream[] { null }, response, errorIds == null ? new String[] { "" } : errorIds);
            }
            catch (Exception ex)
            {

            }
            finally
            {
            	StreamCloser.close(os);
            }
		}
		finally {
			StreamCloser.close(stream);

            if (tmpPath != null)
            {
            	File tmpFile = new File(tmpPath);

                if (tmpFile.exists())
                {
                	tmpFile.delete();
                }
            }
		}
	}
}
