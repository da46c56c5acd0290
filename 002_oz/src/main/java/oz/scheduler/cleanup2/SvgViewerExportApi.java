/*
 * Serves viewer and scheduler requests for rendered pages, exports, prints and stored files by
 * starting SvgExportTask jobs and reporting their progress from marker files in a shared
 * repository directory. Request methods variously reject names that StringUtil.isInvalidFileName
 * flags, check that the document directory exists, refuse work once the combined wait queue
 * reaches PropertiesManager.getTaskWaitLimit, and record a request trace through
 * PropertiesManager.setTraceUDL. Page requests then run the task in the calling thread, while
 * export, print and frame requests call start() and answer at once. Status and result methods read
 * the same folders later: error.mark with its error.json means failure, export_end.mark means
 * completion, and anything else counts as still running. Results with several files are packed
 * into one zip, named from an info.json saved when the export was requested.
 */
package oz.scheduler.cleanup2;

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
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ThreadContext;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.run.PeriodicallyCheck;
import oz.scheduler.udl.impl.OZEndTargetImpl;
import oz.scheduler.udl.impl.OZRequestTargetImpl;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public class SvgViewerExportApi {

	/**
	 * Default error log; logError switches to debugLogger whenever the thread's OZThreadLocal
	 * level is non-empty.
	 */
	private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".SVGOutterProcAPI");
	/**
	 * Used only by logError when OZThreadLocal.get() returns a non-empty level; its priority is
	 * forced to FORCEDEBUG before each error is written.
	 */
	final static OZLog debugLogger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG + "SVGOutterProcAPI");
	/**
	 * Receives the REQ lines from logRequest when the log router is disabled; with the router
	 * enabled the thread-local scheduler_monitor logger is used instead.
	 */
	private static final OZLog monitorLogger = OZLogManager.getLogger("scheduler_monitor");

	/**
	 * Marker and JSON file names shared with the export tasks: status methods treat error.mark,
	 * read together with error.json, as failure and export_end.mark as completion, and checkStatus
	 * reads the doc_init, doc_end and frame_end files per document.
	 */
	private static String docInitJsonName = "doc_init.json";
	private static String docEndJsonName = "doc_end.json";
	private static String frameEndJsonName = "frame_end.json";
	private static String frameInitJsonName = "frame_init.json";
	private static String exportEndMarkName = "export_end.mark";
	private static String frameEndMarkName = "frame_end.mark";
	private static String docInitMarkName = "doc_init.mark";
	private static String docEndMarkName = "doc_end.mark";
	private static String frameInitMarkName = "frame_init.mark";
	private static String errorJsonName = "error.json";
	private static String errorMarkName = "error.mark";

	/**
	 * Key under which the caller's access id is read from ThreadContext and copied onto every
	 * SvgExportTask created here, so each task carries the id of the request that created it.
	 */
	private final String accessIdKey = "accessid";

	/**
	 * Builds one tab-separated monitor line: tag, used heap MB, total heap MB, semaphore count,
	 * wait count and message. Division runs in long arithmetic before the float cast, so fractions
	 * are dropped: 1610612736 total minus 536870912 free gives 1024.0MB used, and about 1.9 MB
	 * shows as 1.0MB.
	 */
	private String formatMemoryLogLine(String message, String tag, int semaCount, int waitCount) {
		Runtime runtime = Runtime.getRuntime();
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		return tag + "\t | " + (float) ((totalMemory - freeMemory) / 1024 / 1024) + "MB\t | "
				+ (float) (totalMemory / 1024 / 1024) + "MB\t | " + semaCount + "\t | " + waitCount
				+ "\t | " + message + "\t";
	}

	/**
	 * Writes a REQ line with the current semaphore use and wait count. Callers invoke it only when
	 * LogConfigurator.monitorPoint is 1, 3, 5 or 7, after the request trace has been recorded.
	 */
	private void logRequest(String message) {
		if (PropertiesManager.isLogRouterEnabled()) {
			OZLogThreadLocal
					.getScMonitor("scheduler_monitor")
					.info(formatMemoryLogLine(message, "REQ", getSemaCount(), getWaitCount()));
		} else {
			monitorLogger.info(formatMemoryLogLine(message, "REQ", getSemaCount(), getWaitCount()));
		}
	}

	// Returned when the file name contains a path
	private Hashtable invalidFileNameResult() {
		// Error reply shape shared by the page methods: result "false", errMsg holding a JSON
		// string such as {"errcode":20705000,"errmsg":"..."}, and an empty file path.
		Hashtable resultMap = new Hashtable();
		JSONObject errorInfo = new JSONObject();
		errorInfo.put("errcode", new Integer(20705000));
		errorInfo.put("errmsg", "The file name includes the path.");
		resultMap.put("result", "false");
		resultMap.put("errMsg", errorInfo.toString());
		resultMap.put("file", "");
		return resultMap;
	}

	/**
	 * Return Type : Hashtable key : "file" -> "[FILE_PATH]" "result" -> "[TRUE/FALSE]" "errMsg" ->
	 * "exception message" [Error Code] 20705000 : File with path 20705011 : File has expired. 20705003 : Too many
	 * tasks are requested, and they are not processed.
	 */
	public Hashtable getSvgPage(String documentPath, String parameterList, String viewerUrl) throws SchedulerException {
		// The reply copies elements 0, 1 and 2 of the array returned by SvgExportTask.getSvgPage,
		// which runs in the calling thread, so this call returns only after the page task itself
		// has returned.
		Hashtable resultMap = new Hashtable();
		// folderNames[1] becomes the last path segment of the task ID, and the whole array is
		// passed on to SvgExportTask.getSvgPage.
		String[] folderNames = ViewerPathUtils.createRepositoryPaths(4, documentPath);
		// Absolute document directory; its absence is what the caller sees as an expired document
		// with code 20705011.
		String repositoryDir = PropertiesManager.getSVGViewerRepositoryPath() + File.separator + documentPath;

		// 0. Validate the filename
		if (StringUtil.isInvalidFileName(documentPath)) {
			return invalidFileNameResult();
		}

		// 1.1 Check the repository
		if (!new File(repositoryDir).exists()) {
			JSONObject errorInfo = new JSONObject();
			errorInfo.put("errcode", new Integer(20705011));
			String errorMessage = documentPath + " is expired.";
			errorInfo.put("errmsg", errorMessage);
			resultMap.put("result", "false");
			resultMap.put("errMsg", errorInfo.toString());
			resultMap.put("file", "");
			return resultMap;
		}

		// 1.2 Check task count
		if (PropertiesManager.getTaskWaitLimit() > 0) {
			if (getWaitCount() + 1 > PropertiesManager.getTaskWaitLimit()) {
				JSONObject errorInfo = new JSONObject();
				String errorMessage = "Task canceled due to a wait count exceeded.";
				// The exception is created so logError can record a stack trace; it is not thrown,
				// and its message becomes errmsg with code 20705003.
				SchedulerException scEx = new SchedulerException(errorMessage);
				logError(errorMessage, scEx);
				errorInfo.put(errCodeKey, new Integer(20705003));
				errorInfo.put(errMsgKey, scEx.getMessage());
				resultMap.put("result", "false");
				resultMap.put("errMsg", errorInfo.toString());
				resultMap.put("file", "");
				return resultMap;
			}
		}

		// 2. Prepare the task ID and the viewer URL parameters are converted to Properties
		String taskID = documentPath + "/svgs/" + folderNames[1] + ";" + "GetPage";
		// The JSON parameter list is turned into sorted properties with viewerUrl passed along;
		// the same object is handed to both the trace target and the task.
		SortProperties viewerParams = JSONUtils.jsonToProperties(parameterList, viewerUrl);

		// 3. Send OZRequestTarget
		OZRequestTargetImpl requestTargetImpl = new OZRequestTargetImpl();
		requestTargetImpl.setTaskID(taskID);
		requestTargetImpl.setSVGType("GetPage");
		requestTargetImpl.setExportMap(viewerParams);
		// Registers the request trace before the task runs, so it is recorded even if the task
		// later reports failure.
		PropertiesManager.setTraceUDL(requestTargetImpl);

		// 4. Start task
		PropertiesManager.setIdleTime(System.currentTimeMillis());
		// monitorPoint values 1, 3, 5 and 7 enable request logging; any other value, including 0,
		// skips it.
		if (LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 5
				|| LogConfigurator.monitorPoint == 7) {
			logRequest(taskID);
		}

		// The no-argument constructor is used and the task is configured through setters, because
		// getSvgPage is called directly below rather than through start().
		SvgExportTask svgTask = new SvgExportTask();
		svgTask.setTaskId(taskID);
		svgTask.setProcessorId(viewerUrl);
		svgTask.setLogLevel(OZThreadLocal.get());
		svgTask.setExportMap(viewerParams);
		svgTask.setAccessId(ThreadContext.getValue(accessIdKey));

		// 5. Set and execute Task type
		svgTask.svgType = "GetPage";
		String[] resultArray = svgTask.getSvgPage(documentPath, folderNames, parameterList);

		// 6. Return the result to the viewer
		resultMap.put("result", resultArray[0]);
		resultMap.put("errMsg", resultArray[1]);
		resultMap.put("file", resultArray[2]);

		return resultMap;
	}

	/**
	 * Return Type : Hashtable key : "file" -> "[FILE_PATH]" "result" -> "[TRUE/FALSE]" "errMsg" ->
	 * "exception message" [Error Code] 20705000 : File with path 20705011 : File has expired. 20705012 : Too many
	 * tasks are requested, and they are not processed.
	 */
	public Hashtable getMhtPage(String documentPath, String parameterList, String viewerUrl, String trace) throws SchedulerException {
		// paramMap is filled at step 1.2; a parse failure returns before it is read.
		Hashtable retMap = new Hashtable();
		HashMap paramMap = null;
		String repositoryDir = PropertiesManager.getSVGViewerRepositoryPath() + File.separator + documentPath;

		// 0. Validate the filename
		if (StringUtil.isInvalidFileName(documentPath)) {
			return invalidFileNameResult();
		}

		// 1.1 Check the repository
		if (!new File(repositoryDir).exists()) {
			JSONObject errorInfo = new JSONObject();
			errorInfo.put("errcode", new Integer(20705011));
			String errorMessage = documentPath + " is expired.";
			errorInfo.put("errmsg", errorMessage);
			retMap.put("result", "false");
			retMap.put("errMsg", errorInfo.toString());
			retMap.put("file", "");
			return retMap;
		}

		// 1.2 Parse JSON from client
		try {
			// A ParseException here shares code 20705012 with the wait-limit refusal below; only
			// errmsg tells the two apart.
			paramMap = JSONUtils.parseJsonObject(parameterList);
		} catch (ParseException e) {
			String errorMessage = "Fail to create export file." + e.getMessage();
			JSONObject errorInfo = new JSONObject();
			errorInfo.put("errcode", new Integer(20705012));
			errorInfo.put("errmsg", errorMessage);
			retMap.put("result", "false");
			retMap.put("errMsg", errorInfo.toString());
			retMap.put("file", "");
			return retMap;
		}

		// 1.3 Check task count
		if (PropertiesManager.getTaskWaitLimit() > 0) {
			// Unlike getSvgPage and getPdfPage, this refusal is not passed to logError.
			if (getWaitCount() + 1 > PropertiesManager.getTaskWaitLimit()) {
				JSONObject errorInfo = new JSONObject();
				String errorMessage = "Task canceled due to a wait count exceeded.";
				errorInfo.put(errCodeKey, new Integer(20705012));
				errorInfo.put(errMsgKey, errorMessage);
				retMap.put("result", "false");
				retMap.put("errMsg", errorInfo.toString());
				retMap.put("file", "");
				return retMap;
			}
		}

		// 2.1 Prepare the paths
		String docIndex = paramMap.get("docindex") == null ? "0" : paramMap.get("docindex").toString();
		String htmlFileName = docIndex + "-";
		htmlFileName += paramMap.get("pagenum") == null ? "0" : paramMap.get("pagenum").toString();

		// 2.2 Prepare the task ID and the viewer URL parameters are converted to Properties
		String taskID = documentPath + "/html/" + htmlFileName + ";" + "GetMHTPage";
		OZRequestTargetImpl requestTargetImpl = new OZRequestTargetImpl();
		// mapToProperties takes the map parsed at step 1.2, so this method parses the JSON only
		// once; getSvgPage and getPdfPage pass raw JSON text instead.
		SortProperties prop = JSONUtils.mapToProperties(paramMap, viewerUrl);

		// 3. Send OZRequestTarget
		requestTargetImpl.setTaskID(taskID);
		requestTargetImpl.setSVGType("GetMHTPage");
		requestTargetImpl.setExportMap(prop);
		PropertiesManager.setTraceUDL(requestTargetImpl);

		// 4. Start task
		PropertiesManager.setIdleTime(System.currentTimeMillis());
		if (LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 5
				|| LogConfigurator.monitorPoint == 7) {
			logRequest(taskID);
		}

		SvgExportTask svgTask = new SvgExportTask();
		svgTask.setTaskId(taskID);
		svgTask.setProcessorId(viewerUrl);
		svgTask.setExportMap(prop);
		svgTask.setLogLevel(OZThreadLocal.get());
		svgTask.setAccessId(ThreadContext.getValue(accessIdKey));

		// 5. Set and execute Task type
		svgTask.svgType = "GetMHTPage";
		// Receives the parsed map, the html file name and the trace argument; trace is not used
		// anywhere else in this method.
		String[] resultArray = svgTask.getMhtPage(documentPath, paramMap, htmlFileName, trace);

		// 6. Return the result to the viewer
		retMap.put("result", resultArray[0]);
		retMap.put("errMsg", resultArray[1]);
		retMap.put("file", resultArray[2]);

		return retMap;
	}

	/**
	 * Return Type : Hashtable key : "file" -> "[FILE_PATH]" "result" -> "[TRUE/FALSE]" "errMsg" ->
	 * "exception message" [Error Code] 20705000 : File with path 20705011 : File has expired. 20705013 : Too many
	 * tasks are requested, and they are not processed.
	 */
	public Hashtable getPdfPage(String documentPath, String propertyStr, String viewerUrl) throws SchedulerException {
		Hashtable retMap = new Hashtable();
		// The first argument to createRepositoryPaths differs per request kind: 4 for SVG pages, 8
		// here, 3 for exports and prints, 5 for scheduler prints and 6 for scheduler exports.
		String[] folderNames = ViewerPathUtils.createRepositoryPaths(8, documentPath);
		String repoPath = PropertiesManager.getSVGViewerRepositoryPath() + File.separator + documentPath;

		// 0. Validate the filename
		if (StringUtil.isInvalidFileName(documentPath)) {
			return invalidFileNameResult();
		}

		// 1.1 Check the repository
		if (!new File(repoPath).exists()) {
			JSONObject errorInfo = new JSONObject();
			errorInfo.put("errcode", new Integer(20705011));

			String errorMessage = documentPath + " is expired.";
			errorInfo.put("errmsg", errorMessage);

			retMap.put("result", "false");
			retMap.put("errMsg", errorInfo.toString());
			retMap.put("file", "");
			return retMap;
		}

		// 1.2 Check task count
		if (PropertiesManager.getTaskWaitLimit() > 0) {
			// Same limit rule as getSvgPage, reported with code 20705013 and logged through
			// logError.
			if (getWaitCount() + 1 > PropertiesManager.getTaskWaitLimit()) {
				JSONObject errorInfo = new JSONObject();
				String errorMessage = "Task canceled due to a wait count exceeded.";
				SchedulerException e = new SchedulerException(errorMessage);
				logError(errorMessage, e);

				errorInfo.put(errCodeKey, new Integer(20705013));
				errorInfo.put(errMsgKey, e.getMessage());

				retMap.put("result", "false");
				retMap.put("errMsg", errorInfo.toString());
				retMap.put("file", "");
				return retMap;
			}

		}

		// 2. Prepare the task ID and the viewer URL parameters are converted to Properties
		String taskID = documentPath + "/pdfs/" + folderNames[1] + ";" + "GetPDFPage";
		SortProperties viewerParams = JSONUtils.jsonToProperties(propertyStr, viewerUrl);

		// 3. Send OZRequestTarget
		OZRequestTargetImpl requestTargetImpl = new OZRequestTargetImpl();
		requestTargetImpl.setTaskID(taskID);
		requestTargetImpl.setSVGType("GetPDFPage");
		requestTargetImpl.setExportMap(viewerParams);
		PropertiesManager.setTraceUDL(requestTargetImpl);

		// 4. Start task
		PropertiesManager.setIdleTime(System.currentTimeMillis());
		if (LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 5
				|| LogConfigurator.monitorPoint == 7) {
			logRequest(taskID);
		}

		SvgExportTask svgTask = new SvgExportTask();

		svgTask.setTaskId(taskID);
		svgTask.setProcessorId(viewerUrl);
		svgTask.setLogLevel(OZThreadLocal.get());
		svgTask.setExportMap(viewerParams);
		svgTask.setAccessId(ThreadContext.getValue(accessIdKey));

		// 5. Set and execute Task type
		svgTask.svgType = "GetPDFPage";
		// Runs in the calling thread like the other page methods; the array elements become
		// result, errMsg and file below.
		String[] resultArray = svgTask.getPdfPage(documentPath, folderNames, propertyStr);

		// 6. Return the result to the viewer
		retMap.put("result", resultArray[0]);
		retMap.put("errMsg", resultArray[1]);
		retMap.put("file", resultArray[2]);

		return retMap;
	}

	/**
	 * Writes every existing file in files into one zip at zipFileName, naming each entry by its
	 * path relative to the zip's parent directory. Missing files are skipped, and any IOException,
	 * including one from opening the output, is rethrown as CleanupException.
	 */
	public void zipFiles(File files[], String zipFileName, String password) throws CleanupException {
		File zipFile = new File(zipFileName);
		// 4 KB copy buffer reused for every entry.
		byte bytes[] = new byte[4096];
		ZipOutputStream out = null;
		InputStream src = null;
		// Any archive already at the path is deleted before the stream reopens it.
		if (zipFile.exists()) {
			zipFile.delete();
		}
		// tempf's parent directory is the base for entry names, so zipFileName needs a parent
		// directory and every file has to lie below it.
		File tempf = new File(zipFileName);
		// Prints the archive's parent directory to standard output, not to the log.
		System.out.println(tempf.getParent());
		try {
			// A non-empty password is passed to setPassword as the platform-default bytes of the
			// string; otherwise the stream is opened without one.
			if (!StringUtil.isEmpty(password)) {
				out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile.getAbsolutePath())));
				out.setPassword(password.getBytes());
			} else {
				out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile.getAbsolutePath())));
			}

			for (int i = 0; i < files.length; i++) {
				if (files[i].exists()) {
					src = new BufferedInputStream(new FileInputStream(files[i]));
					// Example: zip /repo/d/exports/x/out.zip and file /repo/d/exports/x/sub/a.pdf
					// give parent /repo/d/exports/x, so the entry name is sub/a.pdf.
					String zeName = files[i].getAbsolutePath().substring(
							tempf.getParent().length() + 1);
					ZipEntry entry = new ZipEntry(zeName);
					// DEFLATED
					entry.setMethod(8);
					out.putNextEntry(entry);
					int len;
					// Copies until read reports end of stream with -1.
					while ((len = src.read(bytes)) >= 0) {
						out.write(bytes, 0, len);
					}
					out.closeEntry();
					if (out != null) {
						out.flush();
					}
					// Each source is closed after its entry; the finally block closes src again in
					// case an exception left it open.
					StreamCloser.closeQuietly(src);
				}
			}

		} catch (FileNotFoundException e) {
			throw new CleanupException("Error occured during compressing file : " + e.getMessage());
		} catch (IOException e) {
			throw new CleanupException("Error occured during compressing file : " + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(src);
			StreamCloser.closeQuietly(out);
		}
	}

	/**
	 * Both starts an export and reports its result. When format is JSON object text it is the
	 * export request and a mode-2 task is started; otherwise format names an existing folder under
	 * docID/exports to read. Replies are Hashtables with result, fileName and file, where file
	 * points at an archive, a single exported file or an error file.
	 */
	public Hashtable requestExportResult(String docID, String format, String zipPW, String processorId) {
		Hashtable returnMap = new Hashtable();
		String repoPath = PropertiesManager.getSVGViewerRepositoryPath();

		String[] folderNames;
		// check parameter
		if (StringUtil.isInvalidFileName(docID) ||
				(!(format.startsWith("{") && format.endsWith("}")) && StringUtil.isInvalidFileName(format))) {
			// The error file is written under a random 32-character hex folder, so no path is
			// built from the rejected name.
			String docRandomName = UUID.randomUUID().toString().replace("-", "");
			String tmpExportPath = repoPath + File.separator + docRandomName + File.separator;
			String errorCode = "The file name includes the path.";
			writeTextFile(tmpExportPath + "errorfile.json", errorCode);
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			returnMap.put("file", tmpExportPath + errorJsonName);
			return returnMap;
		}

		// request export
		if (format.startsWith("{") && format.endsWith("}")) {
			folderNames = ViewerPathUtils.createRepositoryPaths(3, docID);
			String jsonText = format;
			// format is replaced by the new folder name, so the result lookup after this block
			// reads the folder of the export just started.
			format = folderNames[1];
			String path = repoPath + File.separator + docID;
			File doc = new File(path);
			// A missing document is reported through an error file in its export folder;
			// writeTextFile creates the folders for it.
			if (!doc.exists()) {
				String exportPath = repoPath + File.separator + docID + File.separator + "exports" + File.separator + format + File.separator;
				returnMap.put("result", "false");
				returnMap.put("fileName", "");
				writeTextFile(exportPath + "errorfile.json", "File Not Found.");
				returnMap.put("file", exportPath + "errorfile.json");
				return returnMap;
			}
			// Same limit rule as the page methods, reported as a text error file rather than a
			// JSON code.
			if (PropertiesManager.getTaskWaitLimit() > 0) {
				if (getWaitCount() + 1 > PropertiesManager.getTaskWaitLimit()) {
					String exportPath = repoPath + File.separator + docID + File.separator + "exports" + File.separator + format + File.separator;
					String errorCode = "Task canceled due to a wait count exceeded.";
					writeTextFile(exportPath + "errorfile.json", errorCode);
					returnMap.put("result", "false");
					returnMap.put("fileName", "");
					returnMap.put("file", exportPath + "errorfile.json");
					return returnMap;
				}
			}

			// Blocks the request thread in 100 ms steps while PropertiesManager reports idle time
			// active; interrupts are swallowed, and the clock is stamped again once the loop ends.
			while (PropertiesManager.getIdleTimeActive()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
			PropertiesManager.setIdleTime(System.currentTimeMillis());

			String taskID = docID + "/exports/" + folderNames[1] + ";" + "RequestExport";
			SortProperties exportProperties = JSONUtils.jsonToProperties(jsonText, processorId);

			OZRequestTargetImpl requestTargetImpl = new OZRequestTargetImpl();
			requestTargetImpl.setTaskID(taskID);
			requestTargetImpl.setSVGType("RequestExport");
			requestTargetImpl.setExportMap(exportProperties);
			PropertiesManager.setTraceUDL(requestTargetImpl);

			if (LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 5
					|| LogConfigurator.monitorPoint == 7) {
				logRequest(taskID);
			}

			// Saves the export.zip and export.zipfilename settings, if given, before the task
			// starts.
			writeInfoJson(exportProperties, folderNames[0]);

			// Mode 2 is shared with requestExportFile; prints use 5, scheduler prints 6, scheduler
			// exports 7 and new frames 1. Unlike the page methods, the task is launched with
			// start() rather than a direct call.
			SvgExportTask svgTask = new SvgExportTask(docID, folderNames, jsonText, 2);
			svgTask.setTaskId(taskID);
			svgTask.setProcessorId(processorId);
			svgTask.setExportMap(exportProperties);
			svgTask.setLogLevel(OZThreadLocal.get());
			svgTask.setAccessId(ThreadContext.getValue(accessIdKey));
			svgTask.start();
		}

		// Return the result to the viewer
		String exportPath = repoPath + File.separator + docID + File.separator + "exports" + File.separator + format + File.separator;
		File errorMark = new File(exportPath + errorMarkName);
		File exportEndMark = new File(exportPath + exportEndMarkName);
		// error.mark is checked first, so it wins over export_end.mark; the returned file is then
		// error.json.
		if (errorMark.exists()) {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			returnMap.put("file", exportPath + errorJsonName);
		} else if (exportEndMark.exists()) {
			returnMap.put("result", "true");
			try {
				// ExcludedNonameFileFilter decides which top-level entries count; File.listFiles
				// guarantees no order, so files[0] is whichever entry it returns first.
				File[] files = new File(exportPath).listFiles(new ExcludedNonameFileFilter());
				String fileName = "";
				String tempFileName = null;
				ArrayList resultFileList = null;

				// An empty listing becomes a CleanupException so it shares the error-file reply in
				// the catch below.
				if (files.length == 0) {
					throw new CleanupException("File Not Found.");
				}

				// Collect the files of all subdirectories
				resultFileList = new ArrayList();
				// Directories are flattened into their files by collectFiles, and the zip name is
				// chosen from that flattened list.
				collectFiles(resultFileList, files);
				File[] resultFiles = (File[]) resultFileList.toArray(new File[0]);

				String[] infoJsonFile = buildZipName(resultFiles, exportPath);

				// Zip when there are several top-level entries or the only one is a directory; zip
				// a single plain file only when info.json sets export.zip to "true" and the file
				// is not already a .zip; otherwise hand back the file itself. Example: a lone
				// report.pdf with export.zip "true" is zipped, while a lone archive.zip is
				// returned as is.
				if (files.length > 1 || files[0].isDirectory()) {
					putZipResult(returnMap, resultFiles, exportPath, infoJsonFile[1], zipPW);
				} else if (infoJsonFile[0].equalsIgnoreCase("true") && !resultFiles[0].getName().toLowerCase().endsWith(".zip")) {
					putZipResult(returnMap, resultFiles, exportPath, infoJsonFile[1], zipPW);
				} else {
					// Single-file reply: fileName and file refer to the top-level entry.
					fileName = files[0].getName();
					returnMap.put("fileName", fileName);
					File tempf = files[0];
					returnMap.put("file", files[0].getAbsolutePath());
				}
			} catch (CleanupException e) {
				returnMap.put("result", "false");
				returnMap.put("fileName", "");
				writeTextFile(exportPath + "errorfile.json", e.getMessage());
				returnMap.put("file", exportPath + "errorfile.json");
			} finally {
			}
		} else {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			writeTextFile(exportPath + "errorfile.json", "File Not Found.");
			returnMap.put("file", exportPath + "errorfile.json");
		}
		return returnMap;
	}

	/**
	 * Returns {exportZip, zipFileName}: the export.zip flag as text, "false" when unset, and the
	 * archive name. info.json, when present, supplies both, with .zip appended if missing, so
	 * "sales" becomes "sales.zip"; if it has no export.zipfilename the name stays empty, which
	 * putZipResult resolves to a name of its own.
	 */
	private String[] buildZipName(File[] resultFiles, String exportPath) {
		// If exists info.json
		File infoFile = new File(exportPath, "info.json");
		String zipFileName = "";
		String exportZip = "false";
		if (infoFile.exists()) {
			try {
				JSONObject json = (JSONObject) new JSONParser().parse(StreamUtils.readFileToString(infoFile.getAbsolutePath()));
				if (json.containsKey("export.zipfilename")) {
					zipFileName = (String) json.get("export.zipfilename");
					if (!zipFileName.toLowerCase().endsWith(".zip")) {
						zipFileName = zipFileName + ".zip";
					}
				}
				if (json.containsKey("export.zip")) {
					exportZip = (String) json.get("export.zip");
				}
			} catch (ParseException e) {
				// An unparseable info.json falls back to the first file's name up to its first
				// dot: "q1.report.pdf" gives "q1.zip", while a name without a dot, or one starting
				// with a dot, just gains ".zip".
				if (resultFiles[0].getName().indexOf(".") > 0) {
					zipFileName = resultFiles[0].getName().substring(0, resultFiles[0].getName().indexOf(".")) + ".zip";
				} else {
					zipFileName = resultFiles[0].getName() + ".zip";
				}
			}
		} else if (resultFiles.length > 1) {
			// Strip a known extension
			zipFileName = resultFiles[0].getName();

			if (Pattern.compile(supportedFileTypePattern, Pattern.CASE_INSENSITIVE).matcher(zipFileName).matches()) {
				zipFileName = zipFileName.substring(0, zipFileName.lastIndexOf("."));
			}

			if (!zipFileName.toLowerCase().endsWith(".zip")) {
				zipFileName = zipFileName + ".zip";
			}
		} else {
			// A single file keeps its own name, extension included, and exportZip stays "false" in
			// this branch.
			zipFileName = resultFiles[0].getName();
		}

		return new String[] { exportZip, zipFileName };
	}

	// Collect the files of all subdirectories
	private void collectFiles(ArrayList resultFileList, File[] files2) {
		// Depth-first walk that appends plain files in listing order and descends into
		// directories; subdirectory contents are filtered by ExcludedExtensionFileFilter, and a
		// directory that lists as null or empty adds nothing.
		for (int k = 0; k < files2.length; k++) {
			if (files2[k].isDirectory()) {
				File[] subfiles = files2[k].listFiles(new ExcludedExtensionFileFilter());
				if (subfiles != null && subfiles.length > 0) {
					collectFiles(resultFileList, subfiles);
				}
			} else {
				resultFileList.add(files2[k]);
			}
		}
	}

	// Known export file extensions
	final String supportedFileTypePattern =
			".*\\.(csv|xls|html|jpg|ozd|pdf|ppt|svg|txt|tif|doc|"
					+ "hml|hwp|mht|gul|xlsx|png|gif|docx|hwpx|pptx)$";

	/**
	 * Writes info.json only when export.zip or export.zipfilename is non-empty, keeping just the
	 * non-empty keys: export.zip "true" with no file name gives {"export.zip":"true"}. The file
	 * name is appended to exportPath with no separator added.
	 */
	private void writeInfoJson(SortProperties exportSP, String exportPath) {
		String exportZip = exportSP.getProperty("export.zip");
		String exportZipFileName = exportSP.getProperty("export.zipfilename", "");

		if (!StringUtil.isEmpty(exportZipFileName) || !StringUtil.isEmpty(exportZip)) {
			JSONObject json = new JSONObject();
			if (!StringUtil.isEmpty(exportZip)) {
				json.put("export.zip", exportZip);
			}
			if (!StringUtil.isEmpty(exportZipFileName)) {
				json.put("export.zipfilename", exportZipFileName);
			}
			writeTextFile(exportPath + "info.json", json.toString());
		}
	}

	/**
	 * Best-effort UTF-8 write: creates missing parent directories, overwrites any existing file
	 * and swallows every exception, so callers return the path even when the write failed.
	 */
	private void writeTextFile(String fileName, String contents) {
		BufferedOutputStream bo = null;
		try {
			File dummyErrorJson = new File(fileName);
			File parentFile = dummyErrorJson.getParentFile();
			// A fileName with no parent directory makes getParentFile return null, which the catch
			// below absorbs silently.
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}

			bo = new BufferedOutputStream(new FileOutputStream(fileName));
			bo.write(contents.getBytes("UTF-8"));
			bo.flush();
			bo.close();
		} catch (Exception e) {
		} finally {
			StreamCloser.closeQuietly(bo);
		}
	}

	/**
	 * Zips files into exportPath plus outputZipFileName or, when that name is taken, into the
	 * first free name(n).zip counting from 1. With report.zip and report(1).zip present,
	 * report(2).zip is used. An empty name resolves to the export folder itself, which exists, so
	 * the base becomes the first file's name: report.pdf gives report.pdf(1).zip.
	 */
	private void putZipResult(Hashtable retMap, File[] files, String exportPath, String outputZipFileName, String zipPW) {
		try {
			File zipFile = new File(exportPath + outputZipFileName);
			if (zipFile.exists()) {
				int idx = 1;
				boolean idxFileCheck = false;
				String fname = "";
				if (StringUtil.isEmpty(outputZipFileName)) {
					fname = files[0].getName();
				} else {
					// Drops the last four characters, the ".zip" that buildZipName appends to
					// non-empty names.
					fname = outputZipFileName.substring(0, outputZipFileName.length() - 4);
				}
				while (!idxFileCheck) {
					String tempPath = exportPath + fname + "(" + idx + ").zip";
					zipFile = new File(tempPath);
					if (zipFile.exists()) {
						idx++;
					} else {
						idxFileCheck = true;
					}
				}
			}
			// A CleanupException from zipping turns the reply into an error file, replacing the
			// "true" result requestExportResult set before calling here.
			zipFiles(files, zipFile.getAbsolutePath(), zipPW);
			File zipFileName = new File(zipFile.getAbsolutePath());
			retMap.put("result", "true");
			retMap.put("fileName", zipFileName.getName());
			retMap.put("file", zipFileName.getAbsolutePath());
		} catch (CleanupException e) {
			retMap.put("result", "false");
			retMap.put("fileName", "");
			writeTextFile(exportPath + "errorfile.json", e.getMessage());
			retMap.put("file", exportPath + "errorfile.json");
		}
	}

	/**
	 * Print counterpart of requestExportResult: fn is the document key and fn2 either JSON print
	 * options, which start a mode-5 task, or an existing folder name under fn/exports. The reply
	 * names a single result file and never builds a zip.
	 */
	public Hashtable getExportZip(String fn, String fn2, String processorId) {
		Hashtable returnMap = new Hashtable();
		String[] folderNames;
		String repoPath = PropertiesManager.getSVGViewerRepositoryPath();

		if (StringUtil.isInvalidFileName(fn) ||
				(!(fn2.startsWith("{") && fn2.endsWith("}")) && StringUtil.isInvalidFileName(fn2))) {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			// The error file goes under fn when fn itself passed the check and only fn2 failed;
			// otherwise it goes under a random folder.
			String tmpExportPath = repoPath + File.separator
					+ (StringUtil.isInvalidFileName(fn) ? UUID.randomUUID().toString().replace("-", "") : fn) + File.separator;
			String errorCode = "The file name includes the path.";
			writeTextFile(tmpExportPath + "errorfile.json", errorCode);
			returnMap.put("file", tmpExportPath + "errorfile.json");
			return returnMap;
		}

		// request print
		if (fn2.startsWith("{") && fn2.endsWith("}")) {
			folderNames = ViewerPathUtils.createRepositoryPaths(3, fn);
			String jsonText = fn2;
			// fn2 now holds the new folder name, so the lookup below reads the print just started.
			fn2 = folderNames[1];
			String path = repoPath + File.separator + fn;
			File doc = new File(path);
			if (!doc.exists()) {
				returnMap.put("result", "false");
				returnMap.put("fileName", "");
				String exportPath = repoPath + File.separator + fn + File.separator + "exports" + File.separator + fn2 + File.separator;
				writeTextFile(exportPath + "errorfile.json", "File Not Found.");
				returnMap.put("file", exportPath + "errorfile.json");
				return returnMap;
			}
			// Same limit rule as the other request methods, written as a text error file.
			if (PropertiesManager.getTaskWaitLimit() > 0) {
				if (getWaitCount() + 1 > PropertiesManager.getTaskWaitLimit()) {
					returnMap.put("result", "false");
					returnMap.put("fileName", "");
					String exportPath = repoPath + File.separator + fn + File.separator + "exports" + File.separator + fn2 + File.separator;
					String endStateException = "Task canceled due to a wait count exceeded.";
					writeTextFile(exportPath + "errorfile.json", endStateException);
					returnMap.put("file", exportPath + "errorfile.json");
					return returnMap;
				}
			}

			// Waits in 100 ms steps for idle time to end, swallowing interrupts, then stamps the
			// clock for this request.
			while (PropertiesManager.getIdleTimeActive()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
			PropertiesManager.setIdleTime(System.currentTimeMillis());

			String taskID = fn + "/exports/" + folderNames[1] + ";" + "RequestPrint";

			OZRequestTargetImpl requestTargetImpl = new OZRequestTargetImpl();
			SortProperties exportProperties = JSONUtils.jsonToProperties(jsonText, processorId);
			requestTargetImpl.setTaskID(taskID);
			requestTargetImpl.setSVGType("RequestPrint");
			requestTargetImpl.setExportMap(exportProperties);
			PropertiesManager.setTraceUDL(requestTargetImpl);

			if (LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 5
					|| LogConfigurator.monitorPoint == 7) {
				logRequest(taskID);
			}

			SvgExportTask svgTask = new SvgExportTask(fn, folderNames, jsonText, 5);
			svgTask.setTaskId(taskID);
			svgTask.setProcessorId(processorId);
			svgTask.setLogLevel(OZThreadLocal.get());
			svgTask.setExportMap(exportProperties);
			svgTask.setAccessId(ThreadContext.getValue(accessIdKey));
			svgTask.start();
		}

		// Return the result to the viewer
		String exportPath = repoPath + File.separator + fn + File.separator + "exports" + File.separator + fn2 + File.separator;
		// Listed before the mark check; a missing folder lists as null, which the null test below
		// sends to File Not Found.
		File[] files = new File(exportPath).listFiles(new ExcludedExtensionFileFilter());
		File errorMark = new File(exportPath + errorMarkName);
		if (errorMark.exists()) {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			returnMap.put("file", exportPath + errorJsonName);
		} else if (files != null && files.length > 0) {
			// files[0] is the first entry listFiles returns, in no guaranteed order;
			// putSingleFileResult descends one level when it is a directory.
			if (files[0].exists()) {
				try {
					returnMap.put("result", "true");
					putSingleFileResult(returnMap, files[0], exportPath);
				} catch (Exception e) {
					returnMap.put("result", "false");
					returnMap.put("fileName", "");
					writeTextFile(exportPath + "errorfile.json", e.getMessage());
					returnMap.put("file", exportPath + "errorfile.json");
				}
			} else {
				returnMap.put("result", "false");
				returnMap.put("fileName", "");
				writeTextFile(exportPath + "errorfile.json", "File Not Found.");
				returnMap.put("file", exportPath + "errorfile.json");
			}
		} else {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			writeTextFile(exportPath + "errorfile.json", "File Not Found.");
			returnMap.put("file", exportPath + "errorfile.json");
		}
		return returnMap;
	}

	/**
	 * Serves one image of page fn3-fn4 in folder fn2: repo/fn/fn2/fn3-fn4/images/fn5 is passed
	 * with a target of the same path plus ".gzip" to StreamUtils.copyStream, and the target path
	 * is returned. All five names must pass isInvalidFileName. Error bodies here are JSON with
	 * code 0 and a message, unlike the plain text written by the other Hashtable methods.
	 */
	public Hashtable getImageResult(String fn, String fn2, String fn3, String fn4, String fn5) {
		String repoPath = PropertiesManager.getSVGViewerRepositoryPath();
		// Built from raw arguments before validation, but used only after the check below passes.
		String exportPath = repoPath + File.separator + fn + File.separator + fn2 + File.separator;
		Hashtable returnMap = new Hashtable();

		if (StringUtil.isInvalidFileName(fn) ||
				StringUtil.isInvalidFileName(fn5) ||
				StringUtil.isInvalidFileName(fn2) ||
				StringUtil.isInvalidFileName(fn3) ||
				StringUtil.isInvalidFileName(fn4)) {
			if (StringUtil.isInvalidFileName(fn)) {
				fn = UUID.randomUUID().toString().replace("-", "");
			}

			String tmpExportPath = repoPath + File.separator + fn + File.separator;
			JSONObject errorInfo = new JSONObject();
			errorInfo.put("code", new Integer(0));
			String errorMessage = "The file name includes the path.";
			errorInfo.put("message", errorMessage);
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			String errorCode = errorInfo.toString();
			writeTextFile(tmpExportPath + "errorfile.json", errorCode);
			returnMap.put("file", tmpExportPath + "errorfile.json");
			return returnMap;
		}

		// Example: fn3 "0", fn4 "2" and fn5 "img1.png" give .../0-2/images/img1.png and the target
		// .../0-2/images/img1.png.gzip.
		String imagePath = exportPath + fn3 + "-" + fn4 + File.separator + "images" + File.separator + fn5;
		String targetPath = imagePath + ".gzip";
		File checkedFile = new File(imagePath);
		// Return the result to the viewer
		File errorMark = new File(exportPath + errorMarkName);
		if (errorMark.exists()) {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			returnMap.put("file", exportPath + errorJsonName);
		} else if (checkedFile.exists()) {
			FileInputStream is = null;
			FileOutputStream fo = null;
			try {
				is = new FileInputStream(imagePath);
				// Opening the target truncates any copy left by an earlier call.
				fo = new FileOutputStream(targetPath);
				StreamUtils.copyStream(is, fo);
				returnMap.put("result", "true");
				returnMap.put("fileName", fn5);
				returnMap.put("file", targetPath);
			} catch (Exception e) {
				JSONObject errorInfo = new JSONObject();
				errorInfo.put("code", new Integer(0));
				errorInfo.put("message", e.getMessage());
				returnMap.put("result", "false");
				returnMap.put("fileName", "");
				writeTextFile(exportPath + "errorfile.json", errorInfo.toString());
				returnMap.put("file", exportPath + "errorfile.json");
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException errIO) {
					}
				}
				if (fo != null) {
					try {
						fo.close();
					} catch (IOException errIO) {
					}
				}
			}
		} else {
			JSONObject errorInfo = new JSONObject();
			errorInfo.put("code", new Integer(0));
			errorInfo.put("message", "File Not Found.");
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			writeTextFile(exportPath + "errorfile.json", errorInfo.toString());
			returnMap.put("file", exportPath + "errorfile.json");
		}
		return returnMap;
	}

	/**
	 * Starts a mode-6 print task and answers at once with a JSON token; the task ID uses the pdf
	 * folder, e.g. key/pdf/<folderNames[1]>;RequestSchedulerPrint. Here the idle wait runs before
	 * the wait-limit check.
	 */
	public JSONObject requestSchedulerPrint(SortProperties udlProperties, SortProperties exportProperties, String jsonText, String processorId,
			int licenseIdx) throws SchedulerException {

		String folderNames[] = ViewerPathUtils.createRepositoryPaths(5, jsonText);

		while (PropertiesManager.getIdleTimeActive()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}

		if (PropertiesManager.getTaskWaitLimit() > 0) {
			// Refusal code 20705016; the token returned with it is the folder name, not the
			// key@SEP@processor form given on success.
			if (getWaitCount() + 1 > PropertiesManager.getTaskWaitLimit()) {
				JSONObject resultJson = new JSONObject();
				resultJson.put("token", folderNames[1]);
				resultJson.put(errCodeKey, new Integer(20705016));
				resultJson.put(errMsgKey, "Task canceled due to a wait count exceeded.");
				return resultJson;
			}
		}

		PropertiesManager.setIdleTime(System.currentTimeMillis());
		String taskID = jsonText + "/pdf/" + folderNames[1] + ";" + "RequestSchedulerPrint";
		OZRequestTargetImpl udlTarget = new OZRequestTargetImpl();
		udlTarget.setTaskID(taskID);
		udlTarget.setExportMap(exportProperties);
		udlTarget.setSVGType("RequestSchedulerPrint");
		PropertiesManager.setTraceUDL(udlTarget);
		if (LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 5
				|| LogConfigurator.monitorPoint == 7) {
			logRequest(taskID);
		}

		// Built from the udl and export properties directly; no processor id or export map setter
		// is called on it, unlike the viewer-side tasks.
		SvgExportTask svgTask = new SvgExportTask(udlProperties, exportProperties, jsonText, 6);
		svgTask.setTaskId(taskID);
		svgTask.setLogLevel(OZThreadLocal.get());
		svgTask.setAccessId(ThreadContext.getValue(accessIdKey));
		svgTask.start();

		String token = null;
		// With a non-zero license index the token is the result of
		// ParamCipher.decryptParamWithKeyIndex on "key@SEP@processor"; with 0 it is that plain
		// string, e.g. "abc@SEP@p1".
		if (licenseIdx != 0) {
			token = ParamCipher.decryptParamWithKeyIndex(jsonText + "@SEP@" + processorId, licenseIdx);
		} else {
			token = jsonText + "@SEP@" + processorId;
		}

		JSONObject resultJson = new JSONObject();
		resultJson.put("token", token);
		resultJson.put(errCodeKey, new Integer(0));
		resultJson.put(errMsgKey, "");
		return resultJson;
	}

	/**
	 * Polls exports/pdf under token and maps its state: a missing folder gives 20705011 expired,
	 * error.mark gives 20705009 with the error.json text, export_end.mark gives complete, and
	 * anything else is still running with errmsg null. Whatever the outcome, an end trace is
	 * recorded with jsonText as global.processorid and the success flag.
	 */
	public JSONObject checkSchedulerPrint(String token, String jsonText) {
		JSONObject resultJson = new JSONObject();
		String response = "";
		boolean isSuccessful = false;
		String exportType = "pdf";
		try {
			if (StringUtil.isInvalidFileName(token)) {
				throw new Exception("The file name includes the path.");
			}
			String repoPath = PropertiesManager.getSVGViewerRepositoryPath();
			String exportPath = repoPath + File.separator + token + File.separator + "exports" + File.separator + exportType + File.separator;
			// errorFile holds the export folder itself; its absence is the expired case.
			File errorFile = new File(exportPath);
			File errMark = new File(exportPath + errorMarkName);
			File expEndMark = new File(exportPath + exportEndMarkName);
			if (!errorFile.exists()) {
				resultJson.put(errCodeKey, new Integer(20705011));
				resultJson.put(errMsgKey, "Report has expired.");
				resultJson.put(completeKey, new Boolean(false));
				response = "Report has expired.";
			} else if (errMark.exists()) {
				response = readFile(exportPath + errorJsonName);
				resultJson.put(errCodeKey, new Integer(20705009));
				resultJson.put(errMsgKey, response);
				resultJson.put(completeKey, new Boolean(false));
			} else if (expEndMark.exists()) {
				resultJson.put(errCodeKey, new Integer(0));
				resultJson.put(errMsgKey, "");
				resultJson.put(completeKey, new Boolean(true));
				isSuccessful = true;
			} else {
				resultJson.put(errCodeKey, new Integer(0));
				resultJson.put(errMsgKey, null);
				resultJson.put(completeKey, new Boolean(false));
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			response = e.getMessage();
			resultJson.put(errCodeKey, new Integer(20705007));
			resultJson.put(errMsgKey, e.getMessage());
			resultJson.put(completeKey, new Boolean(false));
		}
		OZEndTargetImpl endTarget = new OZEndTargetImpl();
		endTarget.setTaskID(token + ";CheckSchedulerPrint");
		endTarget.setSVGType("CheckSchedulerPrint");
		endTarget.setSuccessfulString(isSuccessful + "");
		SortProperties exportProperties = new SortProperties();
		exportProperties.setProperty("global.processorid", jsonText);
		endTarget.setExportMap(exportProperties);
		endTarget.setErrorMsg(response);
		PropertiesManager.setTraceUDL(endTarget);
		return resultJson;
	}

	/**
	 * Fills fileName and file for one result entry. For a directory it takes the first entry
	 * SubdirectoryFilter accepts, in listFiles order; an empty or unreadable directory flips
	 * result to "false" and points at error.json.
	 */
	private void putSingleFileResult(Hashtable returnMap, File f, String exportPath) {

		File errorCheckFile = f;
		File[] errorCheckFiles = null;

		if (errorCheckFile.isDirectory()) {
			errorCheckFiles = errorCheckFile.getAbsoluteFile().listFiles(new SubdirectoryFilter(this));
			if (errorCheckFiles != null && errorCheckFiles.length != 0) {
				returnMap.put("fileName", errorCheckFiles[0].getName());
				returnMap.put("file", errorCheckFiles[0].getAbsolutePath());
			} else {
				returnMap.put("result", "false");
				returnMap.put("fileName", "");
				returnMap.put("file", exportPath + errorJsonName);
			}
		} else {
			returnMap.put("fileName", f.getName());
			returnMap.put("file", f.getAbsolutePath());
		}
	}

	/**
	 * Returns the first file of temporaryKey/exports/pdf, using the same mark and listing checks
	 * as getExportZip.
	 */
	public Hashtable getPdfResult(String temporaryKey) {

		String repoPath = PropertiesManager.getSVGViewerRepositoryPath();
		String exportPath = repoPath + File.separator + temporaryKey + File.separator + "exports" + File.separator + "pdf" + File.separator;

		Hashtable returnMap = new Hashtable();

		if (StringUtil.isInvalidFileName(temporaryKey)) {
			// The error file goes under a random folder, so no path is built from the rejected
			// key.
			String tmpExportPath = repoPath + File.separator + UUID.randomUUID().toString().replace("-", "") + File.separator;
			String errorCode = "The file name includes the path.";
			writeTextFile(tmpExportPath + "errorfile.json", errorCode);
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			returnMap.put("file", tmpExportPath + errorJsonName);
			return returnMap;
		}

		File errorCheckFile;
		File[] errorCheckFiles = null;
		errorCheckFile = new File(exportPath);
		errorCheckFiles = errorCheckFile.listFiles(new ExcludedExtensionFileFilter());
		File errorMark = new File(exportPath + errorMarkName);

		if (errorMark.exists()) {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			returnMap.put("file", exportPath + errorJsonName);
		} else if (errorCheckFiles != null && errorCheckFiles.length > 0) {
			if (errorCheckFiles[0].exists()) {
				try {
					returnMap.put("result", "true");
					putSingleFileResult(returnMap, errorCheckFiles[0], exportPath);
				} catch (Exception e) {
					returnMap.put("result", "false");
					returnMap.put("fileName", "");
					writeTextFile(exportPath + "errorfile.json", e.getMessage());
					returnMap.put("file", exportPath + "errorfile.json");
				}
			} else {
				returnMap.put("result", "false");
				returnMap.put("fileName", "");
				writeTextFile(exportPath + "errorfile.json", "File Not Found.");
				returnMap.put("file", exportPath + "errorfile.json");
			}
		} else {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			writeTextFile(exportPath + "errorfile.json", "File Not Found.");
			returnMap.put("file", exportPath + "errorfile.json");
		}

		return returnMap;
	}

	public JSONObject requestSchedulerExport(SortProperties udlProperties, SortProperties exportProperties, String jsonText, String processorId,
			int licenseIdx) throws SchedulerException {
		// Fixes the command to RequestSchedulerExport; startSchedulerExport takes it as a
		// parameter otherwise.
		return startSchedulerExport(udlProperties, exportProperties, jsonText, processorId, licenseIdx, "RequestSchedulerExport");
	}

	public JSONObject startSchedulerExport(SortProperties udlProperties, SortProperties exportProperties, String jsonText, String processorId,
			int licenseIdx, String reqCommand) throws SchedulerException {

		// Mode-7 export task that returns a token in the same form as requestSchedulerPrint;
		// reqCommand only sets the trace type, while the task ID suffix stays
		// RequestSchedulerExport.
		String folderNames[] = ViewerPathUtils.createRepositoryPaths(6, jsonText);

		while (PropertiesManager.getIdleTimeActive()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}

		if (PropertiesManager.getTaskWaitLimit() > 0) {
			// Refusal code 20705015, with the folder name as token.
			if (getWaitCount() + 1 > PropertiesManager.getTaskWaitLimit()) {
				JSONObject resultJson = new JSONObject();
				resultJson.put("token", folderNames[1]);
				resultJson.put(errCodeKey, new Integer(20705015));
				resultJson.put(errMsgKey, "Task canceled due to a wait count exceeded.");
				return resultJson;
			}
		}

		PropertiesManager.setIdleTime(System.currentTimeMillis());

		String taskID = jsonText + "/export/" + folderNames[1] + ";" + "RequestSchedulerExport";
		OZRequestTargetImpl udlTarget = new OZRequestTargetImpl();
		udlTarget.setTaskID(taskID);
		udlTarget.setExportMap(exportProperties);
		udlTarget.setSVGType(reqCommand);
		PropertiesManager.setTraceUDL(udlTarget);
		if (LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 5
				|| LogConfigurator.monitorPoint == 7) {
			logRequest(taskID);
		}

		// Saves zip settings from the export properties before the task starts, as
		// requestExportResult does.
		writeInfoJson(exportProperties, folderNames[0]);

		SvgExportTask svgTask = new SvgExportTask(udlProperties, exportProperties, jsonText, 7);
		svgTask.setTaskId(taskID);
		svgTask.setLogLevel(OZThreadLocal.get());
		svgTask.setAccessId(ThreadContext.getValue(accessIdKey));
		svgTask.start();

		String token = null;
		if (licenseIdx != 0) {
			token = ParamCipher.decryptParamWithKeyIndex(jsonText + "@SEP@" + processorId, licenseIdx);
		} else {
			token = jsonText + "@SEP@" + processorId;
		}

		JSONObject resultJson = new JSONObject();
		resultJson.put("token", token);
		resultJson.put(errCodeKey, new Integer(0));
		resultJson.put(errMsgKey, "");

		return resultJson;
	}

	public JSONObject checkSchedulerExport(String temporaryKey, String token) {
		// Delegates with CheckSchedulerExport as both trace type and task ID suffix.
		return checkSchedulerEndState(temporaryKey, token, "CheckSchedulerExport");
	}

	public JSONObject checkSchedulerEndState(String temporaryKey, String token, String commandString) {

		// Same state mapping as checkSchedulerPrint but on exports/export, with 20705005 for both
		// error.mark and exceptions; commandString names the trace type and task ID suffix.
		JSONObject resultJson = new JSONObject();
		String response = "";
		boolean isSuccessful = false;
		String exportType = "export";
		try {
			if (StringUtil.isInvalidFileName(temporaryKey)) {
				throw new Exception("The file name includes the path.");
			}
			String repoPath = PropertiesManager.getSVGViewerRepositoryPath();
			String exportPath = repoPath + File.separator + temporaryKey + File.separator + "exports" + File.separator + exportType + File.separator;
			File errorFile = new File(exportPath);
			File errMark = new File(exportPath + errorMarkName);
			File expEndMark = new File(exportPath + exportEndMarkName);
			if (!errorFile.exists()) {
				resultJson.put(errCodeKey, new Integer(20705011));
				resultJson.put(errMsgKey, "Report has expired.");
				resultJson.put(completeKey, new Boolean(false));
				response = "Report has expired.";
			} else if (errMark.exists()) {
				response = readFile(exportPath + errorJsonName);
				resultJson.put(errCodeKey, new Integer(20705005));
				resultJson.put(errMsgKey, response);
				resultJson.put(completeKey, new Boolean(false));
			} else if (expEndMark.exists()) {
				resultJson.put(errCodeKey, new Integer(0));
				resultJson.put(errMsgKey, "");
				resultJson.put(completeKey, new Boolean(true));
				response = "";
				isSuccessful = true;
			} else {
				resultJson.put(errCodeKey, new Integer(0));
				resultJson.put(errMsgKey, null);
				resultJson.put(completeKey, new Boolean(false));
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			response = e.getMessage();
			resultJson.put(errCodeKey, new Integer(20705005));
			resultJson.put(errMsgKey, e.getMessage());
			resultJson.put(completeKey, new Boolean(false));
		}
		OZEndTargetImpl endTarget = new OZEndTargetImpl();
		endTarget.setTaskID(temporaryKey + ";" + commandString);
		endTarget.setSVGType(commandString);
		endTarget.setSuccessfulString(isSuccessful + "");
		SortProperties exportProperties = new SortProperties();
		exportProperties.setProperty("global.processorid", token);
		endTarget.setExportMap(exportProperties);
		endTarget.setErrorMsg(response);
		PropertiesManager.setTraceUDL(endTarget);
		return resultJson;
	}

	public Hashtable getExportResultFile(String temporaryKey, String zipPW) {
		String repoPath = PropertiesManager.getSVGViewerRepositoryPath();
		// Result side of a scheduler export: lists temporaryKey/exports/export, flattens
		// subdirectories and zips when there is more than one file or info.json asks for a zip. It
		// does not look for export_end.mark; any listed entry counts as the result.
		String exportPath = repoPath + File.separator + temporaryKey + File.separator + "exports" + File.separator
				+ "export" + File.separator;
		Hashtable returnMap = new Hashtable();

		// Rejected keys get an error file under a random folder, as in getPdfResult.
		if (StringUtil.isInvalidFileName(temporaryKey)) {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			String docRandomName = UUID.randomUUID().toString().replace("-", "");
			String tmpExportPath = repoPath + File.separator + docRandomName + File.separator;
			writeTextFile(tmpExportPath + "errorfile.json", "The file name includes the path.");
			returnMap.put("file", tmpExportPath + "errorfile.json");
			return returnMap;
		}

		File[] files = new File(exportPath).listFiles(new ExcludedExtensionFileFilter());
		if (new File(exportPath + errorMarkName).exists()) {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			returnMap.put("file", exportPath + errorJsonName);
		} else if (files != null && files.length > 0 && files[0].exists()) {
			ArrayList resultFileList = new ArrayList();
			collectFiles(resultFileList, files);
			File[] resultFiles = (File[]) resultFileList.toArray(new File[0]);
			String[] infoJsonFile = buildZipName(resultFiles, exportPath);
			if (resultFiles.length > 1) {
				putZipResult(returnMap, resultFiles, exportPath, infoJsonFile[1], zipPW);
			} else if (infoJsonFile[0].equalsIgnoreCase("true") && !resultFiles[0].getName().toLowerCase().endsWith(".zip")) {
				putZipResult(returnMap, resultFiles, exportPath, infoJsonFile[1], zipPW);
			} else {
				returnMap.put("result", "true");
				returnMap.put("fileName", files[0].getName());
				returnMap.put("file", files[0].getAbsolutePath());
			}
		} else {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			writeTextFile(exportPath + "errorfile.json", "File Not Found.");
			returnMap.put("file", exportPath + "errorfile.json");
		}
		return returnMap;
	}

	/**
	 * JSON keys used in every scheduler-style reply; static and non-final, so they are shared by
	 * all instances.
	 */
	static String errCodeKey = "errcode";
	static String errMsgKey = "errmsg";
	static String completeKey = "complete";
	static String infoKey = "info";

	public JSONObject checkPrintStatus(String temporaryKey, String token) {
		// token is a JSON object whose "token" value names the print folder under
		// temporaryKey/exports, e.g. {"token":"p1"} reads repo/key/exports/p1/. States map as in
		// checkSchedulerPrint except that error.mark gives 20705005, and no trace is recorded.
		JSONObject resultJson = new JSONObject();
		try {
			HashMap printId = JSONUtils.parseJsonObject(token);
			String printIdStr = (String) printId.get("token");
			if (StringUtil.isInvalidFileName(temporaryKey) || StringUtil.isInvalidFileName(printIdStr)) {
				throw new Exception("The file name includes the path.");
			}
			String repoPath = PropertiesManager.getSVGViewerRepositoryPath();
			String exportPath = repoPath + File.separator + temporaryKey + File.separator + "exports" + File.separator + printIdStr + File.separator;
			File errorFile = new File(exportPath);
			File errMark = new File(exportPath + errorMarkName);
			File expEndMark = new File(exportPath + exportEndMarkName);
			if (!errorFile.exists()) {
				resultJson.put(errCodeKey, new Integer(20705011));
				resultJson.put(errMsgKey, "Report has expired.");
				resultJson.put(completeKey, new Boolean(false));
			} else if (errMark.exists()) {
				resultJson.put(errCodeKey, new Integer(20705005));
				resultJson.put(errMsgKey, readFile(exportPath + errorJsonName));
				resultJson.put(completeKey, new Boolean(false));
			} else if (expEndMark.exists()) {
				resultJson.put(errCodeKey, new Integer(0));
				resultJson.put(errMsgKey, "");
				resultJson.put(completeKey, new Boolean(true));
			} else {
				resultJson.put(errCodeKey, new Integer(0));
				resultJson.put(errMsgKey, null);
				resultJson.put(completeKey, new Boolean(false));
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			resultJson.put(errCodeKey, new Integer(20705007));
			resultJson.put(errMsgKey, e.getMessage());
			resultJson.put(completeKey, new Boolean(false));
		}
		return resultJson;
	}

	public JSONObject checkExportStatus(String temporaryKey, String token) {
		// Same as checkPrintStatus except that error.mark reports 20705009.
		JSONObject resultJson = new JSONObject();
		try {
			HashMap exportid = JSONUtils.parseJsonObject(token);
			String exportidStr = (String) exportid.get("token");
			if (StringUtil.isInvalidFileName(temporaryKey) || StringUtil.isInvalidFileName(exportidStr)) {
				throw new Exception("The file name includes the path.");
			}
			String repoPath = PropertiesManager.getSVGViewerRepositoryPath();
			String exportPath = repoPath + File.separator + temporaryKey + File.separator + "exports" + File.separator + exportidStr + File.separator;
			File errorFile = new File(exportPath);
			File errMark = new File(exportPath + errorMarkName);
			File expEndMark = new File(exportPath + exportEndMarkName);
			if (!errorFile.exists()) {
				resultJson.put(errCodeKey, new Integer(20705011));
				resultJson.put(errMsgKey, "Report has expired.");
				resultJson.put(completeKey, new Boolean(false));
			} else if (errMark.exists()) {
				resultJson.put(errCodeKey, new Integer(20705009));
				resultJson.put(errMsgKey, readFile(exportPath + errorJsonName));
				resultJson.put(completeKey, new Boolean(false));
			} else if (expEndMark.exists()) {
				resultJson.put(errCodeKey, new Integer(0));
				resultJson.put(errMsgKey, "");
				resultJson.put(completeKey, new Boolean(true));
			} else {
				resultJson.put(errCodeKey, new Integer(0));
				resultJson.put(errMsgKey, null);
				resultJson.put(completeKey, new Boolean(false));
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			resultJson.put(errCodeKey, new Integer(20705007));
			resultJson.put(errMsgKey, e.getMessage());
			resultJson.put(completeKey, new Boolean(false));
		}
		return resultJson;
	}

	/**
	 * Parses the digits before the first dot: "12.data" gives 12 and "3.json" gives 3, while a
	 * non-numeric prefix such as "x.data" gives 0.
	 */
	public static int parseLeadingInt(String value) {
		try {
			return Integer.parseInt(value.substring(0, value.indexOf(".")));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Picks one paperinfo JSON array for a document from paperInfoList, the file names under
	 * docExportPath/paperinfo, taken in the order the caller sorted them, and returns it parsed.
	 * Returns null when pageCnt is 0 or the list is null or empty, and an empty array when no
	 * entry qualifies.
	 */
	public JSONArray readPaperInfo(String docExportPath, int pageCnt, String[] paperInfoList, boolean end) {
		String paperinfoStr = "[]";
		JSONArray paperinfoJson = null;
		if (pageCnt == 0) {
			return paperinfoJson;
		}
		if (paperInfoList != null && paperInfoList.length != 0) {
			paperinfoJson = new JSONArray();
			int eofBefore = 0;

			for (int i = 0; i < paperInfoList.length; i++) {
				int gzIdx = parseLeadingInt(paperInfoList[i]);
				String parperinfoPath = docExportPath + "paperinfo" + File.separator + paperInfoList[i];
				File paperinfoFile = new File(parperinfoPath);

				// A finished document accepts an entry for the last page, pageCnt - 1; an
				// unfinished one needs an entry strictly below it. With pageCnt 5 and the list
				// 4.json, 2.json: end picks 4.json, while not-end rejects 4 and picks 2.json.
				if (end) {
					if ((pageCnt) - 1 >= gzIdx && paperinfoFile.exists()) {
						paperinfoStr = readFile(parperinfoPath);
						break;
					}
				} else {
					if ((pageCnt) - 1 > gzIdx && paperinfoFile.exists()) {
						paperinfoStr = readFile(parperinfoPath);
						break;
					}
				}
			}
			try {
				paperinfoJson = (JSONArray) new JSONParser().parse(paperinfoStr);
			} catch (Exception e) {
				logError(e.getMessage(), e);
				paperinfoJson.add(new JSONObject().put("parser error", e.getMessage()));
			}
		}

		return paperinfoJson;
	}

	public JSONObject checkStatus(String jsonText, String exportKey, String processorId) {
		// Progress poll for a frame: exportKey is the viewer's JSON with a docinfo array whose
		// elements carry index, init and complete, and each element is updated in place and sent
		// back. Missing folders, error.mark and exceptions reply with 20705002, and those
		// outcomes, like frame_end.mark, also record a CheckStatus end trace.
		JSONObject statusJson = new JSONObject();
		JSONArray docinfo = new JSONArray();
		try {

			if (StringUtil.isInvalidFileName(jsonText)) {
				throw new Exception("The file name includes the path.");
			}

			String repoPath = PropertiesManager.getSVGViewerRepositoryPath();
			String exportPath = repoPath + File.separator + jsonText + File.separator;
			// An unparseable exportKey throws into the catch, which still records a failed trace
			// built from the same text.
			JSONObject params = (JSONObject) new JSONParser().parse(exportKey);
			JSONArray docinfos = (JSONArray) params.get("docinfo");
			JSONParser parser = null;
			File exportResultPathFile = new File(exportPath);
			if (!exportResultPathFile.exists()) {
				// The reply is the parsed request object itself with errcode and errmsg added.
				statusJson = params;
				statusJson.put(errCodeKey, new Integer(20705002));
				statusJson.put(errMsgKey, "Directory not found");

				OZEndTargetImpl endTarget = new OZEndTargetImpl();
				endTarget.setTaskID(jsonText + ";CheckStatus");
				endTarget.setSVGType("CheckStatus");
				endTarget.setSuccessfulString("false");

				// global.processorid falls back to the processorId argument when jsonToProperties
				// did not supply one.
				SortProperties exportProperties = JSONUtils.jsonToProperties(exportKey, processorId);
				if (exportProperties.get("global.processorid") == null) {
					exportProperties.setProperty("global.processorid", processorId);
				}
				endTarget.setExportMap(exportProperties);
				endTarget.setErrorMsg("Directory not found");
				PropertiesManager.setTraceUDL(endTarget);
				return statusJson;
			}

			File errorMark = new File(exportPath + errorMarkName);
			if (errorMark.exists()) {
				String errorContents = readFile(exportPath + errorJsonName);

				statusJson = params;
				statusJson.put(errCodeKey, new Integer(20705002));
				statusJson.put(errMsgKey, errorContents);

				OZEndTargetImpl endTarget = new OZEndTargetImpl();
				endTarget.setTaskID(jsonText + ";CheckStatus");
				endTarget.setSVGType("CheckStatus");
				endTarget.setSuccessfulString("false");

				SortProperties exportProperties = JSONUtils.jsonToProperties(exportKey, processorId);
				if (exportProperties.get("global.processorid") == null) {
					exportProperties.setProperty("global.processorid", processorId);
				}
				endTarget.setExportMap(exportProperties);
				endTarget.setErrorMsg(errorContents);
				PropertiesManager.setTraceUDL(endTarget);
				return statusJson;
			}
			// 0 -> success, other -> error code
			statusJson.put(errCodeKey, new Integer(0));
			statusJson.put(errMsgKey, "");
			// loop for multi document
			int i = 0;
			// A missing init or complete value fails when unboxed, and the catch turns that into
			// 20705002 for the whole reply.
			while (i < docinfos.size()) {
				JSONObject docinfo_ = (JSONObject) docinfos.get(i);
				String index = (docinfo_.get("index")).toString();
				boolean init = (Boolean) docinfo_.get("init");
				boolean complete = (Boolean) docinfo_.get(completeKey);

				String opath = null;
				// Per-document folder, e.g. repo/key/docs/0/ for index 0.
				opath = exportPath + "docs" + File.separator + index + File.separator;
				// doc_init is filled once doc_init.mark exists; an element already flagged init
				// keeps what the viewer sent.
				if (!init) {
					File docInitMark = new File(opath + docInitMarkName);
					if (docInitMark.exists()) {
						docinfo_.put("doc_init", readJson(opath + docInitJsonName));
						docinfo_.put("init", new Boolean(true));
					} else {
						docinfo_.put("doc_init", null);
						docinfo_.put("init", new Boolean(false));
					}
				}

				// Documents the viewer already reports as complete are passed through untouched.
				if (!complete) {
					File docEndMark = new File(opath + docEndMarkName);
					boolean markEnd = false;
					markEnd = docEndMark.exists();
					// get pagecnt and compare with end state
					int pagecnt = 0;
					String[] pagenumdata = null;
					String pagenum = null;

					File basePath = new File(opath + "ingpageinfo");
					String[] pageinfoDir = basePath.list();
					// The page count comes from the ingpageinfo subfolder that
					// IntegerDescComparator sorts first, then from its .data file that
					// ReverseValueComparator sorts first: "7.data" gives pagecnt 8.
					if (pageinfoDir != null && pageinfoDir.length > 0) {
						Arrays.sort(pageinfoDir, new IntegerDescComparator(this));
						pagenum = pageinfoDir[0];
						File pageinfoPath = new File(opath + "ingpageinfo", pagenum);
						pagenumdata = pageinfoPath.list(new SuffixFilter(this, ".data"));
						if (pagenumdata != null && pagenumdata.length > 0) {
							Arrays.sort(pagenumdata, new ReverseValueComparator(this));
							pagecnt = (parseLeadingInt(pagenumdata[0])) + 1;
						}
					}
					File paperinfoPath = new File(opath + "paperinfo");
					String[] paperinfoList = paperinfoPath.list(new SuffixFilter(this, ".json"));
					if (paperinfoList != null) {
						Arrays.sort(paperinfoList, new ReverseSortValueComparator(this));
					}
					// doc_end.mark makes the count final; otherwise the last counted page is held
					// back, so 8 is reported as 7, and 0 stays 0 after clamping.
					if (markEnd) {
						docinfo_.put(completeKey, new Boolean(true));
						docinfo_.put("doc_end", readJson(opath + docEndJsonName));
						JSONArray paperinfoJson = readPaperInfo(opath, pagecnt, paperinfoList, true);
						docinfo_.put("paperinfo", paperinfoJson);
						docinfo_.put("pagecnt", new Integer(pagecnt));
					} else {
						// If pagecnt==0, paperinfo is sent to the viewer as null
						docinfo_.put(completeKey, new Boolean(false));
						docinfo_.put("doc_end", null);
						JSONArray paperinfoJson = readPaperInfo(opath, pagecnt, paperinfoList, false);
						docinfo_.put("paperinfo", paperinfoJson);
						pagecnt -= 1;
						if (pagecnt < 0) {
							pagecnt = 0;
						}
						docinfo_.put("pagecnt", new Integer(pagecnt));
					}
				}
				docinfo.add(docinfo_);
				i++;
			}
			statusJson.put("docinfo", docinfo);

			// frame_end.mark closes the whole frame: total_complete is set and a successful trace
			// recorded; otherwise frame_end is sent as null.
			if ((new File(exportPath + frameEndMarkName)).exists()) {
				statusJson.put("total_complete", new Boolean(true));
				OZEndTargetImpl endTarget = new OZEndTargetImpl();
				endTarget.setTaskID(jsonText + ";CheckStatus");
				endTarget.setSVGType("CheckStatus");
				endTarget.setSuccessfulString("true");
				SortProperties exportProperties = JSONUtils.jsonToProperties(exportKey, processorId);
				if (exportProperties.get("global.processorid") == null) {
					exportProperties.setProperty("global.processorid", processorId);
				}
				endTarget.setExportMap(exportProperties);
				endTarget.setErrorMsg("");
				PropertiesManager.setTraceUDL(endTarget);
			} else {
				statusJson.put("total_complete", new Boolean(false));
				statusJson.put("frame_end", null);
			}
		} catch (Exception e) {
			OZEndTargetImpl endTarget = new OZEndTargetImpl();
			endTarget.setTaskID(jsonText + ";CheckStatus");
			endTarget.setSVGType("CheckStatus");
			endTarget.setSuccessfulString("false");
			SortProperties exportProperties = JSONUtils.jsonToProperties(exportKey, processorId);
			if (exportProperties.get("global.processorid") == null) {
				exportProperties.setProperty("global.processorid", processorId);
			}
			endTarget.setExportMap(exportProperties);
			endTarget.setErrorMsg(e.getMessage());
			PropertiesManager.setTraceUDL(endTarget);

			logError(e.getMessage(), e);
			statusJson.put(errCodeKey, new Integer(20705002));
			statusJson.put(errMsgKey, e.getMessage());
		}
		return statusJson;
	}

	public JSONObject requestExportFile(String jsonText, String exportProperties, String processorId) throws SchedulerException {

		// Counterpart of requestExportResult's start branch in JSON form: after the checks it
		// starts a mode-2 task and returns the new folder name as token without waiting. Codes are
		// 20705000 for a rejected name and 20705004 for an expired document or a full queue.
		if (StringUtil.isInvalidFileName(jsonText)) {
			// Reject filename contains the path.
			JSONObject resultJson = new JSONObject();
			// The rejected key is echoed as token, while the later replies carry folderNames[1].
			resultJson.put("token", jsonText);
			resultJson.put(errCodeKey, new Integer(20705000));
			resultJson.put(errMsgKey, "The file name includes the path.");
			return resultJson;
		}

		String folderNames[] = ViewerPathUtils.createRepositoryPaths(3, jsonText);
		String repoPath = PropertiesManager.getSVGViewerRepositoryPath() + File.separator + jsonText;
		File doc = new File(repoPath);
		if (!doc.exists()) {
			JSONObject resultJson = new JSONObject();
			resultJson.put("token", folderNames[1]);
			resultJson.put(errCodeKey, new Integer(20705004));
			resultJson.put(errMsgKey, "Report has expired.");
			return resultJson;
		}

		// Waits in 100 ms steps while idle time is active, swallowing interrupts, before the
		// wait-limit check.
		while (PropertiesManager.getIdleTimeActive()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		if (PropertiesManager.getTaskWaitLimit() > 0) {
			if (getWaitCount() + 1 > PropertiesManager.getTaskWaitLimit()) {
				JSONObject resultJson = new JSONObject();
				resultJson.put("token", folderNames[1]);
				resultJson.put(errCodeKey, new Integer(20705004));
				resultJson.put(errMsgKey, "Task canceled due to a wait count exceeded.");
				return resultJson;
			}
		}
		PropertiesManager.setIdleTime(System.currentTimeMillis());

		String taskID = jsonText + "/exports/" + folderNames[1] + ";" + "RequestExport";

		SortProperties exportProp = JSONUtils.jsonToProperties(exportProperties, processorId);

		OZRequestTargetImpl initTarget = new OZRequestTargetImpl();
		initTarget.setTaskID(taskID);
		initTarget.setSVGType("RequestExport");
		initTarget.setExportMap(exportProp);
		PropertiesManager.setTraceUDL(initTarget);
		if (LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 5
				|| LogConfigurator.monitorPoint == 7) {
			logRequest(taskID);
		}

		// The "param" property is a JSON array of alternating keys and values; only the zip
		// settings in it end up in info.json.
		String paramString = exportProp.getProperty("param");

		SortProperties infoJsonProp = parseParams(paramString);
		writeInfoJson(infoJsonProp, folderNames[0]);

		// The raw exportProperties text goes to the constructor, while the parsed form is attached
		// through setExportMap.
		SvgExportTask t = new SvgExportTask(jsonText, folderNames, exportProperties, 2);
		t.setTaskId(taskID);
		t.setProcessorId(processorId);
		t.setLogLevel(OZThreadLocal.get());
		t.setExportMap(exportProp);
		t.setAccessId(ThreadContext.getValue(accessIdKey));
		t.start();
		JSONObject resultJson = new JSONObject();
		resultJson.put("token", folderNames[1]);
		resultJson.put(errCodeKey, new Integer(0));
		resultJson.put(errMsgKey, "");

		return resultJson;
	}

	private SortProperties parseParams(String exportPropString) {
		// Reads a flat JSON array of alternating keys and values:
		// ["export.zip","true","export.zipfilename","out"] yields two properties. Any failure,
		// including a missing value for the last key, stops parsing and keeps the pairs read so
		// far; unparseable text gives empty properties, so writeInfoJson then writes nothing.
		SortProperties infoJsonProp = new SortProperties();
		try {
			JSONArray paramArrary = (JSONArray) new JSONParser().parse(exportPropString);
			for (int ii = 0; ii < paramArrary.size(); ii += 2) {
				infoJsonProp.setProperty(paramArrary.get(ii).toString(), paramArrary.get(ii + 1).toString());
			}
		} catch (Exception e) {
			// use default
		}
		return infoJsonProp;
	}

	public JSONObject requestPrintTask(String documentKey, String printProperties, String processorId) throws SchedulerException {

		// Print counterpart of requestExportFile: same checks and token reply, a mode-5 task,
		// 20705008 for every refusal, and no info.json.
		if (StringUtil.isInvalidFileName(documentKey)) {
			JSONObject resultJson = new JSONObject();
			resultJson.put("token", documentKey);
			resultJson.put(errCodeKey, new Integer(20705008));
			resultJson.put(errMsgKey, "The file name includes the path.");
			return resultJson;
		}

		String folderNames[] = ViewerPathUtils.createRepositoryPaths(3, documentKey);
		String repoPath = PropertiesManager.getSVGViewerRepositoryPath() + File.separator + documentKey;
		File doc = new File(repoPath);

		if (!doc.exists()) {
			JSONObject resultJson = new JSONObject();
			resultJson.put("token", folderNames[1]);
			resultJson.put(errCodeKey, new Integer(20705008));
			resultJson.put(errMsgKey, "Report has expired.");
			return resultJson;
		}

		while (PropertiesManager.getIdleTimeActive()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}

		if (PropertiesManager.getTaskWaitLimit() > 0) {
			if (getWaitCount() + 1 > PropertiesManager.getTaskWaitLimit()) {
				JSONObject resultJson = new JSONObject();
				resultJson.put("token", folderNames[1]);
				resultJson.put(errCodeKey, new Integer(20705008));
				resultJson.put(errMsgKey, "Task canceled due to a wait count exceeded.");
				return resultJson;
			}
		}

		PropertiesManager.setIdleTime(System.currentTimeMillis());
		String taskID = documentKey + "/exports/" + folderNames[1] + ";" + "RequestPrint";

		OZRequestTargetImpl initTarget = new OZRequestTargetImpl();
		SortProperties exportProp = JSONUtils.jsonToProperties(printProperties, processorId);
		initTarget.setTaskID(taskID);
		initTarget.setSVGType("RequestPrint");
		initTarget.setExportMap(exportProp);
		PropertiesManager.setTraceUDL(initTarget);

		if (LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 5
				|| LogConfigurator.monitorPoint == 7) {
			logRequest(taskID);
		}

		SvgExportTask t = new SvgExportTask(documentKey, folderNames, printProperties, 5);
		t.setTaskId(taskID);
		t.setProcessorId(processorId);
		t.setLogLevel(OZThreadLocal.get());
		t.setExportMap(exportProp);
		t.setAccessId(ThreadContext.getValue(accessIdKey));
		t.start();

		JSONObject resultJson = new JSONObject();
		resultJson.put("token", folderNames[1]);
		resultJson.put(errCodeKey, new Integer(0));
		resultJson.put(errMsgKey, "");

		return resultJson;
	}

	public JSONObject requestNewFrame(SortProperties udlProperties, SortProperties exportProperties, String jsonText, String processorId,
			int licenseIdx) throws SchedulerException {

		// Starts a mode-1 task for a new frame under jsonText, creating the document folder if
		// needed. Unless html5svgviewer.await is "true" in any case, it returns the token at once
		// with an empty info; otherwise the reply also carries docinfo read right after start(),
		// in the shape checkStatus builds, with every document marked complete.
		String repoPath = PropertiesManager.getSVGViewerRepositoryPath();

		// wait while the scheduler is busy
		while (PropertiesManager.getIdleTimeActive()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		// udl log
		String taskID = jsonText + ";" + "NewFrame";
		// The request trace is written before the wait-limit check, so refused requests are traced
		// too.
		OZRequestTargetImpl udlReqTarget = new OZRequestTargetImpl();
		udlReqTarget.setTaskID(taskID);
		udlReqTarget.setSVGType("NewFrame");
		udlReqTarget.setExportMap(exportProperties);
		PropertiesManager.setTraceUDL(udlReqTarget);

		JSONObject resultJson = new JSONObject();
		if (PropertiesManager.getTaskWaitLimit() > 0) {
			if (getWaitCount() + 1 > PropertiesManager.getTaskWaitLimit()) {
				String errMsg = "Task canceled due to a wait count exceeded.";
				SchedulerException errEx = new SchedulerException(errMsg);
				logError(errEx.getMessage(), errEx);
				// Code 20705001 is shared by the limit refusal, an error.mark found while
				// awaiting, and exceptions in the await branch.
				resultJson.put(errCodeKey, new Integer(20705001));
				resultJson.put(errMsgKey, errEx.getMessage());
				return resultJson;
			}
		}

		if (LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 || LogConfigurator.monitorPoint == 5
				|| LogConfigurator.monitorPoint == 7) {
			logRequest(taskID);
		}

		PropertiesManager.setIdleTime(System.currentTimeMillis());

		// documentPath
		String documentDirPath = repoPath + File.separator + jsonText + File.separator;
		File documentDirFile = new File(documentDirPath);
		if (!documentDirFile.exists()) {
			documentDirFile.mkdirs();
		}

		// "TRUE" and "true" both turn awaiting on; an empty or missing value leaves it off.
		boolean isAwait = "true".compareToIgnoreCase(exportProperties.getProperty("html5svgviewer.await", "")) == 0;

		SvgExportTask t = new SvgExportTask(udlProperties, exportProperties, jsonText, 1);
		t.setLogLevel(OZThreadLocal.get());
		t.setAccessId(ThreadContext.getValue(accessIdKey));
		t.setTaskId(taskID);

		String token = null;
		if (licenseIdx != 0) {
			token = ParamCipher.decryptParamWithKeyIndex(jsonText + "@SEP@" + processorId, licenseIdx);
		} else {
			token = jsonText + "@SEP@" + processorId;
		}

		resultJson.put("token", token);
		resultJson.put(errCodeKey, new Integer(0));
		resultJson.put(errMsgKey, "");
		resultJson.put(infoKey, "{}");
		if (!isAwait) {
			t.start();
		} else {
			t.start();

			try {
				String errorMark = documentDirPath + errorMarkName;
				File errMark = new File(errorMark);
				// An existing error.mark replaces the reply's code and message with 20705001 and
				// the error.json text, keeping the token.
				if (errMark.exists()) {
					String errMsg = readFile(documentDirPath + errorJsonName);
					resultJson.put(errCodeKey, new Integer(20705001));
					resultJson.put(errMsgKey, errMsg);
					return resultJson;
				}
				// The entries of docs accepted by DocDirectoryFilter fix how many documents are
				// read, indexed 0 to count - 1; a missing docs folder lists as null and ends in
				// the catch with 20705001.
				int tot_doc_cnt = (new File(documentDirPath + "docs")).list(new DocDirectoryFilter(this)).length;
				int docIdx = 0;
				JSONArray docinfo = new JSONArray();
				while (docIdx < tot_doc_cnt) {
					JSONObject docinfo_ = new JSONObject();
					String index = "" + docIdx;
					String opath = documentDirPath + "docs" + File.separator + index + File.separator;

					docinfo_.put("doc_init", readJson(opath + docInitJsonName));
					docinfo_.put("init", new Boolean(true));
					docinfo_.put("idx", new Integer(docIdx));
					String[] pagenumdata = null;
					int pagecnt = 0;

					File basePath = new File(opath + "ingpageinfo");
					String[] pageinfoDir = basePath.list();
					String pagenum = null;
					if (pageinfoDir != null && pageinfoDir.length > 0) {
						Arrays.sort(pageinfoDir, new NumericReverseComparator(this));
						pagenum = pageinfoDir[0];
						File pageinfoPath = new File(opath + "ingpageinfo", pagenum);
						pagenumdata = pageinfoPath.list(new SuffixFilter(this, ".data"));
						if (pagenumdata != null && pagenumdata.length > 0) {
							Arrays.sort(pagenumdata, new SortKeyComparator(this));
							// Counted as in checkStatus but sorted with NumericReverseComparator
							// and SortKeyComparator; the count is not reduced by one, since each
							// document is reported as ended.
							pagecnt = (parseLeadingInt(pagenumdata[0])) + 1;
						}
					}
					File paperinfoPath = new File(opath + "paperinfo");
					String[] paperinfoList = paperinfoPath.list(new SuffixFilter(this, ".json"));
					if (paperinfoList != null) {
						Arrays.sort(paperinfoList, new SortKeyOrderComparator(this));
					}
					docinfo_.put(completeKey, new Boolean(true));
					docinfo_.put("doc_end", readJson(opath + docEndJsonName));
					JSONArray paperinfoJson = readPaperInfo(opath, pagecnt, paperinfoList, true);
					docinfo_.put("paperinfo", paperinfoJson);
					docinfo_.put("pagecnt", new Integer(pagecnt));
					docinfo.add(docinfo_);
					docIdx++;
				}

				resultJson.put("docinfo", docinfo);
				resultJson.put("total_complete", new Boolean(true));
			} catch (Exception e) {
				logError(e.getMessage(), e);
				resultJson.put(errCodeKey, new Integer(20705001));
				resultJson.put(errMsgKey, e.getMessage());
			}
		}
		return resultJson;
	}

	public JSONObject reflectFile(String jsonData, String processorId, int license, String fileName, String documentBase64) throws SchedulerException {
		FileOutputStream fsos = null;
		ByteArrayInputStream readBAOs = null;
		// Stores a client-supplied document: decodes documentBase64 and writes it as fileName
		// inside repo/jsonData/, then creates export_end.mark for checkSchedulerReflect to see. On
		// failure the exception text is written into error.mark itself, and the reply carries
		// 20705014 with jsonData as token.
		JSONObject out = new JSONObject();
		String errMsg = "";
		String repoPath = null;
		File repoFile = null;
		try {
			if (StringUtil.isInvalidFileName(jsonData) || StringUtil.isInvalidFileName(fileName)) {
				throw new Exception("The file name includes the path.");
			}
			repoPath = PropertiesManager.getSVGViewerRepositoryPath();
			repoPath += File.separator + jsonData + File.separator;

			// check directory exist
			repoFile = new File(repoPath);
			if (!repoFile.exists()) {
				repoFile.mkdirs();
			}
			File errMark = new File(repoPath + errorMarkName);
			File expEndMark = new File(repoPath + exportEndMarkName);

			// Waits in 100 ms steps while idle time is active, then stamps the clock before
			// tracing the request.
			while (PropertiesManager.getIdleTimeActive()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
			PropertiesManager.setIdleTime(System.currentTimeMillis());
			String taskID = jsonData + ";RequestSchedulerReflect";
			SortProperties exportProperties = new SortProperties();
			OZRequestTargetImpl udlTarget = new OZRequestTargetImpl();
			udlTarget.setTaskID(taskID);
			udlTarget.setExportMap(exportProperties);
			udlTarget.setSVGType("RequestSchedulerReflect");
			PropertiesManager.setTraceUDL(udlTarget);

			String token = null;
			// Same token rule as requestSchedulerPrint: cipher result for a non-zero license,
			// plain "key@SEP@processor" for 0.
			if (license != 0) {
				token = ParamCipher.decryptParamWithKeyIndex(jsonData + "@SEP@" + processorId, license);
			} else {
				token = jsonData + "@SEP@" + processorId;
			}

			readBAOs = new ByteArrayInputStream(Base64.decode(documentBase64));
			// target
			File exportFile = new File(repoPath, fileName);
			fsos = new FileOutputStream(exportFile);
			int sz = 8192;
			StreamUtils.copyStreamWithBuffer(readBAOs, fsos, sz);

			out.put("token", token);
			out.put(errCodeKey, new Integer(0));
			out.put(errMsgKey, errMsg);

			// create export_end.mark
			try {
				// The end mark is created only after the copy succeeds; a failure to create it is
				// ignored and the success reply stands.
				File endMark = new File(repoPath, exportEndMarkName);
				if (!endMark.exists()) {
					endMark.createNewFile();
				}
			} catch (Exception ex) {

			}
		} catch (Exception e) {
			FileOutputStream fsos2 = null;
			try {
				// create error.mark
				File errorMark = new File(repoPath, errorMarkName);
				fsos2 = new FileOutputStream(errorMark);
				fsos2.write(e.getMessage().getBytes());
				fsos2.flush();
			} catch (Exception ex2) {

			} finally {
				if (fsos2 != null) {
					StreamCloser.closeQuietly(fsos2);
				}
			}
			out.put("token", jsonData);
			out.put(errCodeKey, new Integer(20705014));
			out.put(errMsgKey, e.getMessage());
		} finally {
			if (fsos != null) {
				StreamCloser.closeQuietly(fsos);
			}
			if (readBAOs != null) {
				StreamCloser.closeQuietly(readBAOs);
			}
		}
		return out;
	}

	public JSONObject checkSchedulerReflect(String temporaryKey, String token) {
		// Polls repo/temporaryKey/ directly, the folder reflectFile writes into, with the same
		// codes as checkSchedulerPrint: 20705011 expired, 20705009 on error.mark, 20705007 on
		// exceptions.
		JSONObject resultJson = new JSONObject();
		String response = "";
		boolean isSuccessful = false;
		String exportType = "pdf";
		try {
			if (StringUtil.isInvalidFileName(temporaryKey)) {
				throw new Exception("The file name includes the path.");
			}
			String repoPath = PropertiesManager.getSVGViewerRepositoryPath();
			String exportPath = repoPath + File.separator + temporaryKey + File.separator;
			File errorFile = new File(exportPath);
			File errMark = new File(exportPath + errorMarkName);
			File expEndMark = new File(exportPath + exportEndMarkName);
			if (!errorFile.exists()) {
				resultJson.put(errCodeKey, new Integer(20705011));
				resultJson.put(errMsgKey, "Report has expired.");
				resultJson.put(completeKey, new Boolean(false));
				response = "Report has expired.";
			} else if (errMark.exists()) {
				response = readFile(exportPath + errorJsonName);
				resultJson.put(errCodeKey, new Integer(20705009));
				resultJson.put(errMsgKey, response);
				resultJson.put(completeKey, new Boolean(false));
			} else if (expEndMark.exists()) {
				resultJson.put(errCodeKey, new Integer(0));
				resultJson.put(errMsgKey, "");
				resultJson.put(completeKey, new Boolean(true));
				isSuccessful = true;
			} else {
				resultJson.put(errCodeKey, new Integer(0));
				resultJson.put(errMsgKey, null);
				resultJson.put(completeKey, new Boolean(false));
			}
		} catch (Exception e) {
			logError(e.getMessage(), e);
			response = e.getMessage();
			resultJson.put(errCodeKey, new Integer(20705007));
			resultJson.put(errMsgKey, e.getMessage());
			resultJson.put(completeKey, new Boolean(false));
		}
		OZEndTargetImpl endTarget = new OZEndTargetImpl();
		endTarget.setTaskID(temporaryKey + ";CheckSchedulerReflect");
		endTarget.setSVGType("CheckSchedulerReflect");
		endTarget.setSuccessfulString(isSuccessful + "");
		SortProperties exportProperties = new SortProperties();
		exportProperties.setProperty("global.processorid", token);
		endTarget.setExportMap(exportProperties);
		endTarget.setErrorMsg(response);
		PropertiesManager.setTraceUDL(endTarget);
		return resultJson;
	}

	public Hashtable getFirstFile(String fn) {

		// Returns the first entry that ExcludedExtensionFileFilter accepts directly under
		// repo/fn/, such as a document stored by reflectFile, unless error.mark exists; listFiles
		// order decides which entry is first.
		String repoPath = PropertiesManager.getSVGViewerRepositoryPath();
		Hashtable returnMap = new Hashtable();

		if (StringUtil.isInvalidFileName(fn)) {
			String tmpExportPath = repoPath + File.separator + UUID.randomUUID().toString().replace("-", "") + File.separator;
			String errorCode = "The file name includes the path.";
			writeTextFile(tmpExportPath + "errorfile.json", errorCode);
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			returnMap.put("file", tmpExportPath + errorJsonName);
			return returnMap;
		}

		String exportPath = repoPath + File.separator + fn + File.separator;

		File errorCheckFile;
		File[] errorCheckFiles = null;
		errorCheckFile = new File(exportPath);
		errorCheckFiles = errorCheckFile.listFiles(new ExcludedExtensionFileFilter());
		File errorMark = new File(exportPath + errorMarkName);

		if (errorMark.exists()) {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			returnMap.put("file", exportPath + errorJsonName);
		} else if (errorCheckFiles != null && errorCheckFiles.length > 0) {
			if (errorCheckFiles[0].exists()) {
				try {
					returnMap.put("result", "true");
					returnMap.put("fileName", errorCheckFiles[0].getName());
					returnMap.put("file", errorCheckFiles[0].getAbsolutePath());
				} catch (Exception e) {
					returnMap.put("result", "false");
					returnMap.put("fileName", "");
					writeTextFile(exportPath + "errorfile.json", e.getMessage());
					returnMap.put("file", exportPath + "errorfile.json");
				}
			} else {
				returnMap.put("result", "false");
				returnMap.put("fileName", "");
				writeTextFile(exportPath + "errorfile.json", "File Not Found.");
				returnMap.put("file", exportPath + "errorfile.json");
			}
		} else {
			returnMap.put("result", "false");
			returnMap.put("fileName", "");
			writeTextFile(exportPath + "errorfile.json", "File Not Found.");
			returnMap.put("file", exportPath + "errorfile.json");
		}

		return returnMap;
	}

	/**
	 * Reads the whole file as UTF-8 text. On IOException the returned text is the error message
	 * itself, "<path> read error : <reason>", so status replies show that message as errmsg.
	 */
	private String readFile(String filePath) {
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		String dataStr = "";
		String errMsg = "";
		try {
			bis = new BufferedInputStream(new FileInputStream(filePath));
			baos = new ByteArrayOutputStream();
			byte[] byteArr = new byte[2048];
			int byteLength = 0;
			while ((byteLength = bis.read(byteArr)) != -1) {
				baos.write(byteArr, 0, byteLength);
			}
			byte[] encodeBytes = baos.toByteArray();
			dataStr = new String(encodeBytes, "UTF-8");
		} catch (IOException e) {
			errMsg = filePath + " read error : " + e.getMessage();
			logError(errMsg, e);
			dataStr = errMsg;
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
			}
		}
		return dataStr;
	}

	/**
	 * Parses the file into a JSONObject; on any failure, including a top-level array that fails
	 * the cast, it returns an object holding only a "parser error" entry with the path and reason.
	 */
	private JSONObject readJson(String filePath) {
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		JSONObject js = new JSONObject();
		String dataStr = "{}";
		String errMsg = "";
		try {
			bis = new BufferedInputStream(new FileInputStream(filePath));
			baos = new ByteArrayOutputStream();
			byte[] byteArr = new byte[2048];
			int byteLength = 0;
			while ((byteLength = bis.read(byteArr)) != -1) {
				baos.write(byteArr, 0, byteLength);
			}
			byte[] encodeBytes = baos.toByteArray();
			dataStr = new String(encodeBytes, "UTF-8");
			js = (JSONObject) new JSONParser().parse(dataStr);
		} catch (Exception e) {
			errMsg = filePath + " read error : " + e.getMessage();
			js.put("parser error", errMsg);
			logError(errMsg, e);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
			}
		}
		return js;
	}

	public SortProperties getHtml5Properties() throws SchedulerException {
		// Returns the html5svgviewer settings held by PropertiesManager and logs that they were
		// handed out.
		SortProperties sp = PropertiesManager.getHtml5SVGViewerProperties();
		logger.info("html5svgviewer configuration is returned.");
		return sp;
	}

	public void setHtml5Properties(SortProperties html5svgProp) throws SchedulerException {
		// Replaces the html5svgviewer settings held by PropertiesManager.
		PropertiesManager.setHtml5SVGViewerProperties(html5svgProp);
	}

	public int getWaitCount() {
		// Counts queued work as the PeriodicallyCheck wait queue size plus threads queued on its
		// semaphore: 3 queued tasks and 2 blocked threads give 5, which every wait-limit check
		// compares after adding one for the new request.
		return PeriodicallyCheck.getInstance().getWaitQueue().getQueueSize() + PeriodicallyCheck.sema.getQueueLength();
	}

	public int getSemaCount() {
		// Permits in use on the shared semaphore, reported in the monitor lines.
		return PeriodicallyCheck.sema.getUsed();
	}

	public void logError(String message, Throwable e) {
		// A non-empty thread-local level routes the error to debugLogger at FORCEDEBUG priority;
		// otherwise the default logger records it.
		String level = OZThreadLocal.get();
		if (!StringUtil.isEmpty(level)) {
			debugLogger.setPriority("FORCEDEBUG");
			debugLogger.error(message, e);
		} else {
			logger.error(message, e);
		}
	}
}
