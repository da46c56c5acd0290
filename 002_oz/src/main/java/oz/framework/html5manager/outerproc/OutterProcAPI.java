/*
 * Starts report generation, export, print and page-render tasks in a shared working directory, and
 * later answers status and download calls by looking at the files those tasks leave behind. Each
 * request method checks the names it will join into paths, builds viewer properties, may write a
 * monitor line, configures an SvgExportTask and either runs it here or starts it, then returns a
 * token. Status methods test for marker files in a fixed order: directory, error.mark, then the
 * end mark. File methods return a Hashtable with result, fileName and file; on failure, file names
 * an error file written for the purpose. Several outputs are packed into a zip first. The later
 * calls learn about a request only through the file layout under the shared directory.
 */
package oz.framework.html5manager.outerproc;

import com.ralreto.log4oz.OZLog;
import com.ralreto.zip.ZipEntry;
import com.ralreto.zip.ZipOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import oz.OZLogThreadLocal;
import oz.OZThreadLocal;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.ParamCipher;
import oz.framework.html5manager.Html5ManagerException;
import oz.framework.html5manager.ViewerChecker;
import oz.framework.html5manager.monitor.MonitorHTML5Manager;
import oz.framework.log.OZLogManager;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

/**
 * Instance fields are final key strings and the static name fields are only read here. So within
 * this class, calls share no changeable state; a request and its later status or file calls meet
 * only through files on disk.
 */
public class OutterProcAPI {

