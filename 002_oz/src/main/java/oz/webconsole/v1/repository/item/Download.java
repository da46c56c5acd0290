/*
 * Sends repository items as a file download for a POST whose JSON body has an array "req" of
 * paths. Entries ending in "/" are treated as directories and the rest as item IDs; the item
 * streams come from the adapter's getItems. A single item with no directories is sent under its
 * last path segment. Any other mix is zipped through ZipStreams into a temporary file named after
 * repository_files.zip and streamed from there. On failure an empty download is attempted, and the
 * finally block closes the streams and deletes the temporary file.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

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
import oz.webconsole.util.ZipStreams;
import oz.webconsole.util.StringUtil;

public class Download extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".Download");
	/**
	 * Passed as the last argument to getItems here and reused by Historydistribute.
	 */
	public static final int VIEWER_TYPE_ETC = 0xFF00;

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("POST")) {
			itemDownload(request, response);
		}
	}

	public void itemDownload(OZHttpServletRequest request, OZHttpServletResponse response) {
		String strPostParameter = getBody(request);
		
		JSONObject strSource;
		
		InputStream[] is = null;
		InputStream iis = null;
		
		String filepath = null;
		FileOutputStream fos = null;
		
		String fileName = null;
		String[] fileNames = null;
		
		try {
			strSource 					= new JSONObject(strPostParameter);
			String encoding				= "";
			String acceptEncoding 		= (request.getHeader("accept-language") == null) ? "" : request.getHeader("accept-language");
			
			String utfResultStr = null;
			// Zip entry names are encoded UTF-8 when the accept-language header contains "utf-8"
			// in any case, otherwise EUC-KR.
			if (acceptEncoding.toLowerCase().indexOf("utf-8") >= 0)
				encoding = "UTF-8";
			else
				encoding = "EUC-KR";
			
			JSONArray jsonArray = strSource.getJSONArray("req");
			
			Vector<String> fileVector 		= new Vector<String>();
			Vector<String> directoryVector 	= new Vector<String>();
			
			for (int i=0;i<jsonArray.length();i++) {
				String tFileName = jsonArray.getString(i);
				
				// 폴더일경우
				if (tFileName.endsWith("/")) {
					directoryVector.add(tFileName);					
				} else {
					// 파일일경우					
					fileVector.add(tFileName);
					
					// An empty string does not end in "/", so it lands in this branch and stops
					// the request with 1020223.
					if (StringUtil.isEmpty(tFileName))
						throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
				}
			}
			
			String[] itemIDs = new String[fileVector.size()];
			long[] issues = new long[fileVector.size()];
			boolean[] types1 = new boolean[fileVector.size()];
			boolean[] types2 = new boolean[fileVector.size()];
			int[] types3 = new int[fileVector.size()];
			
			String[] types4 = new String[fileVector.size()];
			fileNames = new String[fileVector.size()];
			
			String[] directorys = directoryVector.toArray(new String[directoryVector.size()]);
			
			// Every file is requested with issue 0 and both flags false; types3 and types4 keep
			// their array defaults of 0 and null.
			for (int i = 0; i < fileVector.size(); i++) {
				itemIDs[i] = fileVector.get(i);
				fileNames[i] = itemIDs[i];
				issues[i] = 0;
				types1[i] = false;
				types2[i] = false;
			}
			
			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
			is = manager.getItems(sID, itemIDs, types1, types2, issues, types3, types4, 0, VIEWER_TYPE_ETC);
			
			
			// ZIP 파일일경우 만들기
			if (itemIDs.length != 1 || directorys.length != 0) {
				// Reaching here means zero or several files, or at least one directory; e.g. one
				// file plus one directory still produces a zip.
				long macroTime	= System.currentTimeMillis();
				fileName = "repository_files.zip";
				// The millisecond prefix keeps temp files from downloads started at different
				// times apart in java.io.tmpdir.
				filepath = macroTime + "_" + fileName;
				
				String downloadTmp = System.getProperty("java.io.tmpdir");
				if (!downloadTmp.endsWith(File.separator)) {
					downloadTmp += File.separator;
				}
				
				filepath = downloadTmp + filepath;
				
				fos = new FileOutputStream(filepath);
				
				String[] mergeStrArr = new String[itemIDs.length + directorys.length];
				
				for (int i=0;i<itemIDs.length;i++) {
					mergeStrArr[i] = itemIDs[i];
				}
				
				// s starts one below the file count and is incremented before each write, so
				// directories fill the slots right after the files; e.g. 2 files and 1 directory
				// put the directory at index 2.
				int s = itemIDs.length - 1;
				
				for (int i=0;i<directorys.length;i++) {
					s++;
					mergeStrArr[s] = directorys[i];
				}
				
				boolean rtn = ZipStreams.zip(is, fos, mergeStrArr, encoding);
				
				// If zipping reports false, iis stays null and the temp file is never opened for
				// reading.
				if (rtn) {
					iis = new FileInputStream(filepath);
				}
			} else {
				// ZIP 파일이 아닐경우
				iis			= is[0];	
				fileName	= StringUtil.lastPathSegment(itemIDs[0]);
			}
			
			FileUtil.setDownloadHeaders(request, response, fileName);
			FileUtil.writeStreams(response.getOutputStream(), is, response, itemIDs);
			FileUtil.writeStream(response.getOutputStream(), iis, response);
			response.getOutputStream().flush();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			OutputStream output = null;
			
			try {
				OZDataInputStream[] tmepIs = {null};				
				String fName = fileName == null ? "" : fileName;				
				
				// The error download is named after the first requested file when the array
				// exists, else after the zip name or an empty string.
				if (fileNames != null)
					fName = fileNames[0];
				
				FileUtil.setDownloadHeaders(request, response, fName);
				output = response.getOutputStream();
				FileUtil.writeStreams(output, tmepIs, response, fileNames == null ? new String[]{""} : fileNames);
			} catch (Exception tempE) {
				// no computation
			} finally {
				StreamCloser.close(output);
			}
		} finally {
			// Both streams are closed before the delete so the temp file is no longer held open
			// when it is removed.
			StreamCloser.close(fos);
			StreamCloser.close(iis);
			
			if (filepath != null) {
				File tempF = new File(filepath);
				
				// 임시파일 삭제
				if (tempF.exists()) {
					tempF.delete();
				}
			}
		}
	}
}
