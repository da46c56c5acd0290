/*
 * Checks uploaded files into the repository from a multipart POST and returns one JSON result per
 * item. The upload is first spooled by MultipartParser into a fresh folder under java.io.tmpdir,
 * the JSON in form field q supplies the comment and a req array, and each iID is paired with an
 * uploaded part by name. The repository item's checkInItem receives parallel arrays indexed by
 * item and fills errorCodes and errorMsgs, which are copied into the reply. The finally block
 * closes the opened streams and deletes the temp folder whatever happened.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryItem;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.upload.MultipartParser;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.GzipRequestChecker;
import oz.webconsole.util.StringUtil;

/*
 * 체크인 (Check-In)
 */

public class Checkin extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Checkin");
	
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Only POST is handled; other methods write nothing.
		if (request.getMethod().equals("POST")) {
			sendAsJson(response, this.checkInItem(request));
		}
	}
	
	public String checkInItem(OZHttpServletRequest request) {
		
		String strRemoteAddr = request.getRemoteAddr();
		
		JSONObject result = new JSONObject();
		
		String tmpPath = null;
		String tempDir = System.getProperty("java.io.tmpdir");
		
		if (!tempDir.endsWith(File.separator)) {
			// tmpDir 마지막에 separator가 없으면 붙여 줌.
			tempDir = tempDir + File.separator;
		}
		
		// The folder name is the current millisecond count, and tmpDirPath adds a trailing
		// separator so the parser writes its files inside that folder.
		tmpPath = tempDir + System.currentTimeMillis();
		
		String tmpDirPath = tmpPath + File.separator;
		
		MultipartParser map = null;
		String comment = null;
		InputStream[] isArr = null;
		String[] iIDs = null;
		
		try {
			map = new MultipartParser();
			
			map.parse(request, tmpDirPath);
					
			Vector<String> vFormdata = map.getFileNames();
			Vector<String> vPaths = map.getFilePaths();
			// Form field q carries the request JSON: a comment string and a req array of objects
			// with iID, desc and keepCheckOut.
			String requestData = map.getParameters().get("q"); 
			
			JSONObject requestJo = new JSONObject(requestData);
			
			validParameterEx(requestJo, new String[]{"comment"});
			
			comment = requestJo.getString("comment");
			
			validParameter(requestJo.getJSONArray("req"), new String[]{"iID", "keepCheckOut"});
			
			JSONArray requests = requestJo.getJSONArray("req");
			
			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
			
			iIDs = new String[requests.length()];
			String[] descs = new String[requests.length()];
			boolean[] keepCheckOuts = new boolean[requests.length()];
			
			for(int i = 0; i < requests.length(); i++) {
				JSONObject checkInOb = requests.getJSONObject(i);
				
				iIDs[i] = checkInOb.getString("iID");
				descs[i] = checkInOb.getString("desc");
				keepCheckOuts[i] = checkInOb.getBoolean("keepCheckOut");
				
				if(StringUtil.isEmpty(iIDs[i])) throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
				
				// Every iID is checked for an empty value and an allowed extension before any
				// stream is opened, so one bad item rejects the whole request.
				if (!manager.isAllowedExtension(iIDs[i]))
	            {
	                throw new WebConsoleException(1020229, "The file extension is not supported. Please upload only files with allowed extensions.");
	            }
			}
			
			// One stream per item; several items may share an uploaded part.
			isArr = new InputStream[iIDs.length];
			
			for(int i = 0; i < iIDs.length; i++) {
				boolean chk = false;
				int idx = -1;
				
				// idx indexes both vFormdata and vPaths, so the parser's name and path vectors
				// must stay in the same order.
				for(int j = 0; j < vFormdata.size(); j++) {
					// An item matches the longest uploaded file name that occurs anywhere in its
					// iID, so with names such as a.ozr and aa.ozr the longer name wins.
					String name = vFormdata.get(j);
					if(iIDs[i].lastIndexOf(name) > -1 && (idx < 0 || name.length() > vFormdata.get(idx).length())) {
						idx = j;
						
						chk = true;
					}
				}
				
				if (chk) {
					// Each matching item gets its own FileInputStream, even when two items match
					// the same uploaded part.
					isArr[i] = GzipRequestChecker.wrapStream(new FileInputStream(vPaths.get(idx)));
				}
				
				// An item with no matching part aborts the request before the repository is
				// called; streams already opened are closed in finally.
				if (!chk) {
					throw new WebConsoleException(1020223, "Filename and stream do not match.");
				}
			}
			
			// These are output arrays that the repository fills for each item, at the same index
			// as iIDs.
			int[] errorCodes = new int[ iIDs.length ];
			String[] errorMsgs = new String[ iIDs.length ];  
			
			boolean[] chkInObj = null;
			
			IOZRepositoryItem item = manager.getOZRepository().getRepositoryItem();

			// With more than one uploaded part the per-item descs are not passed; only a single
			// upload sends them.
			if(vFormdata.size() > 1) {
				chkInObj = ((OZRepositoryItem)item).checkInItem(this.sID, iIDs, isArr, comment, keepCheckOuts, errorCodes, errorMsgs, strRemoteAddr);
			}else {
				chkInObj = ((OZRepositoryItem)item).checkInItem(this.sID, iIDs, isArr, descs, comment, keepCheckOuts, errorCodes, errorMsgs, strRemoteAddr);
			}
			
			
			JSONArray checked = new JSONArray();
			
			// The reply follows the length of the returned boolean array and reads iIDs and both
			// error arrays at the same index i.
			for(int i = 0; i < chkInObj.length; i++) {
				JSONObject onAfterCheckIn = new JSONObject();
				
				onAfterCheckIn.put("iID", iIDs[i]);
				onAfterCheckIn.put("isResult", chkInObj[i]);
				onAfterCheckIn.put("errorCode", errorCodes[i]);
				onAfterCheckIn.put("errorMsg", StringUtil.stripComment(errorMsgs[i]));
				
				checked.put(i, onAfterCheckIn);
			}
			
			result.put("result", checked);
			
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e);
			Hashtable<String, Integer> errorPairs = new Hashtable<String, Integer>();
			
			int errorCode = getErrorCode(e, errorPairs, 1020208);
			
			try {
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", 1020208);
			} catch (JSONException e1) {

			}
			
		} finally {
			// The upload folder is removed on every path, success or failure, after the streams
			// are closed.
			if(isArr != null) {
				// Entries for items not reached before an exception are still null; the inner
				// catch absorbs the resulting exception, so the folder is still deleted.
				for(InputStream is : isArr) {
					try {
						is.close();
						is = null;
					}
					catch(Exception e) {
						
					}
				}
			}
			FileUtil.deleteDirectory(new File(tmpDirPath));
		}
		
		return result.toString();
	}
}