	/**
	 * Normal error logger, used by logError when no thread-local log level is set.
	 */
	private static final OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".html5.OutterProcAPI");
	/**
	 * Used instead of log when OZThreadLocal holds a non-empty value; logError sets its priority
	 * before each error.
	 */
	static final OZLog debugLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG + "OutterProcAPI");
	/**
	 * Receives the tab-separated REQ lines from buildLogLine when monitoring is enabled.
	 */
	private static final OZLog monitorLog = OZLogManager.getLogger("swfhtml5_monitor");
	
	/**
	 * Content files read back into responses; the matching .mark files are only tested for
	 * existence, never read.
	 */
	private static String docInitFileName = "doc_init.json";
	private static String docEndFileName = "doc_end.json";
	
	/**
	 * Marker names: export_end.mark ends an export or print, frame_end.mark ends a whole document
	 * set, and doc_init.mark and doc_end.mark act per document.
	 */
	private static String exportEndMarkName = "export_end.mark";
	private static String frameEndMarkName = "frame_end.mark";
	private static String docInitMarkName = "doc_init.mark";
	private static String docEndMarkName = "doc_end.mark";

	/**
	 * error.json holds the message text, but it is read only after error.mark is found, so a stray
	 * error.json with no marker is ignored.
	 */
	private static String errorFileName = "error.json";
	private static String errorMarkName = "error.mark";
	
	/**
	 * Keys of every JSON response built here; renaming them changes what clients receive.
	 */
	final String errCodeKey = "errcode";
	final String errMsgKey = "errmsg";
	final String completeKey = "complete";
	final String infoKey = "info";

	// family타입 API
	public JSONObject startDocumentTask(OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, SortProperties properties, SortProperties viewerProperties, String family, String outprocname, int keyIndex)
			throws Html5ManagerException {

		// Creates the family folder, builds a type 1 task and decides by html5svgviewer.await
		// whether to wait. When waiting, the task runs on this thread, and the documents under
		// docs/ are then read into docinfo with total_complete true. Otherwise the task is started
		// and the reply carries only token, a zero errcode, an empty errmsg and info "{}".
		String temp = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
		// The tag "<family>;NewFrame" labels both the monitor line and the task.
		String tag = family + ";NewFrame";

		JSONObject result = new JSONObject();

		// Only pointFlags values 1, 3, 5 and 7 write a REQ line; any other value, 0 or 9 for
		// instance, writes nothing. This method writes straight to monitorLog and passes the
		// semaphore's queue length alone as the request count. logRequest instead also adds the
		// handler count and may use the thread-local monitor.
		if (MonitorHTML5Manager.pointFlags == 1 || MonitorHTML5Manager.pointFlags == 3
			|| MonitorHTML5Manager.pointFlags == 5 || MonitorHTML5Manager.pointFlags == 7
		) {
			monitorLog.info(buildLogLine(tag, "REQ", ViewerChecker.viewerSemaphore.availablePermits(), ViewerChecker.viewerSemaphore.getQueueLength()));
		}
		
		// 모니터링용 log4j파일 내용 작성: 끝
		String dirPath = temp + File.separator + family + File.separator;
		// An existing folder is reused as it is, so files from an earlier request for the same
		// family may still be there when the results are read.
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		// compareToIgnoreCase returning 0 means a case-insensitive match. "TRUE" makes the call
		// wait, while a missing property (default "") or "yes" does not.
		boolean isAwait = "true".compareToIgnoreCase(viewerProperties.getProperty("html5svgviewer.await", "")) == 0;

		// The last constructor argument chooses the task kind. This class passes 1 here, 6 and 7
		// from the scheduler methods, and 2 and 5 through the outprocname constructor.
		SvgExportTask task = new SvgExportTask(server, request, response, properties, viewerProperties, family, 1);
		task.setLogLevel(OZThreadLocal.get());
		task.setTag(tag);

		// The token joins family and outprocname with "@SEP@". A non-zero keyIndex passes the
		// joined text through ParamCipher.decryptParamWithKeyIndex, while 0 keeps it plain, so
		// family "f1" and outprocname "p" give "f1@SEP@p".
		String outTaskId = null;
		if(keyIndex != 0)
			outTaskId = ParamCipher.decryptParamWithKeyIndex(family + "@SEP@" + outprocname, keyIndex);
		else
			outTaskId = family + "@SEP@" + outprocname;

		String token = outTaskId;
		result.put("token", token);
		// Success values are set before any work. The non-waiting path returns them as they are,
		// and the waiting path overwrites them only on error.
		result.put(this.errCodeKey, new Integer(0));
		result.put(this.errMsgKey, "");
		result.put(this.infoKey, "{}");
		
		if (isAwait) {
			// 문서 파싱까지 블록킹
			task.run();

			// By now run() has returned. error.mark decides the outcome: if it exists, the
			// error.json text becomes errmsg with code 20705001, and the reply has no docinfo.
			try {
				String errorFilePath = dirPath + errorMarkName;
				File errFile = new File(errorFilePath);
				if (errFile.exists()) {
					String errMsg = readTextFile(dirPath + errorFileName);
					result.put(this.errCodeKey, new Integer(20705001));
					result.put(this.errMsgKey, errMsg);
					return result;
				}

				String docsPath = dirPath + "docs";
				File docsFile = new File(docsPath);
				// Only the number of entries that DirectoryFilter accepts is used. The loop
				// rebuilds each folder name from its index, so the documents must sit in folders
				// named 0 to docCnt-1. If docs cannot be listed, list() returns null, and the
				// NullPointerException lands in the catch below.
				int docCnt = docsFile.list(new DirectoryFilter(this)).length;
				JSONArray jDocInfo = new JSONArray();
				for (int docIdx = 0; docIdx < docCnt; docIdx++) {
					JSONObject jDocInfoElem = new JSONObject();
					// get Document initial info
					String sDocIdx = docIdx + "";
					String docIdxFolderPath = docsPath + File.separator + sDocIdx + File.separator;
					// readJsonFile never throws; a missing or broken doc_init.json gives an object
					// holding a "parser error" entry. init and complete are set to true without
					// checking doc_init.mark or doc_end.mark, unlike refreshDocumentStatus.
					jDocInfoElem.put("doc_init", readJsonFile(docIdxFolderPath + docInitFileName));
					jDocInfoElem.put("init", new Boolean(true));
					jDocInfoElem.put("idx", new Integer(docIdx));
					int pageCnt = 0;
					// The page count comes from the ingpageinfo entry that NumericNameComparator
					// sorts first. Inside it, the .data file that ScoreComparator puts first gives
					// the last page number, and pageCnt is that number plus one. So "4.data" gives
					// 5, and no entries leave pageCnt at 0.
					String[] ingpageList = new File(docIdxFolderPath + "ingpageinfo").list();
					if (ingpageList != null && ingpageList.length > 0) {
						Arrays.sort(ingpageList, new NumericNameComparator(this));
						String ingpagePath = docIdxFolderPath + "ingpageinfo";
						String[] pageList = new File(ingpagePath, ingpageList[0]).list(new SuffixFilter(this, ".data"));
						if(pageList != null && pageList.length > 0) {
							Arrays.sort(pageList, new ScoreComparator(this));
							int lastPage = parsePageNumber(pageList[0]);
							pageCnt = lastPage + 1;
						}
					}

					// get page info
					String[] pageinfoList = new File(docIdxFolderPath + "paperinfo").list(new SuffixFilter(this, ".json"));
					// list() gives null when paperinfo is missing; getPaperInfo treats that as
					// having no paper info and returns null.
					if (pageinfoList != null) {
						Arrays.sort(pageinfoList, new DateComparator(this));
					}

					jDocInfoElem.put(this.completeKey, new Boolean(true));
					jDocInfoElem.put("doc_end", readJsonFile(docIdxFolderPath + docEndFileName));
					// Called with complete set to true, so a paperinfo file whose page number is
					// at most pageCnt-1 qualifies. A pageCnt of 0 makes the value null.
					jDocInfoElem.put("paperinfo", getPaperInfo(docIdxFolderPath, pageCnt, pageinfoList, true));
					
					jDocInfoElem.put("pagecnt", new Integer(pageCnt));
					jDocInfo.add(jDocInfoElem);
				}
				// Set only in waiting mode, after every document folder has been read.
				result.put("docinfo", jDocInfo);
				result.put("total_complete", new Boolean(true));
			} catch (Exception e) {
				logError(e.getMessage(), e);
				result.put(this.errCodeKey, new Integer(20705001));
				result.put(this.errMsgKey, e.getMessage());
			}
		} else {
			// do not wait for parsing completed
			task.start();
		}
		return result;
	}

	/**
	 * Checks a client's earlier docinfo against the files on disk now. info must be JSON whose
	 * docinfo array holds elements with index, init and complete. Elements already initialised or
	 * complete keep their old fields, and the rest are refreshed from marker files. total_complete
	 * follows frame_end.mark. Any exception, malformed info included, gives errcode 20705002 along
	 * with whatever the result held when it failed.
	 */
	public JSONObject refreshDocumentStatus(String family, String info, String options) {

		JSONObject result = new JSONObject();

		JSONArray jDocInfo = new JSONArray();
		try {
			// family becomes a folder name, so a value with path parts is rejected before it is
			// joined into a path.
			if (StringUtil.containsPath(family))
				throw new Exception("The file name includes the path.");

			String temp = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
			String dirPath = temp + File.separator + family + File.separator;

			JSONParser parser = new JSONParser();
			JSONObject jInfo = (JSONObject) parser.parse(info);
			JSONArray jDocInfoIn = (JSONArray)jInfo.get("docinfo");
			File dirFile = null;
			dirFile = new File(dirPath);
			// When the family folder is gone or error.mark exists, the client's own parsed info is
			// returned with the error fields added, instead of a new object.
			if (!dirFile.exists()) {
				result = jInfo;
				result.put(this.errCodeKey, new Integer(20705002));
				result.put(this.errMsgKey, "Directory not found");
				return result;
			}
			String errorFilePath = dirPath + errorMarkName;
			File errFile = new File(errorFilePath);
			if (errFile.exists()) {
				String errMsg = readTextFile(dirPath + errorFileName);
				result = jInfo;
				result.put(this.errCodeKey, new Integer(20705002));
				result.put(this.errMsgKey, errMsg);
				return result;
			} else {
				// Only in this case does the reply start as a new object rather than the client's
				// info.
				result.put(this.errCodeKey, new Integer(0));
				result.put(this.errMsgKey, "");
			}
			
			for(int docIdxInJson=0; docIdxInJson<jDocInfoIn.size(); docIdxInJson++){
				JSONObject jDocInfoIn_Elem = (JSONObject)jDocInfoIn.get(docIdxInJson);
				// The index value is turned into text, so a JSON number 2 becomes folder "2". It
				// is checked for path parts because it names a folder.
				String sDocIdx = jDocInfoIn_Elem.get("index").toString();
				if (StringUtil.containsPath(sDocIdx))
					throw new Exception("The file name includes the path.");
				// Unboxing a missing init or complete value throws NullPointerException, which the
				// outer catch turns into error 20705002.
				boolean isDocInited = (Boolean)jDocInfoIn_Elem.get("init");
				boolean isDocCompleted = (Boolean)jDocInfoIn_Elem.get(this.completeKey);
				String docIdxFolderPath = dirPath + "docs" + File.separator + sDocIdx + File.separator;
				
				// A document marked init in the input is not read again. Otherwise init becomes
				// true only once doc_init.mark exists, and doc_init stays null until then.
				if(!isDocInited){
					String docInitPath = docIdxFolderPath+ docInitMarkName;
					File docInitMarkFile = new File(docInitPath);
					if(docInitMarkFile.exists()){
						jDocInfoIn_Elem.put("doc_init", readJsonFile(docIdxFolderPath + docInitFileName));
						jDocInfoIn_Elem.put("init", new Boolean(true));
					}else{
						jDocInfoIn_Elem.put("doc_init", null);
						jDocInfoIn_Elem.put("init", new Boolean(false));
					}
				}
				if(!isDocCompleted){
					String docEndPath = docIdxFolderPath+ docEndMarkName;
					File docEndMarkFile = new File(docEndPath);
					// The end marker is checked before the pages are listed, and the page count
					// for this response is taken afterwards.
					boolean endExists = docEndMarkFile.exists();
					
					int lastPage = 0;
					// Same way as in startDocumentTask, but sorted with IndexComparator and
					// ModifiedComparator. The number of the first .data file plus one becomes
					// lastPage, so "7.data" gives 8.
					String[] ingpageList = new File(docIdxFolderPath + "ingpageinfo").list();
					if (ingpageList != null && ingpageList.length > 0) {
						Arrays.sort(ingpageList, new IndexComparator(this));
						String ingpagePath = docIdxFolderPath + "ingpageinfo";
						String[] pageList = new File(ingpagePath, ingpageList[0]).list(new SuffixFilter(this, ".data"));
						if(pageList != null && pageList.length > 0) {
							Arrays.sort(pageList, new ModifiedComparator(this));
							lastPage = parsePageNumber(pageList[0]);
							lastPage += 1;
						}
					}

					// get page info
					String[] pageinfoList = new File(docIdxFolderPath + "paperinfo").list(new SuffixFilter(this, ".json"));
					// The list stays null when paperinfo does not exist yet, and getPaperInfo then
					// returns null.
					if (pageinfoList != null) {
						Arrays.sort(pageinfoList, new TimestampComparator(this));
					}

					// A finished document reports lastPage as its page count. One still in
					// progress reports one fewer: "7.data" gives 7 while running and 8 once done.
					// With no page files, lastPage is 0, and 0-1 is clamped back to 0.
					if(endExists){
					    jDocInfoIn_Elem.put(this.completeKey, new Boolean(true));
					    jDocInfoIn_Elem.put("doc_end", readJsonFile(docIdxFolderPath + docEndFileName));
						jDocInfoIn_Elem.put("paperinfo", getPaperInfo(docIdxFolderPath, lastPage, pageinfoList, true));
					    jDocInfoIn_Elem.put("pagecnt", new Integer(lastPage));
					}else{
						jDocInfoIn_Elem.put(this.completeKey, new Boolean(false));
						jDocInfoIn_Elem.put("doc_end", null);
					    jDocInfoIn_Elem.put("paperinfo", getPaperInfo(docIdxFolderPath, lastPage, pageinfoList, false));
					    lastPage -= 1;
					    if(lastPage < 0)
					    	lastPage = 0;
					    jDocInfoIn_Elem.put("pagecnt", new Integer(lastPage));
					}
				}
				// Every input element is appended in input order, refreshed or not, so the client
				// can match answers to its own list by position.
				jDocInfo.add(jDocInfoIn_Elem);
			}
			result.put("docinfo", jDocInfo);
			
			// total_complete is true only when frame_end.mark exists in the family folder. When it
			// is absent, frame_end is also set to null.
			String frameEndPath = dirPath+ frameEndMarkName;
			File frameEndMarkFile = new File(frameEndPath);
			if(frameEndMarkFile.exists()){
				result.put("total_complete", new Boolean(true));
			}else{
				result.put("total_complete", new Boolean(false));
				result.put("frame_end", null);
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			result.put(this.errCodeKey, new Integer(20705002));
			result.put(this.errMsgKey, e.getMessage());
		}

		return result;
	}

	/**
	 * Renders one SVG page on this thread through SvgExportTask.getSvgPage and copies its three
	 * strings into result, errMsg and file. Path and expiry failures instead return result
	 * "false", an errMsg holding a JSON error object, and an empty file.
	 */
	public Hashtable getSvgPage(OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, String family, String options, String fileName, String sToken)
			throws Html5ManagerException {

		Hashtable result = new Hashtable();

		// Index 1 of this array goes into the monitor tag, and the whole array is passed to the
		// task.
		String[] fileNames = ExportPaths.buildExportDir(4, family); 
		String sessionDir = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory() + File.separator + family;

		if(StringUtil.containsPath(family)) // Test for Path Traversal
			return invalidPathResult();
		
		// A missing family folder gives code 20705011 with the message "<family> is expired.".
		if (!(new File(sessionDir)).exists()) { // family에 따른 폴더가 존재하는지 확인.
			JSONObject errorObj = new JSONObject();
			errorObj.put(this.errCodeKey, new Integer(20705011));
			errorObj.put(this.errMsgKey, family + " is expired.");
			result.put("result", "false");
			result.put("errMsg", errorObj.toString());
			result.put("file", "");			

			return result;
		}

		String sessionFamily = family + "/svgs/" + fileNames[1] + ";GetPage";

		// Viewer properties come from the options JSON combined with fileName through
		// PropertiesConverter.
		SortProperties viewerProp = PropertiesConverter.fromJsonObject(options, fileName);
		
		if (MonitorHTML5Manager.pointFlags == 1 || MonitorHTML5Manager.pointFlags == 3
				|| MonitorHTML5Manager.pointFlags == 5 || MonitorHTML5Manager.pointFlags == 7
		) {
			logRequest(sessionFamily);
		}

		// The three-argument constructor leaves tag, processor id, viewer properties, access id
		// and taskName to the setters below, which must all run before getSvgPage.
		SvgExportTask task = new SvgExportTask(server, request, response);						
		task.setTag(sessionFamily);
		task.setProcessorId(fileName);
		task.setLogLevel(OZThreadLocal.get());  
		task.setViewerProps(viewerProp);
		task.setAccessId(sToken);
		task.taskName = "GetPage";		
		String[] getSvgResult = task.getSvgPage(family, fileNames, options);
		  
		result.put("result", getSvgResult[0]);
		result.put("errMsg", getSvgResult[1]);
		result.put("file", getSvgResult[2]);

		return result;
	}

	// outProcName 타입 API
	public JSONObject requestExport(OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, String outprocname, String options, String fileName, String sToken)
			throws Html5ManagerException {

		// Starts an export for outprocname and returns the token that getExportStatus and
		// getExportFile need. A name with path parts returns code 20705000 with the name itself as
		// token. A missing session folder returns code 20705004 together with the newly made
		// token.
		if (StringUtil.containsPath(outprocname)) {
			JSONObject errorObj = new JSONObject();
			errorObj.put("token", outprocname);
			errorObj.put(this.errCodeKey, new Integer(20705000));
			errorObj.put(this.errMsgKey, "The file name includes the path.");
			return errorObj;
		}

		// Index 1 is the token and the folder name under exports, which the status and file calls
		// rebuild. Index 0 is the path prefix where info.json is written.
		String[] fileNames = ExportPaths.buildExportDir(3, outprocname); 

		// 지정된 시간을 지난 outProc Name 조회 시 예외 처리.
		String sessionDir = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory() + File.separator + outprocname;

		if (!(new File(sessionDir)).exists()) {
			JSONObject errorObj = new JSONObject();
			errorObj.put("token", fileNames[1]);
			errorObj.put(this.errCodeKey, new Integer(20705004));
			errorObj.put(this.errMsgKey, "Report has expired.");

			return errorObj;
		}

		String sessionFamily = outprocname + "/exports/" + fileNames[1] + ";RequestExport";
		SortProperties viewerProp = PropertiesConverter.fromJsonObject(options, fileName);

		if (MonitorHTML5Manager.pointFlags == 1 || MonitorHTML5Manager.pointFlags == 3
				|| MonitorHTML5Manager.pointFlags == 5 || MonitorHTML5Manager.pointFlags == 7) {
			logRequest(sessionFamily);
		}

		// 임시로 param 값을 넘겨받았다면 파일 정보를 설정한다.
		viewerProp.getProperty("param");
		// The param option must be a flat JSON array of names and values. Its export.zip and
		// export.zipfilename are saved to info.json before the task starts, so
		// ["export.zip","true"] writes {"export.zip":"true"}. A missing or unreadable param gives
		// empty properties, and no info.json is written.
		this.writeExportInfo(parseParams(viewerProp.getProperty("param")), fileNames[0]);

		// Started, not run, so the reply below carries only the token, and progress has to be read
		// later from the marker files.
		SvgExportTask task = new SvgExportTask(server, request, response, outprocname, fileNames, options, 2);						
		task.setTag(sessionFamily);
		task.setProcessorId(fileName);
		task.setLogLevel(OZThreadLocal.get());  
		task.setViewerProps(viewerProp);
		task.setAccessId(sToken);
		task.start();
		
		JSONObject result = new JSONObject();
		result.put("token", fileNames[1]);
		result.put(this.errCodeKey, new Integer(0));
		result.put(this.errMsgKey, "");

		return result;
	}

	/**
	 * Reports progress of one export from markers in <outprocname>/exports/<token>/, with the
	 * token read from the info JSON. Checks run in order: folder, then error.mark, then
	 * export_end.mark, so an export with both markers reports the error. errmsg is "" when
	 * complete and null while still running. An unreadable info or a name with path parts gives
	 * code 20705007.
	 */
	public JSONObject getExportStatus(String outprocname, String info) {
		JSONObject result = new JSONObject();

		try {
			String token = (String) PropertiesConverter.parseJsonObject(info).get("token");
			
			if (StringUtil.containsPath(outprocname) || StringUtil.containsPath(token))
				throw new Exception("The file name includes the path.");
			
			String errorMessage, errorFilePath;

			String tempDir = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
			String proce = tempDir + File.separator + outprocname + File.separator + "exports" + File.separator + token + File.separator;
			File dirFile = new File(proce);
			File errorMarkFile = new File(proce + errorMarkName);
			File exMarkFile = new File(proce + exportEndMarkName);
			// A missing token folder gives code 20705011 with complete false.
			if (!dirFile.exists()) {
				errorMessage = "Report has expired.";
				result.put(this.errCodeKey, new Integer(20705011));
				result.put(this.errMsgKey, errorMessage);
				result.put(this.completeKey, new Boolean(false));
			} else {
				// error.mark outranks export_end.mark; the error.json text (or readTextFile's
				// read-error message) becomes errmsg with code 20705005.
				if (errorMarkFile.exists()) {
					errorMessage = readTextFile(proce + errorFileName);
					errorFilePath = proce + errorFileName;

					result.put(this.errCodeKey, new Integer(20705005));
					result.put(this.errMsgKey, errorMessage);
					result.put(this.completeKey, new Boolean(false));

				} else if (exMarkFile.exists()) {

					result.put(this.errCodeKey, new Integer(0));
					result.put(this.errMsgKey, "");
					result.put(this.completeKey, new Boolean(true));

				} else {
					result.put(this.errCodeKey, new Integer(0));
					result.put(this.errMsgKey, null);
					result.put(this.completeKey, new Boolean(false));
				}
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			result.put(this.errCodeKey, new Integer(20705007));
			result.put(this.errMsgKey, e.getMessage());
			result.put(this.completeKey, new Boolean(false));
		}

		return result;
	}

	/**
	 * Finds the file to download for an export. token is either an existing export token or, when
	 * it starts with "{" and ends with "}", option JSON. In that case a new export is started and
	 * the token is replaced by the new one before the markers are checked. Every path fills
	 * result, fileName and file; on failure, file names an errorfile.json holding the message.
	 */
	public Hashtable getExportFile(OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, String outprocname, String token, String info, String fileName, String sToken) {

		String errorMessage = "";
		String errorFilePath = "";
		Hashtable result = new Hashtable();

		String temp = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();

		// A brace-wrapped token is option JSON, not a folder name, so only a plain token is
		// checked for path parts. The error file for a bad name goes into a new random folder
		// directly under the shared directory, not into any session folder.
		if(StringUtil.containsPath(outprocname) || (!(token.startsWith("{") && token.endsWith("}"))
				&& StringUtil.containsPath(token))) // Test for Path Traversal
		{
			String logFilePath = UUID.randomUUID().toString().replace("-", "");
			logFilePath = temp + File.separator + logFilePath + File.separator;

			errorMessage = "The file name includes the path.";
			this.writeTextFile(logFilePath + "errorfile.json",errorMessage);

			result.put("result", "false");
			result.put("fileName", "");
			result.put("file", logFilePath + "errorfile.json");
			
			return result;
		}
		
		// Same setup as requestExport, except that the token's own properties feed info.json
		// directly, with no param array.
		if (token.startsWith("{") && token.endsWith("}")) {
			String[] fileNames = ExportPaths.buildExportDir(3, outprocname);

			// 지정된 시간을 지난 outProc Name 조회 시 예외 처리.
			String dirPath = temp + File.separator + outprocname;

			if (!(new File(dirPath)).exists()) {
				result.put("result", "false");
				result.put("fileName", "");

				// The error file is written under the would-be exports/<token>/ folder;
				// writeTextFile creates the missing folders on the way.
				dirPath = temp + File.separator + outprocname + File.separator + "exports" + File.separator + fileNames[1] + File.separator;
				errorMessage = "File Not Found.";
				this.writeTextFile(dirPath + "errorfile.json", errorMessage);
				result.put("file", dirPath + "errorfile.json");
				
				return result;
			}
			
			String sessionFamily = outprocname + "/exports/" + fileNames[1] + ";RequestExport";
			SortProperties viewerProp = PropertiesConverter.fromJsonObject(token, fileName);
			if (MonitorHTML5Manager.pointFlags == 1 || MonitorHTML5Manager.pointFlags == 3
					|| MonitorHTML5Manager.pointFlags == 5 || MonitorHTML5Manager.pointFlags == 7) {
				logRequest(sessionFamily);
			}
			
			this.writeExportInfo(viewerProp, fileNames[0]); 

			SvgExportTask task = new SvgExportTask(server, request, response, outprocname, fileNames, token, 2);						
			task.setTag(sessionFamily);
			task.setProcessorId(fileName);
			task.setViewerProps(viewerProp);
			task.setLogLevel(OZThreadLocal.get());
			task.setAccessId(sToken);
			task.start();

			// token값이 문자열로 넘어오면 변환작업 수행.
			token = fileNames[1];
		}
			
		// For a brace token this is the folder of the export just started, checked right away, so
		// the outcome depends on what the task has written by then.
		String dirPath = temp + File.separator + outprocname + File.separator + "exports" + File.separator + token + File.separator;
        
        File errorMarkFile = new File(dirPath + errorMarkName);
        File completeMarkFile = new File(dirPath + exportEndMarkName);
        
        if (errorMarkFile.exists()) {
            errorFilePath = dirPath + errorFileName;
            
            result.put("result", "false");
            result.put("fileName", "");
            result.put("file", errorFilePath);
        } else if (completeMarkFile.exists()) {
            result.put("result", "true");
            try {
                File[] files = null;

                File folder = new File(dirPath);
                // ExportFileFilter picks the candidates; an empty listing throws
                // Html5ManagerException, which the catch below turns into an errorfile.json.
                files = folder.listFiles(new ExportFileFilter());
                
                if (files.length == 0) throw new Html5ManagerException("File Not Found.");
                
                ArrayList alFile = new ArrayList();
                // Subfolders are flattened into the files they hold, so a folder of pages becomes
                // a list of separate files.
                this.collectFiles(alFile, files);
                File[] needConvFiles = (File[]) alFile.toArray(new File[0]);
                
                // Returns the export.zip flag first and the zip file name second.
                String[] retStr = resolveZipName(needConvFiles, dirPath);
                // Several top-level entries, or a single folder, are always zipped. A single plain
                // file is zipped only when export.zip is "true" in any case and the file is not
                // already a .zip. Otherwise it is served as it is. info is the last argument, and
                // zipFiles uses it as the archive password when it is not empty.
                if (files.length > 1 || files[0].isDirectory()) {
                    putZipResult(result, needConvFiles, dirPath, retStr[1], info);
                } else if (retStr[0].equalsIgnoreCase("true")
                            && !needConvFiles[0].getName().toLowerCase().endsWith(".zip")) {
                    putZipResult(result, needConvFiles, dirPath, retStr[1], info);
                } else {
                    result.put("fileName", files[0].getName());
                    File tempFile = files[0];
                    result.put("file", files[0].getAbsolutePath());
                }
            } catch (Html5ManagerException e) {
                result.put("result", "false");
                result.put("fileName", "");
                
                errorFilePath = dirPath + "errorfile.json";
                errorMessage = e.getMessage();
                
                this.writeTextFile(errorFilePath, errorMessage);

                result.put("file", errorFilePath);
            }
        } else {
            // With neither marker present the export is treated as unfinished, and the reply is
            // "File Not Found." in an error file.
            result.put("result", "false");
            result.put("fileName", "");
            
            errorFilePath = dirPath + "errorfile.json";
            errorMessage = "File Not Found.";
            
            this.writeTextFile(errorFilePath, errorMessage);

            result.put("file", errorFilePath);
        }
        
		return result;
	}

	/**
	 * Same flow as requestExport with task type 5. Both the path failure and the expiry failure
	 * use code 20705008, and no info.json is written, so print output is never zipped by that
	 * file.
	 */
	public JSONObject requestPrint(OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, String outprocname, String options, String fileName, String sToken)
			throws Html5ManagerException {

		if (StringUtil.containsPath(outprocname)) {
			JSONObject errorObj = new JSONObject();
			errorObj.put("token", outprocname);
			errorObj.put(this.errCodeKey, new Integer(20705008));
			errorObj.put(this.errMsgKey, "The file name includes the path.");
			return errorObj;
		}

		String[] fileNames = ExportPaths.buildExportDir(3, outprocname); 

		// 지정된 시간을 지난 outProc Name 조회 시 예외 처리.
		String sessionDir = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory() + File.separator + outprocname;

		if (!(new File(sessionDir)).exists()) {
			JSONObject errorObj = new JSONObject();
			errorObj.put("token", fileNames[1]);
			errorObj.put(this.errCodeKey, new Integer(20705008));
			errorObj.put(this.errMsgKey, "Report has expired.");

			return errorObj;
		}
		String sessionFamily = outprocname + "/exports/" + fileNames[1] + ";RequestPrint";

		SortProperties viewerProp = PropertiesConverter.fromJsonObject(options, fileName);

		if (MonitorHTML5Manager.pointFlags == 1 || MonitorHTML5Manager.pointFlags == 3
				|| MonitorHTML5Manager.pointFlags == 5 || MonitorHTML5Manager.pointFlags == 7) {
			logRequest(sessionFamily);
		}

		SvgExportTask task = new SvgExportTask(server, request, response, outprocname, fileNames, options, 5);						
		task.setTag(sessionFamily);
		task.setProcessorId(fileName);
		task.setLogLevel(OZThreadLocal.get());
		task.setViewerProps(viewerProp);
		task.setAccessId(sToken);
		task.start();

		JSONObject result = new JSONObject();
		result.put("token", fileNames[1]);
		result.put(this.errCodeKey, new Integer(0));
		result.put(this.errMsgKey, "");

		return result;
	}

	/**
	 * Mirrors getExportStatus and also ends on export_end.mark; only the error.mark code differs,
	 * 20705009 here against 20705005 there.
	 */
	public JSONObject getPrintStatus(String outprocname, String info) {
		JSONObject result = new JSONObject();

		try {
			String token = (String) PropertiesConverter.parseJsonObject(info).get("token");
			
			if (StringUtil.containsPath(outprocname) || StringUtil.containsPath(token))
				throw new Exception("The file name includes the path.");

			String errorMessage, errorFilePath;

			String tempDir = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
			String proce = tempDir + File.separator + outprocname + File.separator + "exports" + File.separator + token + File.separator;
			File dirFile = new File(proce);
			File errorMarkFile = new File(proce + errorMarkName);
			File exMarkFile = new File(proce + exportEndMarkName);

			if (!dirFile.exists()) {
				errorMessage = "Report has expired.";
				result.put(this.errCodeKey, new Integer(20705011));
				result.put(this.errMsgKey, errorMessage);
				result.put(this.completeKey, new Boolean(false));
			} else {
				if (errorMarkFile.exists()) {
					errorMessage = readTextFile(proce + errorFileName);
					errorFilePath = proce + errorFileName;

					result.put(this.errCodeKey, new Integer(20705009));
					result.put(this.errMsgKey, errorMessage);
					result.put(this.completeKey, new Boolean(false));

				} else if (exMarkFile.exists()) {

					result.put(this.errCodeKey, new Integer(0));
					result.put(this.errMsgKey, "");
					result.put(this.completeKey, new Boolean(true));

				} else {
					result.put(this.errCodeKey, new Integer(0));
					result.put(this.errMsgKey, null);
					result.put(this.completeKey, new Boolean(false));
				}
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			result.put(this.errCodeKey, new Integer(20705007));
			result.put(this.errMsgKey, e.getMessage());
			result.put(this.completeKey, new Boolean(false));
		}

		return result;
	}

	/**
	 * Resolves a print's output with the same brace-token handling as getExportFile, using task
	 * type 5 and no info.json. Only the first entry from ExtensionFilter is used, never zipped; a
	 * folder entry is resolved by putSingleFileResult to its first PDF-filter match.
	 */
	public Hashtable getPrintFile(OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, String outprocname, String token, String fileName, String sToken) {

		String errorMessage;
		String errorFilePath;
		Hashtable result = new Hashtable();

		String temp = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();

		if(StringUtil.containsPath(outprocname) || (!(token.startsWith("{") && token.endsWith("}"))
				&& StringUtil.containsPath(token))) // Test for Path Traversal
		{
			String errorDir = UUID.randomUUID().toString().replace("-", "");
			errorDir = temp + File.separator + errorDir + File.separator;

			result.put("result", "false");
			result.put("fileName", "");

			String stLog = "The file name includes the path.";
			this.writeTextFile(errorDir + "errorfile.json", stLog);
			result.put("file", errorDir + "errorfile.json");
						
			return result;
		}
		
		if (token.startsWith("{") && token.endsWith("}")) {
			String[] fileNames = ExportPaths.buildExportDir(3, outprocname); 

			// 지정된 시간을 지난 outProc Name 조회 시 예외 처리.
			String dirPath = temp + File.separator + outprocname;

			if (!(new File(dirPath)).exists()) {
				result.put("result", "false");
				result.put("fileName", "");

				dirPath = temp + File.separator + outprocname + File.separator + "exports" + File.separator + fileNames[1] + File.separator;
				errorMessage = "File Not Found.";
				this.writeTextFile(dirPath + "errorfile.json", errorMessage);
				result.put("file", dirPath + "errorfile.json");
				
				return result;
			}

			String sessionFamily = outprocname + "/exports/" + fileNames[1] + ";RequestPrint";
			SortProperties viewerProp = PropertiesConverter.fromJsonObject(token, fileName);

			if (MonitorHTML5Manager.pointFlags == 1 || MonitorHTML5Manager.pointFlags == 3
					|| MonitorHTML5Manager.pointFlags == 5 || MonitorHTML5Manager.pointFlags == 7) {
				logRequest(sessionFamily);
			}
			SvgExportTask task = new SvgExportTask(server, request, response, outprocname, fileNames, token, 5);						
			task.setTag(sessionFamily);
			task.setProcessorId(fileName);
			task.setLogLevel(OZThreadLocal.get());
			task.setViewerProps(viewerProp);
			task.setAccessId(sToken);
			task.start();

			token = fileNames[1];
		}

		String dirPath = temp + File.separator + outprocname + File.separator + "exports" + File.separator + token + File.separator;
		
		File[] files = null;
		File folder = new File(dirPath);
		// Listed before the error check; a missing folder gives null, which the branch below tests
		// before indexing. listFiles does not promise any order, so "first" means first as listed.
		files = folder.listFiles(new ExtensionFilter());

        File errorMarkFile = new File(dirPath + errorMarkName);
        if (errorMarkFile.exists()) {
            errorFilePath = dirPath + errorFileName;
            
            result.put("result", "false");
            result.put("fileName", "");
            result.put("file", errorFilePath);            
        } else if (files != null && files.length > 0 && files[0].exists()) {
			try {
				result.put("result", "true");
				// result is set to "true" first; putSingleFileResult overwrites it with "false"
				// only when a folder holds no matching file.
				putSingleFileResult(result, files[0], dirPath);
			} catch (Exception e) {
				result.put("result", "false");
				result.put("fileName", "");

				errorFilePath = dirPath + "errorfile.json";
				errorMessage = e.getMessage();
				this.writeTextFile(errorFilePath, errorMessage);

				result.put("file", errorFilePath);
			}
		} else {
			result.put("result", "false");
            result.put("fileName", "");
            
            errorFilePath = dirPath + "errorfile.json";
            errorMessage = "File Not Found.";
            
            this.writeTextFile(errorFilePath, errorMessage);

            result.put("file", errorFilePath);
		}
        
		return result;
	}

	/**
	 * Starts a type 6 task with the full properties and returns a token built the same way as in
	 * startDocumentTask. There is no path or expiry check here. fileNames[1] appears only in the
	 * monitor tag, because the output folder is the fixed exports/pdf that getPdfPrintStatus and
	 * getPdfFile read.
	 */
	public JSONObject requestSchedulerPrint(OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, SortProperties properties, SortProperties viewerProperties, String family, String outprocname, int keyIndex,
			String sToken) throws Html5ManagerException {

		String[] fileNames = ExportPaths.buildExportDir(5, family);
		String sessionFamily = family + "/pdf" + "/" + fileNames[1] + ";RequestSchedulerPrint";

		if (MonitorHTML5Manager.pointFlags == 1 || MonitorHTML5Manager.pointFlags == 3
				|| MonitorHTML5Manager.pointFlags == 5 || MonitorHTML5Manager.pointFlags == 7) {
			logRequest(sessionFamily);
		}

		SvgExportTask task = new SvgExportTask(server, request, response, properties, viewerProperties, family, 6);
		task.setTag(sessionFamily);
		task.setLogLevel(OZThreadLocal.get());
		task.setAccessId(sToken);
		task.start();
		
		String outTaskId = null;
		if(keyIndex != 0)
			outTaskId = ParamCipher.decryptParamWithKeyIndex(family + "@SEP@" + outprocname, keyIndex);
		else
			outTaskId = family + "@SEP@" + outprocname;

		String token = outTaskId;

		JSONObject result = new JSONObject();
		result.put("token", token);
		result.put(this.errCodeKey, new Integer(0));
		result.put(this.errMsgKey, "");

		return result;
	}

	/**
	 * Status of a scheduler print. The folder is fixed at <family>/exports/pdf/, so no token is
	 * needed; the check order and codes match getPrintStatus.
	 */
	public JSONObject getPdfPrintStatus(String family, String outprocname) {
		JSONObject result = new JSONObject();
		String errorMessage = "", errorFilePath = "";
		int flag = 0;

		try {
			String tempDir, proce;
			
			if (StringUtil.containsPath(family))
				throw new Exception("The file name includes the path.");
			
			String token = "pdf";
			tempDir = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
			proce = tempDir + File.separator + family + File.separator + "exports" + File.separator + token + File.separator;

			File dirFile = new File(proce);
			File errorMarkFile = new File(proce + errorMarkName);
			File exMarkFile = new File(proce + exportEndMarkName);

			if (!dirFile.exists()) {
				flag = 0;
				errorMessage = "Report has expired.";
				result.put(this.errCodeKey, new Integer(20705011));
				result.put(this.errMsgKey, errorMessage);
				result.put(this.completeKey, new Boolean(false));
			} else {
				if (errorMarkFile.exists()) {
					errorMessage = readTextFile(proce + errorFileName);
					errorFilePath = proce + errorFileName;

					result.put(this.errCodeKey, new Integer(20705009));
					result.put(this.errMsgKey, errorMessage);
					result.put(this.completeKey, new Boolean(false));

				} else if (exMarkFile.exists()) {
					flag = 1;

					result.put(this.errCodeKey, new Integer(0));
					result.put(this.errMsgKey, "");
					result.put(this.completeKey, new Boolean(true));

				} else {
					result.put(this.errCodeKey, new Integer(0));
					result.put(this.errMsgKey, null);
					result.put(this.completeKey, new Boolean(false));
				}
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			e.getMessage();
			result.put(this.errCodeKey, new Integer(20705007));
			result.put(this.errMsgKey, e.getMessage());
			result.put(this.completeKey, new Boolean(false));
		}

		return result;
	}

	/**
	 * Returns the scheduler print output from the fixed <family>/exports/pdf/ folder. That folder
	 * is both where the output is looked for and where errorfile.json is written.
	 */
	public Hashtable getPdfFile(String family) {
		String errorMessage;
		String errorFilePath;
		String errorDir;

		String temp = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
		errorDir = temp + File.separator + family + File.separator + "exports" + File.separator + "pdf" + File.separator;
		Hashtable result = new Hashtable();

		// errorDir above is only joined, not used, until this check passes.
		if(StringUtil.containsPath(family)) // Test for Path Traversal
		{
			String uuid = UUID.randomUUID().toString().replace("-", "");
			uuid = temp + File.separator + uuid + File.separator;

			String stLog = "The file name includes the path.";
			this.writeTextFile(uuid + "errorfile.json", stLog);

			result.put("result", "false");
			result.put("fileName", "");
			result.put("file", uuid + "errorfile.json");
			
			return result;
		}
		
		File[] files = null;

		File folder = new File(errorDir);
		// With no export.zip handling here, only the first ExtensionFilter entry is ever returned.
		files = folder.listFiles(new ExtensionFilter());

        File errorMarkFile = new File(errorDir + errorMarkName);
        if (errorMarkFile.exists()) {
            errorFilePath = errorDir + errorFileName;

            result.put("result", "false");
            result.put("fileName", "");

            result.put("file", errorFilePath);
        } else if (files != null && files.length > 0 && files[0].exists()) {	
			try {
				result.put("result", "true");
				putSingleFileResult(result, files[0], errorDir);
			} catch (Exception e) {
				result.put("result", "false");
				result.put("fileName", "");

				errorFilePath = errorDir + "errorfile.json";
				errorMessage = e.getMessage();
				this.writeTextFile(errorFilePath, errorMessage);

				result.put("file", errorFilePath);
			}
		} else {
			result.put("result", "false");
			result.put("fileName", "");

			errorFilePath = errorDir + "errorfile.json";
			errorMessage = "File Not Found.";
			this.writeTextFile(errorFilePath, errorMessage);
			result.put("file", errorFilePath);			
		}
		
		return result;
	}

	/**
	 * Starts a type 7 task and writes the viewer properties' export.zip and export.zipfilename to
	 * info.json first, so they are on disk before the task starts. The token is built as in
	 * startDocumentTask.
	 */
	public JSONObject requestSchedulerExport(OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, SortProperties properties, SortProperties viewerProperties, String family, String outprocname, int keyIndex,
			String sToken) throws Html5ManagerException {

		String[] fileNames = ExportPaths.buildExportDir(6, family);
		String sessionFamily = family + "/export" + "/" + fileNames[1] + ";RequestSchedulerExport";

		if (MonitorHTML5Manager.pointFlags == 1 || MonitorHTML5Manager.pointFlags == 3
				|| MonitorHTML5Manager.pointFlags == 5 || MonitorHTML5Manager.pointFlags == 7) {
			logRequest(sessionFamily);
		}

		this.writeExportInfo(viewerProperties, fileNames[0]);
		
		SvgExportTask task = new SvgExportTask(server, request, response, properties, viewerProperties, family, 7);
		task.setTag(sessionFamily);
		task.setLogLevel(OZThreadLocal.get());
		task.setAccessId(sToken);
		task.start();

		String outTaskId = null;
		if(keyIndex != 0)
			outTaskId = ParamCipher.decryptParamWithKeyIndex(family + "@SEP@" + outprocname, keyIndex);
		else
			outTaskId = family + "@SEP@" + outprocname;

		String token = outTaskId;

		JSONObject result = new JSONObject();
		result.put("token", token);
		result.put(this.errCodeKey, new Integer(0));
		result.put(this.errMsgKey, "");

		return result;
	}

	/**
	 * Status of a scheduler export from the fixed <family>/exports/export/ folder. Unlike the
	 * other status methods, an exception here is reported with 20705005, the same code used for
	 * error.mark.
	 */
	public JSONObject getSchedulerExportStatus(String family, String outprocname) {
		JSONObject result = new JSONObject();
		String errorMessage = "", errorFilePath = "";
		int flag = 0;

		try {
			String tempDir, proce;
			String token = "export";
			
			if (StringUtil.containsPath(family))
				throw new Exception("The file name includes the path.");
			
			tempDir = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
			proce = tempDir + File.separator + family + File.separator + "exports" + File.separator + token + File.separator;

			File dirFile = new File(proce);
			File errorMarkFile = new File(proce + errorMarkName);
			File exMarkFile = new File(proce + exportEndMarkName);

			if (!dirFile.exists()) {
				flag = 0;
				errorMessage = "Report has expired.";
				result.put(this.errCodeKey, new Integer(20705011));
				result.put(this.errMsgKey, errorMessage);
				result.put(this.completeKey, new Boolean(false));
			} else {
				if (errorMarkFile.exists()) {
					errorMessage = readTextFile(proce + errorFileName);
					errorFilePath = proce + errorFileName;

					result.put(this.errCodeKey, new Integer(20705005));
					result.put(this.errMsgKey, errorMessage);
					result.put(this.completeKey, new Boolean(false));
				} else if (exMarkFile.exists()) {
					flag = 1;

					result.put(this.errCodeKey, new Integer(0));
					result.put(this.errMsgKey, "");
					result.put(this.completeKey, new Boolean(true));

				} else {
					result.put(this.errCodeKey, new Integer(0));
					result.put(this.errMsgKey, null);
					result.put(this.completeKey, new Boolean(false));
				}
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			e.getMessage();
			result.put(this.errCodeKey, new Integer(20705005));
			result.put(this.errMsgKey, e.getMessage());
			result.put(this.completeKey, new Boolean(false));
		}

		return result;
	}

	/**
	 * Returns the scheduler export output from <family>/exports/export/, zipped when needed, with
	 * outprocname as the zip password. The decision counts the flattened files rather than the
	 * top-level entries, so two .pdf files at top level give two files and a zip.
	 */
	public Hashtable getSchedulerExportFile(String family, String outprocname) {
		String errorMessage;
		String errorFilePath;
		String errorDir;

		String temp = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
		errorDir = temp + File.separator + family + File.separator + "exports" + File.separator + "export" + File.separator;
		Hashtable result = new Hashtable();

		if(StringUtil.containsPath(family)) // Test for Path Traversal
		{
			result.put("result", "false");
			result.put("fileName", "");

			String uuid = UUID.randomUUID().toString().replace("-", "");
			uuid = temp + File.separator + uuid + File.separator;
			String stLog = "The file name includes the path.";
			this.writeTextFile(uuid + "errorfile.json", stLog);
			result.put("file", uuid + "errorfile.json");
			
			return result;
		}
		
		File[] files = null;

		File folder = new File(errorDir);
		files = folder.listFiles(new ExtensionFilter());

		File errorMarkFile = new File(errorDir + errorMarkName);
		if (errorMarkFile.exists()) {
			result.put("result", "false");
			result.put("fileName", "");

			errorFilePath = errorDir + errorFileName;
			result.put("file", errorFilePath);
		} else if (files != null && files.length > 0 && files[0].exists()) {
			ArrayList alFile = new ArrayList();
			this.collectFiles(alFile, files);
			File[] needConvFiles = (File[]) alFile.toArray(new File[0]);
			String[] retStr = resolveZipName(needConvFiles, errorDir);
			
			if (needConvFiles.length > 1) {
				putZipResult(result, needConvFiles, errorDir, retStr[1], outprocname);
			} else if (retStr[0].equalsIgnoreCase("true")
						&& !needConvFiles[0].getName().toLowerCase().endsWith(".zip")) {
				putZipResult(result, needConvFiles, errorDir, retStr[1], outprocname);
			} else {
				result.put("result", "true");
				result.put("fileName", files[0].getName());
				result.put("file", files[0].getAbsolutePath());
			}
		} else {
			result.put("result", "false");
			result.put("fileName", "");

			errorFilePath = errorDir + "errorfile.json";
			errorMessage = "File Not Found.";
			this.writeTextFile(errorFilePath, errorMessage);

			result.put("file", errorFilePath);
		}
		
		return result;
	}

	/**
	 * Renders one MHT page on this thread. options is parsed into a map whose docindex and
	 * pagenum, each 0 when absent, are joined with "-", so docindex 2 and pagenum 5 give "2-5".
	 * That joined index goes into the tag and to task.getMhtPage. Invalid options JSON gives code
	 * 20705012.
	 */
	public Hashtable getMhtPage(OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, String outprocname, String options, String info, String fileName, String sToken)
			throws Html5ManagerException {

		Hashtable responseHashtable = new Hashtable();

		String temp = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
		String dirPath = temp + File.separator + outprocname;

		if(StringUtil.containsPath(outprocname)) // Test for Path Traversal
		{
			return this.invalidPathResult();
		}

		if (!(new File(dirPath)).exists()) { // outprocname에 따른 폴더가 존재하는지 확인.
			JSONObject errorObj = new JSONObject();
			errorObj.put(this.errCodeKey, new Integer(20705011));
			errorObj.put(this.errMsgKey, outprocname + " is expired.");
			responseHashtable.put("result", "false");
			responseHashtable.put("errMsg", errorObj.toString());
			responseHashtable.put("file", "");

			return responseHashtable;
		}
		
		HashMap jFrameInfo = null;
		String sFrameIndex = "0";
		
		try {
			jFrameInfo = PropertiesConverter.parseJsonObject(options);    //MHT보여주기를 위한 프레임 인덱스 정보 획득
		} catch (ParseException e) {
			String errorMessage = "Fail to create export file." + e.getMessage();
			JSONObject errorObj = new JSONObject();
			errorObj.put(this.errCodeKey, new Integer(20705012));
			errorObj.put(this.errMsgKey, errorMessage);
			responseHashtable.put("result", "false");
			responseHashtable.put("errMsg", errorObj.toString());
			responseHashtable.put("file", "");

			return responseHashtable;
		}
		// toString on the raw values means a JSON number 2 and a string "2" both give "2".
		sFrameIndex = (jFrameInfo.get("docindex") == null) ? "0" : jFrameInfo.get("docindex").toString();
		sFrameIndex += "-";
		
        sFrameIndex += (jFrameInfo.get("pagenum") == null) ? "0" : jFrameInfo.get("pagenum").toString();
		
        String sessionFamily = outprocname + "/html" + "/" + sFrameIndex + ";GetMHTPage";
        
		// Built from the map already parsed, so options is not parsed twice.
		SortProperties viewerProp = PropertiesConverter.fromMap(jFrameInfo, fileName);
		
		if (MonitorHTML5Manager.pointFlags == 1 || MonitorHTML5Manager.pointFlags == 3
				|| MonitorHTML5Manager.pointFlags == 5 || MonitorHTML5Manager.pointFlags == 7) {
			logRequest(sessionFamily);
		}

		SvgExportTask task = new SvgExportTask(server, request, response);						
		task.setTag(sessionFamily);
		task.setProcessorId(fileName);
		task.setViewerProps(viewerProp);
		task.setLogLevel(OZThreadLocal.get());
		task.setAccessId(sToken);
		task.taskName = "GetMHTPage";
		String[] getMhtResult = task.getMhtPage(outprocname, jFrameInfo, sFrameIndex, info);

		responseHashtable.put("result", getMhtResult[0]);
		responseHashtable.put("errMsg", getMhtResult[1]);
		responseHashtable.put("file", getMhtResult[2]);

		return responseHashtable;
	}

	/**
	 * Returns the path of an image saved at
	 * <family>/<exportToken>/<docIndex>-<pageIdx>/images/<imageFileName>, never its contents. All
	 * five name parts are checked, but only a bad family is replaced with a random folder name. A
	 * bad token, index or file name still places the error file in the family folder. Error files
	 * here hold {"code":0,"message":...} JSON rather than plain text.
	 */
	public Hashtable getImageFile(String family, String exportToken, String sDocIndex, String sPageIdx, String imageFileName) {
		String errorMessage;
		String errorFile;
		Hashtable result = new Hashtable();
		String errorDir;

		String temp = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();

		if(StringUtil.containsPath(family) || StringUtil.containsPath(imageFileName)|| StringUtil.containsPath(exportToken)
				|| StringUtil.containsPath(sDocIndex) || StringUtil.containsPath(sPageIdx)) // Test for Path Traversal
		{		
			if(StringUtil.containsPath(family))
				family = UUID.randomUUID().toString().replace("-", "");

			result.put("result", "false");
			result.put("fileName", "");

			errorDir = temp + File.separator + family + File.separator;
			JSONObject errorObj = new JSONObject();
			errorObj.put("code", 0);
			errorObj.put("message", "The file name includes the path.");
			this.writeTextFile(errorDir + "errorfile.json", errorObj.toString());
			result.put("file", errorDir + "errorfile.json");
			
			return result;
		}
		
		errorDir = temp + File.separator + family + File.separator + exportToken + File.separator;
		String sImgLocalName = errorDir + sDocIndex + "-" + sPageIdx + File.separator + "images" + File.separator + imageFileName;
		String sGzipName = sImgLocalName + ".gzip";
		
		File[] files = new File[1];
		files[0] = new File(sImgLocalName);
		
		InputStream bais = null;

		// Errors are read from the token folder, not the page folder, so one failure marks every
		// image of that export.
		File errorMarkFile = new File(errorDir + errorMarkName);
		if (errorMarkFile.exists()) {
			result.put("result", "false");
			result.put("fileName", "");
			errorFile = errorDir + errorFileName;
			result.put("file", errorFile);
		} else if (files[0].exists()) {
			try {
				result.put("result", "true");
				result.put("fileName", imageFileName);
				result.put("file", sImgLocalName);
			} catch (Exception e) {

				JSONObject errorObj = new JSONObject();
				errorObj.put("code", 0);
				errorObj.put("message", e.getMessage());
				result.put("result", "false");
				result.put("fileName", "");
				errorMessage = errorObj.toString();
				this.writeTextFile(errorDir + "errorfile.json", errorMessage);

				result.put("file", errorDir + "errorfile.json");
			} finally {
				if (bais != null)
					StreamCloser.closeQuietly(bais);
				if (bais != null)
					StreamCloser.closeQuietly(bais);
			}
		} else {
			JSONObject errorObj = new JSONObject();
			errorObj.put("code", 0);
			errorObj.put("message", "File Not Found.");

			result.put("result", "false");
			result.put("fileName", "");
			errorMessage = errorObj.toString();
			this.writeTextFile(errorDir + "errorfile.json", errorMessage);

			result.put("file", errorDir + "errorfile.json");
		}
		
		return result;
	}

	// PDF 페이지별 Export
	public Hashtable getPdfPage(OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, String sessionName, String options, String fileName, String sToken)
			throws Html5ManagerException {

		// Same shape as getSvgPage but for one PDF page: buildExportDir type 8, a "/pdfs/" tag and
		// taskName GetPDFPage.
		Hashtable responseHashtable = new Hashtable();
		
		String[] fileNames = ExportPaths.buildExportDir(8, sessionName); 

		// 지정된 시간을 지난 sesionName 조회 시 예외 처리.
		String sessionDirPath = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory() + File.separator + sessionName;

		if(StringUtil.containsPath(sessionName)) // Test for Path Traversal
		{
			return this.invalidPathResult();
		}

		if (!(new File(sessionDirPath)).exists()) {
			JSONObject errorObj = new JSONObject();
			errorObj.put(this.errCodeKey, new Integer(20705011));
			errorObj.put(this.errMsgKey, sessionName + " is expired.");
			responseHashtable.put("result", "false");
			responseHashtable.put("errMsg", errorObj.toString());
			responseHashtable.put("file", "");			

			return responseHashtable;
		}

        String sessionFamily = sessionName + "/pdfs/" + fileNames[1] + ";GetPDFPage";

		SortProperties viewerProp = PropertiesConverter.fromJsonObject(options, fileName);

		if (MonitorHTML5Manager.pointFlags == 1 || MonitorHTML5Manager.pointFlags == 3
				|| MonitorHTML5Manager.pointFlags == 5 || MonitorHTML5Manager.pointFlags == 7) {
			logRequest(sessionFamily);
		}

		SvgExportTask task = new SvgExportTask(server, request, response);						
		task.setTag(sessionFamily);
		task.setProcessorId(fileName);
		task.setLogLevel(OZThreadLocal.get());
		task.setViewerProps(viewerProp);
		task.setAccessId(sToken);
		task.taskName = "GetPDFPage";
		String[] getPDFResult = task.getPdfPage(sessionName, fileNames, options);
		  		  
		responseHashtable.put("result", getPDFResult[0]);
		responseHashtable.put("errMsg", getPDFResult[1]);
		responseHashtable.put("file", getPDFResult[2]);

		return responseHashtable;
	}

	// File Upload
	public JSONObject uploadFile(String sessionName, String options, int keyIndex, String fileName, String sToken)
			throws Html5ManagerException {
		
		// Decodes the Base64 text passed in sToken into <sessionName>/<fileName>, then creates
		// export_end.mark so getPdfStatus reports completion and getFirstExportFile finds the
		// file. The token is built from sessionName and options as elsewhere. On failure the
		// message is written into error.mark itself, and the reply has code 20705014 with
		// sessionName as token.
		FileOutputStream fos = null;
		ByteArrayInputStream in = null;
		JSONObject jsonResult = new JSONObject();
		String sessionDirPath = null;
		
		try {		
			if(StringUtil.containsPath(sessionName) || StringUtil.containsPath(fileName)) // Test for Path Traversal
				throw new Exception("The file name includes the path.");
			
	        sessionDirPath = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory() + File.separator + sessionName + File.separator;
	        File folder = new File(sessionDirPath);
	        // Unlike the other methods, a missing session folder is created rather than reported
	        // as expired.
	        if (!folder.exists()) {
	        	folder.mkdirs();
       	    }  
	        
			File MarkErrorFile = new File(sessionDirPath + errorMarkName);
			File MarkExportEndFile = new File(sessionDirPath + exportEndMarkName);		
			
			String outTaskId = null;
			// Same keyIndex rule as startDocumentTask, applied to "<sessionName>@SEP@<options>".
			if(keyIndex != 0)
				outTaskId = ParamCipher.decryptParamWithKeyIndex(sessionName + "@SEP@" + options, keyIndex);
			else
				outTaskId = sessionName + "@SEP@" + options;
			String token = outTaskId;
			
			//Export BASE64 데이터디코딩->바이너리->파일로 변환 	
			in = new ByteArrayInputStream(Base64.decode(sToken));
			// fileName was checked for path parts, so the file lands directly in the session
			// folder; a file with the same name is overwritten.
			File uploadFile = new File(sessionDirPath, fileName );
			fos = new FileOutputStream(uploadFile);
			
			// Copies the decoded bytes in 8192-byte chunks.
			StreamUtils.copyStreamWithBuffer(in, fos, 8192);

			// Element 정보 set
			jsonResult.put("token", token);
			jsonResult.put(this.errCodeKey, new Integer(0));
			jsonResult.put(this.errMsgKey, "");
			
			// A failure to create the end marker is ignored, and the reply still reports success.
			try{
				File file = new File(sessionDirPath,exportEndMarkName );
				
				if(!file.exists())
					file.createNewFile();
			}catch(Exception e) {
				
			}
			
			return jsonResult;
			
		} catch (Exception e) {
			FileOutputStream fosError = null;
			
			try {
				File uploadFileError = new File(sessionDirPath,errorMarkName);
				fosError = new FileOutputStream(uploadFileError);
				fosError.write(e.getMessage().getBytes());
				fosError.flush();
				
			}catch(Exception et) {
			}finally{
				if(fosError!= null)
					StreamCloser.closeQuietly(fosError);
			}

			// The error reply uses sessionName as token, not the token built above.
			jsonResult.put("token", sessionName);
			jsonResult.put(this.errCodeKey, new Integer(20705014));
			jsonResult.put(this.errMsgKey, e.getMessage());
			

			return jsonResult;
			
		}finally{
			// Runs after either return, closing the output file and the byte stream on every path.
			if(fos!=null)StreamCloser.closeQuietly(fos);
			if(in != null)StreamCloser.closeQuietly(in);
		}
	}
	
	// PDF Status정보
	public JSONObject getPdfStatus(String family, String outprocname) {
		// Same as getPdfPrintStatus, except that the markers are read straight from <family>/, the
		// folder where uploadFile puts export_end.mark.
		JSONObject result = new JSONObject();
		String errorMessage = "", errorFilePath = "";
		int flag = 0;

		try {
			String tempDir, proce;
			
			if (StringUtil.containsPath(family))
				throw new Exception("The file name includes the path.");
			
			String token = "pdf";
			tempDir = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
			proce = tempDir + File.separator + family + File.separator;

			File dirFile = new File(proce);
			File errorMarkFile = new File(proce + errorMarkName);
			File exMarkFile = new File(proce + exportEndMarkName);

			if (!dirFile.exists()) {
				flag = 0;
				errorMessage = "Report has expired.";
				result.put(this.errCodeKey, new Integer(20705011));
				result.put(this.errMsgKey, errorMessage);
				result.put(this.completeKey, new Boolean(false));
			} else {
				if (errorMarkFile.exists()) {
					errorMessage = readTextFile(proce + errorFileName);
					errorFilePath = proce + errorFileName;

					result.put(this.errCodeKey, new Integer(20705009));
					result.put(this.errMsgKey, errorMessage);
					result.put(this.completeKey, new Boolean(false));

				} else if (exMarkFile.exists()) {
					flag = 1;

					result.put(this.errCodeKey, new Integer(0));
					result.put(this.errMsgKey, "");
					result.put(this.completeKey, new Boolean(true));

				} else {
					result.put(this.errCodeKey, new Integer(0));
					result.put(this.errMsgKey, null);
					result.put(this.completeKey, new Boolean(false));
				}
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			e.getMessage();
			result.put(this.errCodeKey, new Integer(20705007));
			result.put(this.errMsgKey, e.getMessage());  
			result.put(this.completeKey, new Boolean(false));
		}

		return result;
	}

	// 업로드된 파일 정보
	public Hashtable getFirstExportFile(String sessionName) {
		// Returns the first ExtensionFilter match in the session folder, with no zipping or folder
		// resolution, which suits a single uploaded file.
		String errorMessage;
		String errorFilePath;

		String temp = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
		Hashtable result = new Hashtable();

		if(StringUtil.containsPath(sessionName)) // Test for Path Traversal
		{
			String uuid = UUID.randomUUID().toString().replace("-", "");
			uuid = temp + File.separator + uuid + File.separator;

			String stLog = "The file name includes the path.";
			this.writeTextFile(uuid + "errorfile.json", stLog);

			result.put("result", "false");
			result.put("fileName", "");
			result.put("file", uuid + "errorfile.json");
			
			return result;
		}

		String sessionDirPath = temp + File.separator + sessionName + File.separator;
		File[] files = new File(sessionDirPath).listFiles(new ExtensionFilter());

		File errorMarkFile = new File(sessionDirPath + errorMarkName);
		if (errorMarkFile.exists()) {
			result.put("result", "false");
			result.put("fileName", "");
			result.put("file", sessionDirPath + errorFileName);
		} else if (files != null && files.length > 0 && files[0].exists()) {
			try {
				result.put("result", "true");
				result.put("fileName", files[0].getName());
				result.put("file", files[0].getAbsolutePath());
			} catch (Exception e) {
				result.put("result", "false");
				result.put("fileName", "");

				errorFilePath = sessionDirPath + "errorfile.json";
				errorMessage = e.getMessage();
				this.writeTextFile(errorFilePath, errorMessage);

				result.put("file", errorFilePath);
			}
		} else {
			result.put("result", "false");
			result.put("fileName", "");

			errorFilePath = sessionDirPath + "errorfile.json";
			errorMessage = "File Not Found.";
			this.writeTextFile(errorFilePath, errorMessage);

			result.put("file", errorFilePath);
		}

		return result;
	}

    /**
     * Builds "header | usedMB | totalMB | permits | requests | tag". The division is done in long
     * before the float cast, so the fraction is dropped: 52,428,800 bytes used gives 50.0MB, and
     * 1.5 MiB gives 1.0MB.
     */
    private String buildLogLine(String tag, String header, int activeConnection, int requestCount) {
        StringBuilder stringbuilder = new StringBuilder();
        
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        long used = total - free;
        
        stringbuilder.append(header).append("\t | ").append((float)(used / 0x400L / 0x400L)).append("MB\t | ").append((float)(total / 0x400L / 0x400L)).append("MB\t | ").append(activeConnection).append("\t | ").append(requestCount)
                .append("\t | ").append(tag).append("\t");
        
        return stringbuilder.toString();
        
    }
	
	/**
	 * The security policy decides whether the line goes to the thread-local monitor logger or to
	 * the shared monitorLog.
	 */
	private void logRequest(String tag) {
	    if (ResourceManager.getInstance().getSecurityPolicyManagerEx().useThreadLocalMonitor()) {
	    	OZLogThreadLocal.getScMonitor("swfhtml5_monitor").info(buildLogLine(tag, "REQ", getActiveCount(), getRequestCount()));
	    } else {
	    	monitorLog.info(buildLogLine(tag, "REQ", getActiveCount(), getRequestCount()));
	    }
	}
	
	private int getRequestCount(){
		// Adds the handler's count to the number of threads waiting on the semaphore.
		return (ViewerChecker.getInstance().getHandler().getCount() + ViewerChecker.viewerSemaphore.getQueueLength());
	}
	
	private int getActiveCount(){
		// Reports the semaphore's free permits at this moment.
		return ViewerChecker.viewerSemaphore.availablePermits();
	}

	/**
	 * Reads a flat JSON array as name/value pairs, so ["a","1","b","2"] gives a=1 and b=2. An odd
	 * length fails at the last get(i+1), but the pairs already set are kept: ["a","1","b"] gives
	 * a=1. Any parse failure returns the properties filled so far, which may be none.
	 */
	private SortProperties parseParams(String s) {
		SortProperties sortproperties = new SortProperties();
		try {
			org.json.simple.parser.JSONParser jsonparser = new org.json.simple.parser.JSONParser();
			JSONArray jsonarray = (JSONArray) jsonparser.parse(s);
			for (int i = 0; i < jsonarray.size(); i += 2) {
				sortproperties.setProperty(jsonarray.get(i).toString(), jsonarray.get(i + 1).toString());
			}
		} catch (Exception exception) {
		}
		return sortproperties;
	}

	public int parsePageNumber(String s) {
		int i;
		try {
			// Takes the text before the first dot, so "12.data" gives 12 and "abc.data" gives 0. A
			// name with no dot makes substring throw StringIndexOutOfBoundsException, which this
			// catch does not handle.
			i = Integer.parseInt(s.substring(0, s.indexOf(".")));
		} catch (NumberFormatException numberformatexception) {
			i = 0;
		}
		return i;
	}

	/**
	 * Returns null when lastPageNumber is 0 or there are no paperinfo files. Otherwise it reads
	 * the first listed file whose page number is at most lastPageNumber-1 when complete, or
	 * strictly below it while running, and parses it as a JSON array. With lastPageNumber 8 and
	 * files "7.json", "6.json", a complete document reads 7.json and a running one reads 6.json.
	 * No match parses "[]" into an empty array.
	 */
	public JSONArray getPaperInfo(String parentPath, int lastPageNumber, String[] pageinfoList, boolean bComplete) {
		JSONArray jsonarray = new JSONArray();
		String s = "[]";
		if (lastPageNumber == 0) {
			return null;
		}
		if (pageinfoList == null || pageinfoList.length == 0) {
			return null;
		}
		int j = 0;
		for (int i = 0; i < pageinfoList.length; i++) {
			j = parsePageNumber(pageinfoList[i]);
			String s2 = parentPath + "paperinfo" + File.separator + pageinfoList[i];
			File file1 = new File(s2);
		    //complete되었다면 paperInfo의 갯수가 page갯수보다 적을 수 있다.	
			if (bComplete) {
				// Because the scan stops at the first match, the sort order of pageinfoList
				// decides which file is used.
				if (lastPageNumber-1 >= j && file1.exists()) {
					s = readTextFile(s2);
					break;
				}
			} else {
				if (lastPageNumber-1 > j && file1.exists()) {
					s = readTextFile(s2);
					break;
				}
			}
		}
		
		try {
			org.json.simple.parser.JSONParser jsonparser = new org.json.simple.parser.JSONParser();
			jsonarray = (JSONArray) jsonparser.parse(s);
		} catch (Exception exception) {
			logError(exception.getMessage(),exception);
			jsonarray.add(new JSONObject().put("parser error", exception.getMessage()));
		}
		return jsonarray;
	}
	
	/**
	 * Flattens depth-first in listing order; subfolders are listed through ExtensionFilter, and
	 * empty or unlistable subfolders add nothing.
	 */
	private void collectFiles(ArrayList alFile, File[] fileList) {
		for (int fileIdx = 0; fileIdx < fileList.length; fileIdx++) {
			if (fileList[fileIdx].isDirectory()) {
				File[] tmp = null;
				tmp = fileList[fileIdx].listFiles(new ExtensionFilter());
				if(tmp != null && tmp.length > 0) {
					collectFiles(alFile, tmp);
				}
			} else {
				alFile.add(fileList[fileIdx]);
			}
		}
	}

	/**
	 * Matched case-insensitively against the whole name; used only to remove a recognised
	 * extension before ".zip" is added.
	 */
	final String fileExtensionPattern = ".*\\.(csv|xls|html|jpg|ozd|pdf|ppt|svg|txt|tif|doc|hml|hwp|mht|gul|xlsx|png|gif|docx|hwpx|pptx)$";

	// info.json 또는 파일 목록으로 zip 압축 여부와 zip 파일명을 정한다. { zip 여부, 파일명 }
	private String[] resolveZipName(File[] needConvFiles, String dirPath) {
		// Returns {zip flag, zip name}. With a readable info.json, the flag is export.zip (default
		// "false") and the name is export.zipfilename with ".zip" added if missing, so "result"
		// becomes "result.zip". Without that key the name stays "". If info.json cannot be parsed,
		// the name is the first file's name up to its first dot, so "q1.sales.xls" gives "q1.zip".
		// Without info.json, several files give the first name minus a recognised extension plus
		// ".zip": "Sales.PDF" gives "Sales.zip" and "data.bin" gives "data.bin.zip". One file
		// keeps its own name.
		File infoFile = new File(dirPath, "info.json");
		String resolvedName = "";
		String infoResult = "false";
		JSONObject info = null;
		if (infoFile.exists()) {
			try {
				JSONParser parser = new JSONParser();
				info = (JSONObject) parser.parse(StreamUtils.readFileToString(infoFile.getAbsolutePath()));
				
				if (info.containsKey("export.zipfilename")) {
					resolvedName = (String) info.get("export.zipfilename");
					if(!resolvedName.toLowerCase().endsWith(".zip"))
						resolvedName += ".zip";
				}
				if(info.containsKey("export.zip")) {
					infoResult = (String) info.get("export.zip");
				}
			} catch (ParseException e) {
				if(needConvFiles[0].getName().indexOf(".") > 0) { // 확장자가 있으면 처음 나온 '.' 이후를 잘라낸다. ex. aa.abc.pdf => aa
					resolvedName = needConvFiles[0].getName().substring(0, needConvFiles[0].getName().indexOf(".")) + ".zip";
				} else {
					resolvedName = needConvFiles[0].getName() + ".zip"; // 확장자 없으면 그대로.
				}
			}
		} else {
			// info.json 을 사용할 수 없으면. file이름은 알아서 적용하도록한다.
			if (needConvFiles.length > 1) {
				resolvedName = needConvFiles[0].getName(); // 시작파일이름을 가져와서
				if(Pattern.compile(this.fileExtensionPattern, Pattern.CASE_INSENSITIVE).matcher(resolvedName).matches()) { // 파일명이 소문자/대문자 구분 없이 pattern과 같으면 확장자 제외시키고 ex. aa-a.pdf => aa-a
					resolvedName = resolvedName.substring(0, resolvedName.lastIndexOf("."));
				}
				if(!resolvedName.toLowerCase().endsWith(".zip")) {
					resolvedName += ".zip";
				}
			} else {
				resolvedName = needConvFiles[0].getName(); // export 단일 파일일경우(zip 생성x)
			}
		}
		
		return new String[] { infoResult, resolvedName };
	}
	
	// 단일 파일(디렉토리이면 그 안의 첫 파일)의 정보를 결과에 설정한다.
	private void putSingleFileResult(Hashtable result, File file, String dirPath) {
		// Does not set result to "true" itself; callers do that first, and the empty-folder case
		// overwrites it with "false". For a folder, the first PdfFilenameFilter match is returned,
		// and with none, file points at dirPath's error.json without writing it.
		File proceRealFile = new File(file.getAbsolutePath());
		if (proceRealFile.isDirectory()) {
			File[] conResult = proceRealFile.listFiles(new PdfFilenameFilter(this));
			if (conResult == null || conResult.length == 0) {
				result.put("result", "false");
				result.put("fileName", "");

				result.put("file", dirPath + errorFileName);
			} else {
				result.put("fileName", conResult[0].getName());
				result.put("file", conResult[0].getAbsolutePath());
			}
		} else {
			result.put("fileName", file.getName());
			result.put("file", file.getAbsolutePath());
		}
	}

	/**
	 * Never throws: a missing file, an invalid parse or a non-object top level all return an
	 * object holding "parser error": "<path> read error : <message>". Bytes are read whole and
	 * decoded as UTF-8 before parsing.
	 */
	private JSONObject readJsonFile(String fromDir) {

		JSONObject jobj = new JSONObject();

		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(fromDir));
			baos = new ByteArrayOutputStream();

			byte[] buf = new byte[2048];
			int read = 0;

			while ((read = bis.read(buf)) != -1) {
				baos.write(buf, 0, read);
			}

			String tmp = new String(baos.toByteArray(), "UTF-8");
			JSONParser parser = new JSONParser();
			jobj = (JSONObject) parser.parse(tmp);

		} catch (Exception e) {
			String errMsg = fromDir + " read error : " + e.getMessage();
			jobj.put("parser error", errMsg);

			logError(errMsg, e);
		} finally {

			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
			}

			try {
				if (baos != null)
					baos.close();
			} catch (IOException e) {
			}
		}

		return jobj;
	}

	/**
	 * Writes info.json only when export.zip or export.zipfilename is non-empty, and includes only
	 * the non-empty ones. A lone zipfilename "out" gives {"export.zipfilename":"out"}. Existing
	 * content is replaced by writeTextFile.
	 */
	private void writeExportInfo(SortProperties tempObj, String exportInfoPath) {
		
		String zip = tempObj.getProperty("export.zip");
		String zipFileName = tempObj.getProperty("export.zipfilename", "");

		if(!StringUtil.isEmpty(zipFileName) || !StringUtil.isEmpty(zip)) {
			JSONObject json = new JSONObject();

			if(!StringUtil.isEmpty(zip))
				json.put("export.zip", zip);
		
			if(!StringUtil.isEmpty(zipFileName))
				json.put("export.zipfilename", zipFileName);
		
			this.writeTextFile(exportInfoPath + "info.json", json.toString());
		}
	}

	
	/**
	 * Returns the file's UTF-8 text, or on an IOException the error message itself. Callers put
	 * either one into errmsg and cannot tell them apart.
	 */
	private String readTextFile(String fromDir) {

		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		String ret = "";

		try {
			bis = new BufferedInputStream(new FileInputStream(fromDir));
			baos = new ByteArrayOutputStream();

			byte[] buf = new byte[2048];
			int ch = 0;
			while ((ch = bis.read(buf)) != -1)
				baos.write(buf, 0, ch);

			ret = new String(baos.toByteArray(), "UTF-8");

		} catch (IOException e) {
			String errMsg = fromDir + " read error : " + e.getMessage();
			String error = errMsg;
			logError(error, e);

			ret = errMsg;
		} finally {

			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
			}

			try {
				if (baos != null)
					baos.close();
			} catch (IOException e) {
			}
		}

		return ret;
	}
	
	/**
	 * Creates missing parent folders, then replaces the file with the UTF-8 bytes of value. Every
	 * failure is ignored silently, so a caller that returns this path may point at a file that was
	 * never written.
	 */
	private void writeTextFile(String toDir, String value) {
		BufferedOutputStream bos = null;
		try {
			File file = new File(toDir);
			File dirFiles = file.getParentFile();
			if (!dirFiles.exists()) {
				dirFiles.mkdirs();
			}

			bos = new BufferedOutputStream(new FileOutputStream(toDir));
			byte[] buff = value.getBytes("UTF-8");
			bos.write(buff);
			bos.flush();
			
			bos.close();
			
		} catch(Exception e) {
			return;
		} finally{
			StreamCloser.closeQuietly(bos);
		}
	}
	
	//대상디렉토리 내의 파일의 갯수가 여러개인경우 모두 압축하여 Zip으로 다운로드하도록함.
	private void putZipResult (Hashtable result, File[] rgsoure, String proce, String fileOutName, String fileName) {
        // Finds a free zip name, packs the files, and fills all three result keys. If
        // proce+fileOutName exists, the numbered names base(1).zip, base(2).zip and so on are
        // tried in turn; the base is fileOutName without its last four characters. So "out.zip"
        // and "out(1).zip" existing leads to "out(2).zip". An empty fileOutName names the existing
        // folder itself, so the base becomes the first file's full name, as in
        // "report.pdf(1).zip".
        try {
            File flReal = new File(proce + fileOutName);
            if (flReal.exists()) {
                int nRealSerial = 1;
                boolean bDone = false;
                String fileSrcName = "";
                
                if (StringUtil.isEmpty(fileOutName)) { // zip 이름정보가 없으면 첫 파일 이름을 사용
                    fileSrcName = rgsoure[0].getName();
                } else {
                        //최종 zip파일명에서 확장명(.zip)을 제외한 부분. 
                        fileSrcName = fileOutName.substring(0, fileOutName.length() - 4);
                }
                
                while (!bDone) {
                    String fileZipName = proce + fileSrcName + "(" + nRealSerial + ").zip";
                    flReal = new File(fileZipName);
                    if (flReal.exists()) {
                        ++nRealSerial;
                    } else {
                        bDone = true;
                    }
                }
            }
            zipFiles(rgsoure, flReal.getAbsolutePath(), fileName);
            
            // The zip now exists on disk; the result reports its final name and absolute path.
            flReal = new File(flReal.getAbsolutePath());
            result.put("result", "true");
            result.put("fileName", flReal.getName());
            result.put("file", flReal.getAbsolutePath());
        } catch (Html5ManagerException e) {
            result.put("result", "false");
            result.put("fileName", "");
            
            String errorFilePath = proce + "errorfile.json";
            String errorMessage = e.getMessage();
            this.writeTextFile(errorFilePath, errorMessage);

            result.put("file", errorFilePath);
        }
	}
	
	/**
	 * Writes the sources into fileZipName after deleting any file already there. A non-empty
	 * fileName becomes the archive password through getBytes with the platform's default charset.
	 * Entry names are each source's absolute path with the zip's parent folder and one separator
	 * cut off, so every source must lie under that folder. Sources that no longer exist are
	 * skipped. Open and write failures become Html5ManagerException.
	 */
	public void zipFiles(File[] rgsource, String fileZipName, String fileName) throws Html5ManagerException {
		File fileZip = new File(fileZipName);
		ZipOutputStream zos = null;
		InputStream fis = null;
		
		if(fileZip.exists()) {
			fileZip.delete();
		}

		File fZip = new File(fileZipName);
		System.out.println(fZip.getParent());
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fZip.getAbsolutePath())));
			if( !StringUtil.isEmpty(fileName))
				zos.setPassword(fileName.getBytes());

			for (int i = 0; i < rgsource.length; i++) {
				if (!rgsource[i].exists())
					continue; // 혹시 패스가 존재하지 않을 시 continue (error 회피를 위해서)
				fis = new BufferedInputStream(new FileInputStream(rgsource[i]));
				// With zip /s/f/exports/t/out.zip and source /s/f/exports/t/pages/1.pdf, the entry
				// name is "pages/1.pdf", which keeps the folder layout inside the archive.
				String srcName = rgsource[i].getAbsolutePath().substring(fZip.getParent().length() + 1);
				ZipEntry ze = new ZipEntry(srcName);

				// Method 8 is DEFLATE in the ZIP format, so each entry is compressed.
				ze.setMethod(8);
				zos.putNextEntry(ze);

				byte[] buf = new byte[4096];
				int nRead = 0;
				while ((nRead = fis.read(buf)) >= 0) {
					zos.write(buf, 0, nRead);
				}
				zos.closeEntry();
				if(zos != null) zos.flush();
				StreamCloser.closeQuietly(fis);
			}
		} catch (FileNotFoundException e) {
			throw new Html5ManagerException("Error occured during compressing file : " + e.getMessage());
		} catch (IOException e) {
			throw new Html5ManagerException("Error occured during compressing file : " + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(fis);
			StreamCloser.closeQuietly(zos);
		}
	}

	/**
	 * The shared reply for a name with path parts in the page-render methods: code 20705000 in
	 * errMsg, with an empty file.
	 */
	private Hashtable invalidPathResult() {
		Hashtable responseHashtable = new Hashtable();
		
		JSONObject errorObj = new JSONObject();
		errorObj.put(this.errCodeKey, new Integer(20705000));
		errorObj.put(this.errMsgKey, "The file name includes the path.");
		responseHashtable.put("result", "false");
		responseHashtable.put("errMsg", errorObj.toString());
		responseHashtable.put("file", "");

		return responseHashtable;
	}

	final String forceDebugTag = "FORCEDEBUG";
	/**
	 * A non-empty thread-local value sends the error to debugLog at FORCEDEBUG priority; otherwise
	 * it goes to the normal log.
	 */
	public void logError(String errMsg, Throwable e){
		if(!StringUtil.isEmpty(OZThreadLocal.get())){
			debugLog.setPriority(this.forceDebugTag);
			debugLog.error(errMsg, e);
		}else
			log.error(errMsg, e);
	}
	
}
