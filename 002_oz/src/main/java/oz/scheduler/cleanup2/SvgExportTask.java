/*
 * Runs a report viewer without a user interface to produce export output under a repository
 * directory: opz frames, scheduler print and export jobs, request export and print, and single
 * SVG, HTML or PDF pages. Each job writes its settings as "key=value^OZSEP^" entries into
 * viewerParams, then calls runWithParams. That call either hands the settings to an in-process
 * report thread (viewer type Applet) or writes them to param.oz and starts an external viewer
 * process, throttled by the shared PeriodicallyCheck.sema. run() picks a job from taskType, while
 * getSvgPage, getMhtPage and getPdfPage are called directly and return a three-element result. Job
 * status is kept in markType, successString, errorMsg and elapsedMillis, and setLogLevel must be
 * called before any job because it is the only place that assigns the logger cat.
 */
package oz.scheduler.cleanup2;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import oz.OZLogThreadLocal;
import oz.OZThreadLocal;
import oz.framework.cp.OZCPException;
import oz.framework.log.OZLogManager;
import oz.scheduler.MemoryThrottle;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.run.PeriodicallyCheck;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.StreamUtils;
import oz.util.path.PathNormalizer;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public class SvgExportTask extends Thread implements OZEndTarget,
		OZExecuteTarget {
	/**
	 * Logger chosen by setLogLevel for every level other than "forcedebug".
	 */
	private static OZLog logger = OZLogManager
			.getLogger(OZSCHEDULERVER.LOG_VERSION + ".SVGExcute");
	/**
	 * Shared static logger chosen for "forcedebug"; setLogLevel raises its priority to FORCEDEBUG,
	 * and because it is static this affects every task that uses it.
	 */
	static final OZLog debugLogger = OZLogManager
			.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG
					+ "SVGExcute");

	/**
	 * Active logger for this task. It stays null until setLogLevel runs, so run(), the run*
	 * methods and the page methods all depend on setLogLevel being called first.
	 */
	protected OZLog cat = null;
	/**
	 * Receives the EXE and END monitor lines when log routing is off; with routing on, the
	 * thread-local "scheduler_monitor" logger is used instead.
	 */
	private static OZLog monitorLogger = OZLogManager
			.getLogger("scheduler_monitor");

	/**
	 * Set by runViewerProcess to the normalized task path and used as the job key in monitor
	 * lines, so an END line logged before any viewer run shows null here.
	 */
	private String taskKey;
	// viewerの標準出力
	private StringBuffer outputBuffer = new StringBuffer();
	/**
	 * Set after each viewer run, either from the report-thread join timeout or from
	 * ProcessTimeoutMonitor. The job methods read it right after a build* call, and the page
	 * methods clear it before retrying.
	 */
	private boolean timedOut = false;

	/**
	 * Path relative to the SVG viewer repository root, used by run() to pick the source and output
	 * directories.
	 */
	private String inputPath;
	private String exportName;
	/**
	 * Output directory. Every build* method overwrites it. Error marks and the param.oz path are
	 * formed by plain concatenation (workDir + "param.oz"), so request and page jobs need a value
	 * that ends with a separator.
	 */
	private String workDir;
	/**
	 * Selects the branch in run(): 1 new frame, 2 request export, 5 request print, 6 scheduler
	 * print, 7 scheduler export; any other value runs nothing but still records END.
	 */
	private int taskType;
	private String paramText;
	/**
	 * Label set by run() for the chosen branch and written into monitor lines as
	 * "taskKey;svgType".
	 */
	public String svgType;
	private SortProperties fetchProperties; // newFrame時使用的参数
	private SortProperties exportMap; // 传进来的参数，应该有export.format
	/**
	 * The next three fields are appended as global.processorid, global.serverloglevel and
	 * global.accessid only when non-empty, or, for the log level, only when it equals
	 * "forcedebug".
	 */
	private String processorId;
	private String logLevel = "";
	private String accessId = "";

	/**
	 * Leaves every field at its default; the caller must supply paths and maps through setters or
	 * call the page methods with explicit arguments.
	 */
	public SvgExportTask() {

	}

	/**
	 * Used for new-frame and scheduler jobs, where workDir is derived later by getOutputPath
	 * instead of being passed in.
	 */
	public SvgExportTask(SortProperties fetchProperties,
			SortProperties exportMap, String inputPath, int taskType) {
		this.fetchProperties = fetchProperties;
		this.exportMap = exportMap;
		this.inputPath = inputPath;
		this.taskType = taskType;
	}

	/**
	 * Used for request export and print: names[0] becomes the output directory and names[1] the
	 * export name, so names needs at least two elements.
	 */
	public SvgExportTask(String inputPath, String[] names, String paramText,
			int taskType) {
		this.inputPath = inputPath;
		this.taskType = taskType;
		this.workDir = names[0];
		this.exportName = names[1];
		this.paramText = paramText;
	}

	public void run() {

		// The start time is taken before dispatch so elapsedMillis in the finally block covers the
		// whole job. Routing the logger needs cat to be non-null.
		long startTime = System.currentTimeMillis();
		// logger设置
		if (PropertiesManager.isLogRouterEnabled())
			cat.setRouteKey(StringUtil.toRouteKey(OZLogThreadLocal.get()));
		try {
			// Each branch sets svgType before calling its runner, so the END monitor line carries
			// the branch label. The runners catch their own failures, so this switch normally
			// completes.
			switch (taskType) {
			case 1:
				svgType = "NewFrame";
				cat.debug("SVGExcute Start NewFrame...");
				runNewFrame(inputPath);
				break;
			case 2:
				svgType = "ReqeustExport";
				cat.debug("SVGExcute Request export ...");
				// Rebuilds the two-element names array from the fields set by the second
				// constructor.
				String[] params = new String[2];
				params[0] = workDir;
				params[1] = exportName;
				runRequestExport(inputPath, params, paramText);
				break;
			case 5:
				svgType = "ReqeustPrint";
				cat.debug("SVGExcute Request print ...");
				params = new String[2];
				params[0] = workDir;
				params[1] = exportName;
				runRequestPrint(inputPath, params, paramText);
				break;
			case 6:
				svgType = "ReqeustSchedulerPrint";
				cat.debug("SVGExcute Request Scheduler print ...");
				runSchedulerPrint(inputPath);
				break;
			case 7:
				svgType = "ReqeustSchedulerExport";
				cat.debug("SVGExcute Request Scheduler Export ...");
				runSchedulerExport(inputPath);
				break;
			default:
				break;
			}
		} finally {
			// monitorPoint 4 to 7 enables END lines here, while runViewerProcess writes EXE lines
			// for 2, 3, 6 and 7, so values 6 and 7 log both events.
			if (LogConfigurator.monitorPoint == 4
					|| LogConfigurator.monitorPoint == 5
					|| LogConfigurator.monitorPoint == 6
					|| LogConfigurator.monitorPoint == 7) {
				if (PropertiesManager.isLogRouterEnabled())
					OZLogThreadLocal.getScMonitor("scheduler_monitor").info(
							formatMonitorLine(taskKey + ";" + svgType,
									"END",
									getConcurrentCount(), getWaitQueueCount()));
				else
					monitorLogger.info(formatMonitorLine(taskKey + ";"
							+ svgType, "END",
							getConcurrentCount(), getWaitQueueCount()));
			}
			// This runs in finally, so the job is marked END and its elapsed time recorded even
			// when a runner throws an unchecked error.
			markType = "END";
			this.elapsedMillis = System.currentTimeMillis() - startTime;
			// Publishes this task to PropertiesManager so the status getters below can be read
			// after the job, then records the idle timestamp.
			PropertiesManager.setTraceUDL(this);
			PropertiesManager.setIdleTime(System.currentTimeMillis());
		}

	}

	/**
	 * A null path returns without doing anything. Otherwise the value must have at least two
	 * characters, because the first two are read to detect a UNC prefix.
	 */
	private void createDirectory(String workDir) throws IOException {
		if (workDir == null)
			return;
		File dir = null;
		// For a UNC path such as \\host\share\dir, the two leading backslashes are kept as they
		// are and only the rest is normalized.
		if (workDir.substring(0, 2).equalsIgnoreCase("\\\\"))
			dir = new File("\\\\"
					+ PathNormalizer.normalize(workDir.substring(2)));
		else
			dir = new File(PathNormalizer.normalize(workDir));
		if (!dir.exists()) {
			int index = 0;
			// Tries mkdirs up to ten times. mkdirs returns false when another thread creates the
			// directory at the same moment, so the loop treats an existing directory as success
			// and stops.
			while (index < 10) {
				if (!dir.mkdirs()) {
					// 存在しなければ、再度作成を試みる。作成に成功するか、ディレクトリが存在すれば終了
					if (dir.exists())
						break;
				} else {
					break;
				}
				index++;
			}
		}
		// A final existence check and one more mkdirs attempt come after the loop. Only when both
		// fail is an IOException raised, carrying the original path.
		if (dir.exists())
			return;
		if (!dir.mkdirs()) {
			// 存在しなければ、再度作成を試みる。作成に成功するか、ディレクトリが存在すれば終了
			if (dir.exists())
				return;
		} else {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(workDir);
		sb.append(": Can't make directory");
		throw new IOException(sb.toString());
	}

	/**
	 * Returns fixed flags for a silent, non-interactive export. Every entry ends with ^OZSEP^, so
	 * the result can be placed anywhere between other entries without extra separators.
	 */
	private String buildCommonParams() {
		StringBuffer sb = new StringBuffer();
		sb.append("viewer.mode=export");
		sb.append("^OZSEP^");
		sb.append("applet.mode=export");
		sb.append("^OZSEP^");
		sb.append("viewer.isframe=false");
		sb.append("^OZSEP^");
		sb.append("viewer.useprogressbar=false");
		sb.append("^OZSEP^");
		sb.append("applet.useprogressbar=false");
		sb.append("^OZSEP^");
		sb.append("applet.showerrormessage=false");
		sb.append("^OZSEP^");
		sb.append("viewer.showerrormessage=false");
		sb.append("^OZSEP^");
		sb.append("applet.allowmultiframe=true");
		sb.append("^OZSEP^");
		sb.append("viewer.allowmultiframe=true");
		sb.append("^OZSEP^");
		sb.append("export.mode=silent");
		sb.append("^OZSEP^");
		sb.append("export.confirmsave=false");
		sb.append("^OZSEP^");
		sb.append("information.debug=debug");
		sb.append("^OZSEP^");
		sb.append("viewer.errorcommand=true");
		sb.append("^OZSEP^");

		sb.append("repository_agent.try_license_count_check=true");
		sb.append("^OZSEP^");

		return sb.toString();
	}

	/**
	 * Derives workDir as repository/inputPath/ (taskType 1 takes the default branch of
	 * getOutputPath) and creates it. It then writes entries in this order: fetch properties,
	 * exportMap after connection overrides, usingusl, common flags, and the newframe command with
	 * its root path. Finally it starts the viewer.
	 */
	private void buildNewFrameParams(String inputPath) throws IOException,
			OZCPException, Exception {
		workDir = getOutputPath(1, inputPath);
		createDirectory(workDir);
		StringBuffer sb = new StringBuffer();
		SortProperties tmpProp = normalizeFetchProperties(fetchProperties);
		// Keys are written in the order SortProperties lists them; each becomes key=value, and a
		// missing value becomes an empty string.
		Enumeration enumeration = tmpProp.propertyNames().elements();
		String prefix = "";
		String key = null;
		while (enumeration.hasMoreElements()) {
			key = (String) enumeration.nextElement();
			if (!prefix.equals(""))
				sb.append(prefix + ".");
			sb.append(key + "=" + tmpProp.getProperty(key, ""));
			sb.append("^OZSEP^");
		}

		// Connection Servlet
		if (!StringUtil.isEmpty(PropertiesManager.getConnectionServlet())) {
			// 子帳票を考慮
			int childcount = 0;
			String strChildcount = exportMap.getProperty("viewer.childcount",
					"0");
			// A missing or non-numeric viewer.childcount leaves childcount at 0, so only the main
			// report's connection keys are changed.
			try {
				childcount = Integer.parseInt(strChildcount);
			} catch (NumberFormatException ne) {
			}
			// An http URL (the case is ignored) becomes connection.servlet for the main report and
			// for child1 to childN. Any other value is split at the first colon into server and
			// port, and the servlet key is replaced by server and port keys.
			if (PropertiesManager.getConnectionServlet().toLowerCase()
					.startsWith("http")) {
				exportMap.put("connection.servlet",
						PropertiesManager.getConnectionServlet());
				for (int i = 1; i <= childcount; i++)
					exportMap.put("child" + i + ".connection.servlet",
							PropertiesManager.getConnectionServlet());
			} else {
				String server = "127.0.0.1";
				String port = "8003";
				int index = PropertiesManager.getConnectionServlet().indexOf(
						":");
				if (index > 0) {
					server = PropertiesManager.getConnectionServlet()
							.substring(0, index);
					port = PropertiesManager.getConnectionServlet().substring(
							index + 1);
				} else
					port = PropertiesManager.getConnectionServlet();
				exportMap.remove("connection.servlet");
				exportMap.put("connection.server", server);
				exportMap.put("connection.port", port);
				for (int i = 1; i <= childcount; i++) {
					exportMap.remove("child" + i + ".connection.servlet");
					exportMap.put("child" + i + ".connection.server", server);
					exportMap.put("child" + i + ".connection.port", port);
				}
			}
		}

		// exportMap entries come after the fetch properties, so they include the connection keys
		// rewritten above; every key is written as key=value.
		enumeration = exportMap.propertyNames().elements();
		while (enumeration.hasMoreElements()) {
			key = (String) enumeration.nextElement();
			if (!prefix.equals(""))
				sb.append(prefix + ".");
			if (key.endsWith("export.format")) {
				sb.append(key + "=" + exportMap.getProperty(key, ""));
				sb.append("^OZSEP^");
			} else {
				sb.append(key + "=" + exportMap.getProperty(key, ""));
				sb.append("^OZSEP^");
			}
		}

		sb.append("connection.usingusl=");
		sb.append(PropertiesManager.getUseUSL());
		sb.append("^OZSEP^");

		sb.append(buildCommonParams());

		// getRootPath throws IllegalArgumentException when inputPath resolves outside the
		// repository, which stops the job before any viewer runs.
		sb.append("html5svgviewer.command=newframe");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.rootpath=");
		sb.append(this.getRootPath(inputPath));
		sb.append("^OZSEP^");

		String filePath = workDir + File.separator + "param.oz";
		// viewerParams must be assigned before runWithParams, because runViewerProcess either
		// writes this string to the param file or passes it to the report thread.
		viewerParams = sb.toString();

		runWithParams(inputPath, filePath);
	}

	/**
	 * viewerのパラメータファイルを出力
	 * 
	 * @param fileName
	 *            パラメータファイル名
	 * @exception OZCPException
	 *                パラメータファイルの作成の失敗を通知
	 */
	private void writeParamFile(String fileName) throws OZCPException {
		OutputStreamWriter os = null;
		try {
			// Writes a byte-order mark (U+FEFF, encoded in UTF-8) before the parameters, then the
			// whole viewerParams string.
			os = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
			os.write(0xFEFF);
			os.write(viewerParams);
			os.flush();
		} catch (Exception e) {
			cat.error(e.getMessage());
			// Every write failure, including a missing directory, is logged and turned into
			// OZCPException.
			throw new OZCPException("Param file write error : " + e.getMessage());
		} finally {
			try {
				// os is still null when the FileOutputStream constructor fails; the resulting
				// exception is swallowed here.
				os.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses the workDir passed to the constructor. "param" in the JSON is read as alternating names
	 * and values; for example ["a","1","b","2"] adds a=1^OZSEP^b=2^OZSEP^.
	 */
	private void buildRequestExportParams(String inputPath, String json)
			throws IOException, OZCPException, Exception {

		createDirectory(workDir);

		// The JSON must be an object; docindex falls back to "0" when absent.
		HashMap map = JSONUtils.parseJsonObject(json);
		StringBuffer sb = new StringBuffer();
		sb.append(buildCommonParams());

		sb.append("connection.usingusl=");
		sb.append(PropertiesManager.getUseUSL());
		sb.append("^OZSEP^");

		sb.append("html5svgviewer.command=requestexport");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.rootpath=");
		sb.append(getRootPath(inputPath));
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.exportpath=");
		sb.append(workDir);
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.docindex=");
		sb.append(
				map.get("docindex") == null ? "0" : map.get("docindex")
						.toString()).append("^OZSEP^");
		// パラメータ
		JSONArray ja = (JSONArray) map.get("param");
		// The pair loop reads index i+1, so an odd-length array fails on its last element.
		// Elements are cast to String, so a number in the array throws ClassCastException.
		if (ja != null && ja.size() >= 2) {
			for (int i = 0; i < ja.size(); i += 2) {
				sb.append((String) ja.get(i));
				sb.append("=");
				sb.append((String) ja.get(i + 1));
				sb.append("^OZSEP^");
			}
		}

		if (!StringUtil.isEmpty(this.processorId)) {
			sb.append("global.processorid=" + this.processorId);
			sb.append("^OZSEP^");
		}
		if (this.logLevel.equals("forcedebug")) {
			sb.append("global.serverloglevel=" + this.logLevel);
			sb.append("^OZSEP^");
		}
		if (!StringUtil.isEmpty(this.accessId)) {
			sb.append("global.accessid=" + this.accessId);
			sb.append("^OZSEP^");
		}

		// Concatenated without a separator, so workDir must already end with one.
		String filePath = workDir + "param.oz";

		viewerParams = sb.toString();
		// The task path passed here is normalized by runViewerProcess and becomes taskKey for the
		// monitor lines.
		runWithParams(inputPath + "/exports/" + exportName, filePath);

	}

	/**
	 * Same assembly as buildRequestExportParams; only the command differs (requestprint instead of
	 * requestexport).
	 */
	private void buildRequestPrintParams(String inputPath, String json)
			throws IOException, OZCPException, Exception {

		createDirectory(workDir);

		HashMap map = JSONUtils.parseJsonObject(json);
		StringBuffer sb = new StringBuffer();

		sb.append(buildCommonParams());

		sb.append("connection.usingusl=");
		sb.append(PropertiesManager.getUseUSL());
		sb.append("^OZSEP^");

		sb.append("html5svgviewer.command=requestprint");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.rootpath=");
		sb.append(getRootPath(inputPath));
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.exportpath=");
		sb.append(workDir);
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.docindex=");
		sb.append(
				map.get("docindex") == null ? "0" : map.get("docindex")
						.toString()).append("^OZSEP^");
		// パラメータ
		JSONArray ja = (JSONArray) map.get("param");
		if (ja != null && ja.size() >= 2) {
			for (int i = 0; i < ja.size(); i += 2) {
				sb.append((String) ja.get(i));
				sb.append("=");
				sb.append((String) ja.get(i + 1));
				sb.append("^OZSEP^");
			}
		}

		if (!StringUtil.isEmpty(this.processorId)) {
			sb.append("global.processorid=" + this.processorId);
			sb.append("^OZSEP^");
		}
		if (this.logLevel.equals("forcedebug")) {
			sb.append("global.serverloglevel=" + this.logLevel);
			sb.append("^OZSEP^");
		}
		if (!StringUtil.isEmpty(this.accessId)) {
			sb.append("global.accessid=" + this.accessId);
			sb.append("^OZSEP^");
		}

		String filePath = workDir + "param.oz";

		viewerParams = sb.toString();
		runWithParams(inputPath + "/exports/" + exportName, filePath);

	}

	/**
	 * Builds repository + separator + inputFilePath + separator; for example "/repo" and "a/b"
	 * give "/repo/a/b/". A path such as "../x" whose canonical form leaves the repository is
	 * rejected with IllegalArgumentException.
	 */
	public String getRootPath(String inputFilePath) {

		StringBuffer sb = new StringBuffer();
		sb.append(PropertiesManager.getSVGViewerRepositoryPath());
		sb.append(File.separator);
		sb.append(inputFilePath);
		sb.append(File.separator);
		if (!isWithinRepository(sb.toString()))
			throw new IllegalArgumentException(inputFilePath
					+ ": invalid path");
		return sb.toString();
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
	 * base is given a trailing separator so "/repo2" is not treated as inside "/repo". An
	 * IOException during resolution counts as outside.
	 */
	private static boolean isWithinRepository(String path) {
		try {
			String basePath = new File(
					PropertiesManager.getSVGViewerRepositoryPath()
							+ File.separator).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException ioe) {
			return false;
		}
	}

	/**
	 * The taskType parameter hides the field of the same name. Types 3, 6 and 7 also overwrite the
	 * exportName field as a side effect and add exports/<name>/; every other type returns only
	 * repository/inputFilePath/.
	 */
	public String getOutputPath(int taskType, String inputFilePath) {
		StringBuffer sb = new StringBuffer();
		sb.append(PropertiesManager.getSVGViewerRepositoryPath());
		sb.append(File.separator);
		sb.append(inputFilePath);
		sb.append(File.separator);
		switch (taskType) {
		case 3:
			// Type 3 gets a freshly generated id, so each call produces a separate output
			// directory.
			exportName = ViewerPathUtils.generateUniqueId();
			sb.append("exports");
			sb.append(File.separator);
			sb.append(exportName);
			sb.append(File.separator);
			break;
		case 6:
			exportName = "pdf";
			sb.append("exports");
			sb.append(File.separator);
			sb.append(exportName);
			sb.append(File.separator);
			break;
		case 7:
			exportName = "export";
			sb.append("exports");
			sb.append(File.separator);
			sb.append(exportName);
			sb.append(File.separator);
			break;
		default:
			break;
		}
		if (!isWithinRepository(sb.toString()))
			throw new IllegalArgumentException(inputFilePath
					+ ": invalid path");
		return sb.toString();
	}

	/**
	 * params[0] is the output directory and params[1] the export name; both replace the fields.
	 * JSON keys docindex, pagenum, savealternativetext, framebylink, imagedpi, useaccessibility
	 * and useinvertmode become viewer keys. Optional keys are written only when present.
	 */
	private void buildSvgExportParams(String inputPath, String[] params,
			String json) throws IOException, OZCPException, Exception {

		workDir = params[0];
		exportName = params[1];
		createDirectory(workDir);

		HashMap map = JSONUtils.parseJsonObject(json);

		StringBuffer sb = new StringBuffer();
		// 接続
		sb.append("connection.usingusl=");
		sb.append(PropertiesManager.getUseUSL());
		sb.append("^OZSEP^");
		sb.append(buildCommonParams());

		sb.append("export.format=svg");
		sb.append("^OZSEP^");
		sb.append("svg.filename=tmg.svg");
		sb.append("^OZSEP^");

		sb.append("html5svgviewer.command=getpage");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.rootpath=");
		sb.append(getRootPath(inputPath));
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.exportpath=");
		sb.append(workDir);
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.docindex=");
		// docindex and pagenum default to "0" when absent, so a page request without them targets
		// the first document and page index 0.
		sb.append(
				map.get("docindex") == null ? "0" : map.get("docindex")
						.toString()).append("^OZSEP^");
		sb.append("html5svgviewer.pageindex=");
		sb.append(
				map.get("pagenum") == null ? "0" : map.get("pagenum")
						.toString()).append("^OZSEP^");

		if (map.get("savealternativetext") != null) {
			sb.append("svg.savealternativetext=");
			sb.append(map.get("savealternativetext").toString());
			sb.append("^OZSEP^");
		}
		if (map.get("framebylink") != null) {
			sb.append("svg.framebylink=");
			sb.append(map.get("framebylink").toString());
			sb.append("^OZSEP^");
		}
		if (map.get("imagedpi") != null) {
			sb.append("svg.convertedimagedpi=");
			sb.append(map.get("imagedpi").toString());
			sb.append("^OZSEP^");
		}

		if (!StringUtil.isEmpty(this.processorId)) {
			sb.append("global.processorid=" + this.processorId);
			sb.append("^OZSEP^");
		}
		if (this.logLevel.equals("forcedebug")) {
			sb.append("global.serverloglevel=" + this.logLevel);
			sb.append("^OZSEP^");
		}
		if (this.logLevel.equals("forcedebug")) {
			sb.append("global.serverloglevel=" + this.logLevel);
			sb.append("^OZSEP^");
		}
		if (!StringUtil.isEmpty(this.accessId)) {
			sb.append("global.accessid=" + this.accessId);
			sb.append("^OZSEP^");
		}

		if (map.get("useaccessibility") != null) {
			sb.append("html5svgviewer.useaccessibility=");
			sb.append(map.get("useaccessibility").toString());
			sb.append("^OZSEP^");
		}

		if (map.get("useinvertmode") != null) {
			sb.append("svg.useinvertmode=");
			sb.append(map.get("useinvertmode").toString());
			sb.append("^OZSEP^");
		}

		String filePath = workDir + "param.oz";
		viewerParams = sb.toString();
		// The task path, inputPath/svgs/<name>, only labels the run in taskKey and monitor output.
		runWithParams(inputPath + "/svgs/" + params[1], filePath);
	}

	/**
	 * The caller supplies the target directory, which becomes workDir. Images go to workDir +
	 * "images", and urlPrefix is passed as ie_image_url, so the page's image links use the query
	 * string built in getMhtPage.
	 */
	private void buildHtmlExportParams(String inputPath, String htaimPath,
			String exportName, HashMap map, String urlPrefix)
			throws IOException, OZCPException, Exception {

		workDir = htaimPath;
		createDirectory(workDir);

		StringBuffer sb = new StringBuffer();
		// 接続
		sb.append("connection.usingusl=");
		sb.append(PropertiesManager.getUseUSL());
		sb.append("^OZSEP^");
		sb.append(buildCommonParams());
		sb.append("export.format=html");
		sb.append("^OZSEP^");
		sb.append("html.filename=tmp.html");
		sb.append("^OZSEP^");
		sb.append("html.imagepath=" + workDir + "images");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.command=getpage");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.getpage_format=mht");
		sb.append("^OZSEP^");

		sb.append("html5svgviewer.rootpath=");
		sb.append(getRootPath(inputPath));
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.exportpath=");
		sb.append(workDir);
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.docindex=");
		sb.append(
				map.get("docindex") == null ? "0" : map.get("docindex")
						.toString()).append("^OZSEP^");
		sb.append("html5svgviewer.pageindex=");
		sb.append(
				map.get("pagenum") == null ? "0" : map.get("pagenum")
						.toString()).append("^OZSEP^");
		sb.append("ie_image_url=");
		sb.append(urlPrefix);
		sb.append("^OZSEP^");

		if (map.get("imagedpi") != null) {
			sb.append("html.convertedimagedpi=");
			sb.append(map.get("imagedpi").toString());
			sb.append("^OZSEP^");
		}

		if (!StringUtil.isEmpty(this.processorId)) {
			sb.append("global.processorid=" + this.processorId);
			sb.append("^OZSEP^");
		}
		if (this.logLevel.equals("forcedebug")) {
			sb.append("global.serverloglevel=" + this.logLevel);
			sb.append("^OZSEP^");
		}
		if (!StringUtil.isEmpty(this.accessId)) {
			sb.append("global.accessid=" + this.accessId);
			sb.append("^OZSEP^");
		}

		String filePath = workDir + "param.oz";
		viewerParams = sb.toString();
		runWithParams(inputPath + "/html/" + exportName, filePath);

	}

	/**
	 * Follows the same pattern as buildSvgExportParams, with getpage_format=pdf; imagedpi maps to
	 * pdf.convertedimagedpi and accessibility is passed when present.
	 */
	private void buildPdfExportParams(String inputPath, String[] params,
			String json) throws IOException, OZCPException, Exception {

		workDir = params[0];
		exportName = params[1];
		createDirectory(workDir);

		HashMap map = JSONUtils.parseJsonObject(json);

		StringBuffer sb = new StringBuffer();
		// 接続
		sb.append("connection.usingusl=");
		sb.append(PropertiesManager.getUseUSL());
		sb.append("^OZSEP^");
		sb.append(buildCommonParams());
		sb.append("export.format=svg");
		sb.append("^OZSEP^");
		sb.append("pdf.filename=tmg.pdf");
		sb.append("^OZSEP^");

		sb.append("html5svgviewer.command=getpage");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.getpage_format=pdf");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.rootpath=");
		sb.append(getRootPath(inputPath));
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.exportpath=");
		sb.append(workDir);
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.docindex=");
		sb.append(
				map.get("docindex") == null ? "0" : map.get("docindex")
						.toString()).append("^OZSEP^");
		sb.append("html5svgviewer.pageindex=");
		sb.append(
				map.get("pagenum") == null ? "0" : map.get("pagenum")
						.toString()).append("^OZSEP^");

		if (map.get("imagedpi") != null) {
			sb.append("pdf.convertedimagedpi=");
			sb.append(map.get("imagedpi").toString());
			sb.append("^OZSEP^");
		}

		if (!StringUtil.isEmpty(this.processorId)) {
			sb.append("global.processorid=" + this.processorId);
			sb.append("^OZSEP^");
		}
		if (this.logLevel.equals("forcedebug")) {
			sb.append("global.serverloglevel=" + this.logLevel);
			sb.append("^OZSEP^");
		}

		if (map.get("useaccessibility") != null) {
			sb.append("html5svgviewer.useaccessibility=");
			sb.append(map.get("useaccessibility").toString());
			sb.append("^OZSEP^");
		}

		if (!StringUtil.isEmpty(this.accessId)) {
			sb.append("global.accessid=" + this.accessId);
			sb.append("^OZSEP^");
		}

		String filePath = workDir + "param.oz";
		viewerParams = sb.toString();
		runWithParams(inputPath + "/pdfs/" + params[1], filePath);

	}

	/**
	 * Writes text as UTF-8 without a byte-order mark and replaces any existing file. Failures,
	 * including a null text, are silently ignored.
	 */
	public void writeTextFile(String path, String text) {
		BufferedOutputStream outFile = null;
		try {
			outFile = new BufferedOutputStream(new FileOutputStream(path));
			outFile.write(text.getBytes("UTF-8"));
			outFile.flush();
		} catch (Exception ioe) {
			return;
		} finally {
			StreamCloser.close(outFile);
		}
	}

	/**
	 * Marker file names inside workDir. runNewFrame checks the error-init and frame-end marks
	 * after the viewer finishes, and the failure paths create error.mark and write the message to
	 * error.json.
	 */
	static String errorJsonFile = "error.json";
	static String errorInitMark = "error_init.mark";
	static String frameEndMark = "frame_end.mark";
	static String errorMark = "error.mark";

	/**
	 * After the viewer run, checks run in a fixed order: timeout first, then error_init.mark
	 * (whose error.json text is added to the message), then a missing frame_end.mark. Every
	 * failure is logged and ends with successString "false"; nothing propagates to run().
	 */
	public void runNewFrame(String inputPath) {

		long startTime = System.currentTimeMillis();

		boolean result = false;
		try {
			// checkViewerType sits outside the inner try, so a rejected viewer type is only
			// logged; no error.mark or error.json is written.
			checkViewerType();
			try {
				buildNewFrameParams(inputPath);
				File errFile = new File(workDir, errorInitMark);
				File endFile = new File(workDir, frameEndMark);
				if (timedOut) { // 指定時間のタイムアウト
					throw new OZCPException(
							"Viewer time out process in scheduler.");
				} else if (errFile.exists()) { // エラーが発生
					String jsonStr = readTextFile(workDir + errorJsonFile);
					errorMsg = "[ opz ] is not exported properly :" + jsonStr;
					throw new OZCPException(errorMsg);
				} else if (!endFile.exists()) {
					errorMsg = "frame_end.mark not found.";
					throw new OZCPException(errorMsg);
				}
				result = true;
				cat.info("Making opz Export files was successful.");
			} catch (Exception e) {
				// error.mark and error.json are written only by the first failure; if the mark
				// already exists, the earlier error.json is kept. The path relies on the trailing
				// separator from getOutputPath.
				String path = workDir + errorMark;
				File errorFile = new File(path);
				if (!errorFile.exists()) {
					errorFile.createNewFile();
					writeTextFile(workDir + errorJsonFile, e.getMessage());
				}
				errorMsg = "Fail to create export file." + e.getMessage();
				// Wrapping in SchedulerException lets the outer catch log the original exception
				// rather than the wrapper.
				throw new SchedulerException(errorMsg, e);
			} finally {
				// パラメータファイルの削除
				removeParamFile(result, workDir + "param.oz");
			}
			long secTime = System.currentTimeMillis();
		} catch (Throwable e) {
			// Logs the cause held by SchedulerException when there is one; any other Throwable,
			// including Errors, is logged as is.
			if (e instanceof SchedulerException)
				cat.error(e.getMessage(), ((SchedulerException) e).getOriginEx());
			else
				cat.error(e.getMessage(), e);
		} finally {
			// Stored as "true" or "false" for isSuccessfulString.
			successString = result + "";
			markType = "END";
			this.elapsedMillis = System.currentTimeMillis() - startTime;
		}

	}

	/**
	 * Success means the export directory params[0] holds at least one file accepted by
	 * ExcludedExtensionFileFilter. listFiles returns null when that path is not a readable
	 * directory, which counts as failure.
	 */
	public void runRequestExport(String inputPath, String[] params, String json) {

		long startTime = System.currentTimeMillis();

		boolean result = false;
		try {
			checkViewerType();
			try {
				buildRequestExportParams(inputPath, json);
				if (timedOut) { // 指定時間のタイムアウト
					throw new OZCPException(
							"Viewer time out process in scheduler.");
				} else {
					File outFolder = new File(params[0]);
					File[] expfiles = outFolder
							.listFiles(new ExcludedExtensionFileFilter());
					if (expfiles == null || expfiles.length == 0) {
						// The viewer's captured standard output is appended to the message to show
						// why nothing was produced.
						errorMsg = "[ ] is not exported properly :"
								+ outputBuffer.toString();
						throw new OZCPException(errorMsg);
					}
					result = true;
					cat.info("Making opz Export files was successful.");
				}
			} catch (Exception e) {
				String path = workDir + errorMark;
				File errorFile = new File(path);
				if (!errorFile.exists()) {
					errorFile.createNewFile();
					writeTextFile(workDir + errorJsonFile, e.getMessage());
				}
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} finally {
				// パラメータファイルの削除
				removeParamFile(result, workDir + "param.oz");
			}
			long secTime = System.currentTimeMillis();
		} catch (Throwable e) {
			if (e instanceof SchedulerException)
				cat.error(e.getMessage(), ((SchedulerException) e).getOriginEx());
			else
				cat.error(e.getMessage(), e);
		} finally {
			successString = result + "";
			markType = "END";
			this.elapsedMillis = System.currentTimeMillis() - startTime;
		}

	}

	/**
	 * Compares without case, so "none" is rejected too; errorMsg is set before throwing so
	 * getErrorMsg reports the reason.
	 */
	private void checkViewerType() throws SchedulerException {

		if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE")) {
			errorMsg = "It's not supported when ViewType is NONE.";
			throw new SchedulerException(errorMsg);
		}
	}

	/**
	 * Same control flow and output check as runRequestExport, running the print command instead.
	 */
	public void runRequestPrint(String inputPath, String[] params, String json) {

		long startTime = System.currentTimeMillis();

		boolean result = false;
		try {
			checkViewerType();
			try {
				buildRequestPrintParams(inputPath, json);
				if (timedOut) { // 指定時間のタイムアウト
					throw new OZCPException(
							"Viewer time out process in scheduler.");
				} else {
					File outFolder = new File(params[0]);
					File[] expfiles = outFolder
							.listFiles(new ExcludedExtensionFileFilter());
					if (expfiles == null || expfiles.length == 0) {
						errorMsg = "[ ] is not exported properly :"
								+ outputBuffer.toString();
						throw new OZCPException(errorMsg);
					}

					result = true;
					cat.info("Making opz Export files was successful.");
				}
			} catch (Exception e) {
				String path = workDir + errorMark;
				File errorFile = new File(path);
				if (!errorFile.exists()) {
					errorFile.createNewFile();
					writeTextFile(workDir + errorJsonFile, e.getMessage());
				}
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} finally {
				// パラメータファイルの削除
				removeParamFile(result, workDir + "param.oz");
			}
			long secTime = System.currentTimeMillis();
		} catch (Throwable e) {
			if (e instanceof SchedulerException)
				cat.error(e.getMessage(), ((SchedulerException) e).getOriginEx());
			else
				cat.error(e.getMessage(), e);
		} finally {
			markType = "END";
			successString = result + "";
			this.elapsedMillis = System.currentTimeMillis() - startTime;
		}

	}

	/**
	 * Success depends only on the viewer not timing out; no output file is checked here.
	 */
	public void runSchedulerPrint(String inputPath) {

		long startTime = System.currentTimeMillis();

		boolean result = false;
		try {
			checkViewerType();
			try {
				buildSchedulerPrintParams(inputPath);
				if (timedOut) { // 指定時間のタイムアウト
					throw new OZCPException(
							"Viewer time out process in scheduler.");
				} else {
					result = true;
					cat.info("Making html5 print files was successful.");
				}
			} catch (Exception e) {
				String path = workDir + errorMark;
				File errorFile = new File(path);
				if (!errorFile.exists()) {
					errorFile.createNewFile();
					writeTextFile(workDir + errorJsonFile, e.getMessage());
				}
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} finally {
				// パラメータファイルの削除
				removeParamFile(result, workDir + File.separator + "param.oz");
			}
			long secTime = System.currentTimeMillis();
		} catch (Throwable e) {
			if (e instanceof SchedulerException)
				cat.error(e.getMessage(), ((SchedulerException) e).getOriginEx());
			else
				cat.error(e.getMessage(), e);
		} finally {
			markType = "END";
			successString = result + "";
			this.elapsedMillis = System.currentTimeMillis() - startTime;
		}

	}

	/**
	 * Output goes to repository/inputPath/exports/pdf/. Fixed PDF and silent-export keys are
	 * written first, then exportMap, whose child entries are forced to one-file PDF output with
	 * debug information.
	 */
	private void buildSchedulerPrintParams(String inputPath)
			throws IOException, OZCPException, Exception {
		workDir = getOutputPath(6, inputPath);
		createDirectory(workDir);
		StringBuffer sb = new StringBuffer();
		String prefix = "";
		String key = null;
		// 接続
		sb.append("connection.usingusl=");
		sb.append(PropertiesManager.getUseUSL());
		sb.append("^OZSEP^");

		sb.append(buildCommonParams());

		sb.append("export.format=pdf");
		sb.append("^OZSEP^");

		sb.append("export.saveonefile=true");
		sb.append("^OZSEP^");
		sb.append("information.debug=debug");
		sb.append("^OZSEP^");
		sb.append("export.mode=silent");
		sb.append("^OZSEP^");
		sb.append("export.confirmsave=false");
		sb.append("^OZSEP^");
		sb.append("applet.mode=export");
		sb.append("^OZSEP^");
		sb.append("applet.useprogressbar=false");
		sb.append("^OZSEP^");
		sb.append("applet.allowmultiframe=true");
		sb.append("^OZSEP^");
		sb.append("applet.showerrormessage=false");
		sb.append("^OZSEP^");
		sb.append("viewer.errorcommand=true");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.command=requestschedulerprint");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.rootpath=");
		sb.append(getRootPath(inputPath));
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.exportpath=");
		sb.append(workDir);
		sb.append("^OZSEP^");

		// Unlike buildNewFrameParams, the non-http form defaults to an empty server and port 9521,
		// and a value without a colon is taken as the server. For example "host" gives host:9521,
		// and "host:9000" gives host and 9000.
		if (!StringUtil.isEmpty(PropertiesManager.getConnectionServlet())) {
			// 子帳票を考慮
			int childcount = 0;
			String strChildcount = exportMap.getProperty("viewer.childcount",
					"0");
			try {
				childcount = Integer.parseInt(strChildcount);
			} catch (NumberFormatException ne) {
			}
			if (PropertiesManager.getConnectionServlet().toLowerCase()
					.startsWith("http")) {
				exportMap.put("connection.servlet",
						PropertiesManager.getConnectionServlet());
				for (int i = 1; i <= childcount; i++)
					exportMap.put("child" + i + ".connection.servlet",
							PropertiesManager.getConnectionServlet());
			} else {
				String server = "";
				String port = "9521";
				int index = PropertiesManager.getConnectionServlet().indexOf(
						":");
				if (index > 0) {
					server = PropertiesManager.getConnectionServlet()
							.substring(0, index);
					port = PropertiesManager.getConnectionServlet().substring(
							index + 1);
				} else
					server = PropertiesManager.getConnectionServlet();
				exportMap.remove("connection.servlet");
				exportMap.put("connection.server", server);
				exportMap.put("connection.port", port);
				for (int i = 1; i <= childcount; i++) {
					exportMap.remove("child" + i + ".connection.servlet");
					exportMap.put("child" + i + ".connection.server", server);
					exportMap.put("child" + i + ".connection.port", port);
				}
			}
		}
		// childcount is parsed again outside the servlet block, so the child overrides below apply
		// even when no connection servlet is configured.
		int childcount = 0;
		String strChildcount = exportMap.getProperty("viewer.childcount", "0");
		try {
			childcount = Integer.parseInt(strChildcount);
		} catch (NumberFormatException ne) {
		}
		// For childcount 2 this adds child1.* and child2.* keys for saveonefile, export.format=pdf
		// and information.debug, replacing any values supplied for those keys.
		for (int i = 1; i <= childcount; i++) {
			exportMap.put("child" + i + ".export.saveonefile", "true");
			exportMap.put("child" + i + ".export.format", "pdf");
			exportMap.put("child" + i + ".information.debug", "debug");
		}

		// exportMap is written after the fixed keys, so its entries, including the overrides just
		// added, follow the defaults in the parameter string.
		Enumeration enumeration = exportMap.propertyNames().elements();
		while (enumeration.hasMoreElements()) {
			key = (String) enumeration.nextElement();
			if (!prefix.equals(""))
				sb.append(prefix + ".");
			if (key.endsWith("export.format")) {
				sb.append(key + "=" + exportMap.getProperty(key, ""));
				sb.append("^OZSEP^");
			} else {
				sb.append(key + "=" + exportMap.getProperty(key, ""));
				sb.append("^OZSEP^");
			}
		}

		String filePath = workDir + File.separator + "param.oz";
		viewerParams = sb.toString();
		runWithParams(inputPath, filePath);
	}

	/**
	 * Same flow as runSchedulerPrint; success again depends only on the absence of a timeout.
	 */
	public void runSchedulerExport(String inputPath) {

		long startTime = System.currentTimeMillis();

		boolean result = false;
		try {
			checkViewerType();
			try {
				buildSchedulerExportParams(inputPath);
				if (timedOut) { // 指定時間のタイムアウト
					throw new OZCPException(
							"Viewer time out process in scheduler.");
				} else {
					result = true;
					cat.info("Making html5 export files was successful.");
				}
			} catch (Exception e) {
				String path = workDir + errorMark;
				File errorFile = new File(path);
				if (!errorFile.exists()) {
					errorFile.createNewFile();
					writeTextFile(workDir + errorJsonFile, e.getMessage());
				}
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} finally {
				// パラメータファイルの削除
				removeParamFile(result, workDir + File.separator + "param.oz");
			}
			long secTime = System.currentTimeMillis();
		} catch (Throwable e) {
			if (e instanceof SchedulerException)
				cat.error(e.getMessage(), ((SchedulerException) e).getOriginEx());
			else
				cat.error(e.getMessage(), e);
		} finally {
			markType = "END";
			successString = result + "";
			this.elapsedMillis = System.currentTimeMillis() - startTime;
		}

	}

	/**
	 * Output goes to repository/inputPath/exports/export/. The format comes from exportMap's
	 * export.format, and an empty string is written when it is missing.
	 */
	private void buildSchedulerExportParams(String inputPath)
			throws IOException, OZCPException, Exception {
		workDir = getOutputPath(7, inputPath);
		createDirectory(workDir);
		StringBuffer sb = new StringBuffer();
		String prefix = "";
		String key = null;
		// 接続
		sb.append("connection.usingusl=");
		sb.append(PropertiesManager.getUseUSL());
		sb.append("^OZSEP^");

		sb.append(buildCommonParams());
		// The same format is copied to every child report later, so for example format "xls" with
		// childcount 1 also sets child1.export.format=xls.
		String srcFormat = exportMap.getProperty("export.format", "");
		sb.append("export.format=" + srcFormat);
		sb.append("^OZSEP^");

		sb.append("^OZSEP^");
		sb.append("information.debug=debug");
		sb.append("^OZSEP^");
		sb.append("export.mode=silent");
		sb.append("^OZSEP^");
		sb.append("export.confirmsave=false");
		sb.append("^OZSEP^");
		sb.append("applet.mode=export");
		sb.append("^OZSEP^");
		sb.append("applet.useprogressbar=false");
		sb.append("^OZSEP^");
		sb.append("applet.allowmultiframe=true");
		sb.append("^OZSEP^");
		sb.append("applet.showerrormessage=false");
		sb.append("^OZSEP^");
		sb.append("viewer.errorcommand=true");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.command=requestschedulerexport");
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.rootpath=");
		sb.append(getRootPath(inputPath));
		sb.append("^OZSEP^");
		sb.append("html5svgviewer.exportpath=");
		sb.append(workDir);
		sb.append("^OZSEP^");

		if (!StringUtil.isEmpty(PropertiesManager.getConnectionServlet())) {
			// 子帳票を考慮
			int childcount = 0;
			String strChildcount = exportMap.getProperty("viewer.childcount",
					"0");
			try {
				childcount = Integer.parseInt(strChildcount);
			} catch (NumberFormatException ne) {
			}
			if (PropertiesManager.getConnectionServlet().toLowerCase()
					.startsWith("http")) {
				exportMap.put("connection.servlet",
						PropertiesManager.getConnectionServlet());
				for (int i = 1; i <= childcount; i++)
					exportMap.put("child" + i + ".connection.servlet",
							PropertiesManager.getConnectionServlet());
			} else {
				String server = "";
				String port = "9521";
				int index = PropertiesManager.getConnectionServlet().indexOf(
						":");
				if (index > 0) {
					server = PropertiesManager.getConnectionServlet()
							.substring(0, index);
					port = PropertiesManager.getConnectionServlet().substring(
							index + 1);
				} else
					server = PropertiesManager.getConnectionServlet();
				exportMap.remove("connection.servlet");
				exportMap.put("connection.server", server);
				exportMap.put("connection.port", port);
				for (int i = 1; i <= childcount; i++) {
					exportMap.remove("child" + i + ".connection.servlet");
					exportMap.put("child" + i + ".connection.server", server);
					exportMap.put("child" + i + ".connection.port", port);
				}
			}
		}
		// As in the print builder, child overrides are applied whatever the connection servlet
		// setting.
		int childcount = 0;
		String strChildcount = exportMap.getProperty("viewer.childcount", "0");
		try {
			childcount = Integer.parseInt(strChildcount);
		} catch (NumberFormatException ne) {
		}
		for (int i = 1; i <= childcount; i++) {
			exportMap.put("child" + i + ".export.format", srcFormat);
			exportMap.put("child" + i + ".information.debug", "debug");
		}

		Enumeration enumeration = exportMap.propertyNames().elements();
		while (enumeration.hasMoreElements()) {
			key = (String) enumeration.nextElement();
			if (!prefix.equals(""))
				sb.append(prefix + ".");
			if (key.endsWith("export.format")) {
				sb.append(key + "=" + exportMap.getProperty(key, ""));
				sb.append("^OZSEP^");
			} else {
				sb.append(key + "=" + exportMap.getProperty(key, ""));
				sb.append("^OZSEP^");
			}
		}

		String filePath = workDir + File.separator + "param.oz";
		viewerParams = sb.toString();
		runWithParams(inputPath, filePath);
	}

	/**
	 * Reads the whole file in 2048-byte chunks and decodes it as UTF-8. Any IOException, including
	 * a missing file, returns "", because buf is assigned only after the read completes.
	 */
	private String readTextFile(String path) {
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		String buf = "";
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			baos = new ByteArrayOutputStream();
			byte[] bytes = new byte[2048];
			int size = 0;
			while ((size = in.read(bytes)) != -1) {
				baos.write(bytes, 0, size);
			}
			buf = new String(baos.toByteArray(), "UTF-8");
		} catch (IOException ioe) {
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ioe) {
			}
			try {
				if (baos != null)
					baos.close();
			} catch (IOException ioe) {
			}
		}
		return buf;
	}

	/**
	 * Returns {"true", "", absolute path of tmp.gzip} on success, or {"false", error JSON with
	 * errcode and errmsg, ""} on failure. Failures end up in that array rather than being thrown
	 * to the caller.
	 */
	public String[] getSvgPage(String inputPath, String[] params, String json)
			throws SchedulerException {

		long startTime = System.currentTimeMillis();

		boolean result = false;
		String filename = null;
		String[] returnStr = new String[3];
		try {
			checkViewerType();
			try {
				buildSvgExportParams(inputPath, params, json);
				// The viewer can run up to three times. After the first run, a missing file with
				// no "oz app error" text in the output triggers a second run, and a timeout of
				// that second run triggers a third.
				boolean retry = false;
				filename = "tmp.svg";

				File outFile = new File(params[0], filename);
				// A timed-out run may leave a partial file, so it is deleted before the retry
				// below.
				if (timedOut) { // 指定時間のタイムアウト
					if (outFile.exists())
						outFile.delete();
				} else if (!outFile.exists()) { // Not Found ...
					// The output buffer is never cleared, so text from earlier runs of this task
					// is also searched for the error marker.
					String out = outputBuffer.toString();
					if (out.indexOf("oz app error") >= 0) {
						// エラーが発生する場合
						errorMsg = "[ " + filename
								+ " ] is not exported properly :" + out;
						throw new OZCPException(errorMsg);
					}
					cat.debug("Retry direct export.");
					buildSvgExportParams(inputPath, params, json);
					retry = true;
				} else {
					// A file that exists alongside "oz app error" text is still treated as a
					// failure.
					String out = outputBuffer.toString();
					if (out.indexOf("oz app error") >= 0) {
						// エラーが発生する場合
						errorMsg = "Making Export files was successful. but the error occurred : "
								+ out;
						throw new SchedulerException(errorMsg);
					}
				}

				// Clears the flag before the retry so that the check below sees only the retry's
				// own timeout.
				if (timedOut) { // 指定時間のタイムアウト
					cat.debug("Viewer direct export time out. Retry export");
					timedOut = false;
					buildSvgExportParams(inputPath, params, json);
					retry = true;
				}
				if (retry) {
					outFile = new File(params[0], filename);
					if (!outFile.exists()) {
						errorMsg = "[" + filename
								+ "] is not exported properly";
						String out = outputBuffer.toString();
						// The timeout note is added only when the viewer wrote nothing, which
						// separates a silent timeout from an error the viewer reported.
						if (timedOut && StringUtil.isEmpty(out))
							errorMsg += " : Viewer direct export time out.";
						throw new OZCPException(errorMsg);
					}
				}
				result = true;
				cat.info("Making Export files was successful.");
			} catch (OZCPException ex) {
				errorMsg = "Fail to create export files. :\n" + ex.getMessage();
				throw new SchedulerException(errorMsg, ex);
			} catch (IOException ioe) {
				errorMsg = "Fail to create export file." + ioe.getMessage();
				throw new SchedulerException(errorMsg, ioe);
			} catch (Exception e) {
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} finally {
				// workDir here is params[0], set by buildSvgExportParams, so params[0] must end
				// with a separator for this path.
				removeParamFile(result, workDir + "param.oz");
			}

			// The SVG is gzip-compressed into tmp.gzip next to it, and the caller receives the
			// path of the compressed file.
			InputStream svgStream = new FileInputStream(new File(params[0],
					filename));
			File gzipFile = new File(params[0], "tmp.gzip");

			StreamUtils.gzipCompress(svgStream,
					new FileOutputStream(gzipFile));
			returnStr[0] = "true";
			returnStr[1] = "";
			returnStr[2] = gzipFile.getAbsolutePath();

			long secTime = System.currentTimeMillis();
		} catch (Exception e) {

			long secTime = System.currentTimeMillis();
			errorMsg = "Fail to create export file." + e.getMessage();
			cat.error(errorMsg, e);
			JSONObject jobject = new JSONObject();
			// The error JSON has the shape {"errcode": <fixed code for this method>, "errmsg":
			// message}; each page method uses its own code.
			jobject.put("errcode", new Integer(20705003));
			jobject.put("errmsg", errorMsg);

			returnStr[0] = "false";
			returnStr[1] = jobject.toString();
			returnStr[2] = "";

		} finally {
			// The END monitor line uses the fixed label GetPage instead of svgType, because this
			// method is not started through run().
			if (LogConfigurator.monitorPoint == 4
					|| LogConfigurator.monitorPoint == 5
					|| LogConfigurator.monitorPoint == 6
					|| LogConfigurator.monitorPoint == 7) {
				if (PropertiesManager.isLogRouterEnabled())
					OZLogThreadLocal.getScMonitor("scheduler_monitor").info(
							formatMonitorLine(taskKey + ";GetPage",
									"END",
									getConcurrentCount(), getWaitQueueCount()));
				else
					monitorLogger.info(formatMonitorLine(taskKey + ";GetPage",
							"END",
							getConcurrentCount(), getWaitQueueCount()));
			}
			successString = result + "";
			markType = "END";
			this.elapsedMillis = System.currentTimeMillis() - startTime;
			PropertiesManager.setTraceUDL(this);
		}
		return returnStr;
	}

	/**
	 * Results are cached per page under
	 * repository/inputPath/html_end|html_ing/<docindex>-<pagenum>/. viewer_start.mark acts as a
	 * lock between requests, and viewer_success.mark lets a later request reuse tmp.gzip without
	 * running the viewer.
	 */
	public String[] getMhtPage(String inputPath, HashMap map, String exportName,
			String ie_image_url) throws SchedulerException {

		long startTime = System.currentTimeMillis();

		boolean result = false;
		String filename = null;
		String[] returnStr = new String[3];

		InputStream in = null;
		OutputStream outStream = null;

		String viewingStatusPath = "";
		String urlPrefix = ie_image_url;
		String docindex = map.get("docindex") == null ? "0" : map.get(
				"docindex").toString();
		String pagenum = map.get("pagenum") == null ? "0" : map.get("pagenum")
				.toString();
		// Worked example: ie_image_url "img?id=1", docindex 2, pagenum 5 and an existing
		// frame_end.mark give
		// "img?id=1&docindex=2&pagenum=5&htmlstatus=html_end&fn=contains_img_".
		urlPrefix += "&docindex=" + docindex;
		urlPrefix += "&pagenum=" + pagenum;

		StringBuffer sb = new StringBuffer();
		sb.append(PropertiesManager.getSVGViewerRepositoryPath());
		sb.append(File.separator);
		sb.append(inputPath);
		sb.append(File.separator);

		viewingStatusPath = sb.toString();
		// Pages rendered before frame_end.mark exists go under html_ing and later ones under
		// html_end, so a page made from an unfinished frame is not reused once the frame is
		// complete.
		if (new File(viewingStatusPath + frameEndMark).exists()) {
			sb.append("html_end");
			urlPrefix += "&htmlstatus=html_end";
		} else {
			sb.append("html_ing");
			urlPrefix += "&htmlstatus=html_ing";
		}
		sb.append(File.separator);
		urlPrefix += "&fn=contains_img_";
		sb.append(
				map.get("docindex") == null ? "0" : map.get("docindex")
						.toString()).append("-");
		sb.append(
				map.get("pagenum") == null ? "0" : map.get("pagenum")
						.toString()).append(File.separator);

		String htmaimPath = sb.toString();
		// This check comes before the try block, so a path outside the repository is thrown
		// straight to the caller, with no error array and no END monitor line.
		if (!isWithinRepository(htmaimPath))
			throw new SchedulerException(inputPath + ": invalid path");

		File gzipFile = null;
		File sucFile = null;

		File viewerSucMark = new File(htmaimPath + "viewer_success.mark");
		File viewerStaMark = new File(htmaimPath + "viewer_start.mark");
		int timeout = PropertiesManager.getViewerTimeout();
		long activeStartTime = System.currentTimeMillis();
		// The viewer timeout is given in minutes; for example 3 becomes 180000 ms. A value of zero
		// or less makes the wait below poll every 500 ms with no time limit.
		if (timeout > 0)
			timeout = timeout * 60 * 1000;
		// 他の処理が作成中の間は待機し、タイムアウト時は開始マークを削除する
		while (viewerStaMark.exists()) {
			try {
				long currentTime = System.currentTimeMillis();
				// Once the wait exceeds the timeout, the other request's start mark is deleted and
				// this request goes on as if that request had finished.
				if (timeout <= 0 || currentTime - activeStartTime <= timeout)
					Thread.sleep(500L);
				else {
					viewerStaMark = new File(htmaimPath + "viewer_start.mark");
					viewerStaMark.delete();
					break;
				}
			} catch (InterruptedException ie) {

			}
		}

		// A success mark from an earlier request means tmp.gzip is already in place, so the viewer
		// is skipped.
		if (viewerSucMark.exists()) {
			result = true;
		}

		try {
			if (!result) {

				// Failures to create the directory or the start mark are ignored here; a missing
				// directory then surfaces later through buildHtmlExportParams.
				try {
					createDirectory(htmaimPath);
					viewerStaMark = new File(htmaimPath + "viewer_start.mark");
					FileOutputStream fos = new FileOutputStream(htmaimPath
							+ "viewer_start.mark");
					fos.close();
				} catch (IOException ioe) {

				}

				checkViewerType();
				try {
					buildHtmlExportParams(inputPath, htmaimPath, exportName,
							map, urlPrefix);
					// Follows the same up-to-three-run retry and error rules as getSvgPage,
					// applied to tmp.html in the page directory.
					boolean retry = false;
					filename = "tmp.html";

					File outFile = new File(htmaimPath, filename);
					if (timedOut) { // 指定時間のタイムアウト
						if (outFile.exists())
							outFile.delete();
					} else if (!outFile.exists()) { // Not Found ...
						String out = outputBuffer.toString();
						if (out.indexOf("oz app error") >= 0) {
							// エラーが発生する場合
							errorMsg = "[ " + filename
									+ " ] is not exported properly :" + out;
							throw new OZCPException(errorMsg);
						}
						cat.debug("Retry direct export.");
						buildHtmlExportParams(inputPath, htmaimPath, exportName,
								map, urlPrefix);
						retry = true;
					} else {
						String out = outputBuffer.toString();
						if (out.indexOf("oz app error") >= 0) {
							// エラーが発生する場合
							errorMsg = "Making Export files was successful. but the error occurred : "
									+ out;
							throw new SchedulerException(errorMsg);
						}
					}

					if (timedOut) { // 指定時間のタイムアウト
						cat.debug("Viewer direct export time out. Retry export");
						timedOut = false;
						buildHtmlExportParams(inputPath, htmaimPath,
								exportName, map, urlPrefix);
						retry = true;
					}
					if (retry) {
						outFile = new File(htmaimPath, filename);
						if (!outFile.exists()) {
							errorMsg = "[" + filename
									+ "] is not exported properly";
							String out = outputBuffer.toString();
							if (timedOut && StringUtil.isEmpty(out))
								errorMsg += " : Viewer direct export time out.";
							throw new OZCPException(errorMsg);
						}
					}
					result = true;
					cat.info("Making Export files was successful.");
				} catch (OZCPException ex) {
					errorMsg = "Fail to create export files. :\n"
							+ ex.getMessage();
					throw new SchedulerException(errorMsg, ex);
				} catch (IOException ioe) {
					errorMsg = "Fail to create export file." + ioe.getMessage();
					throw new SchedulerException(errorMsg, ioe);
				} catch (Exception e) {
					errorMsg = "Fail to create export file." + e.getMessage();
					throw new SchedulerException(errorMsg, e);
				} finally {
					// workDir is the page directory at this point, because buildHtmlExportParams
					// set it to htaimPath.
					removeParamFile(result, workDir + "param.oz");
				}

				// Unlike getSvgPage, the HTML is copied to tmp.gzip with StreamUtils.copyStream
				// rather than gzipCompress.
				File htmlFile = new File(htmaimPath, "tmp.html");
				in = new FileInputStream(htmlFile);
				gzipFile = new File(htmaimPath, "tmp.gzip");

				outStream = new FileOutputStream(gzipFile);
				StreamUtils.copyStream(in, outStream);

				try {
					// The success mark is written only after the copy, so a failed copy leaves no
					// mark and the next request renders the page again.
					sucFile = new File(htmaimPath + "viewer_success.mark");
					FileOutputStream fos = new FileOutputStream(htmaimPath
							+ "viewer_success.mark");
					fos.close();
				} catch (IOException ioe) {

				}
			} else {
				// Cache hit: returns the existing tmp.gzip path without checking that the file is
				// still there.
				gzipFile = new File(htmaimPath, "tmp.gzip");

			}
			returnStr[0] = "true";
			returnStr[1] = "";
			returnStr[2] = gzipFile.getAbsolutePath();

			long secTime = System.currentTimeMillis();
		} catch (Exception e) {
			// On failure, closes any streams opened for the copy before building the error array.
			try {
				if (in != null)
					in.close();
			} catch (IOException ioe) {
			}
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException ioe) {
			}
			long secTime = System.currentTimeMillis();
			errorMsg = "Fail to create export file." + e.getMessage();
			cat.error(errorMsg, e);
			JSONObject jobject = new JSONObject();
			jobject.put("errcode", new Integer(20705012));
			jobject.put("errmsg", errorMsg);

			returnStr[0] = "false";
			returnStr[1] = jobject.toString();
			returnStr[2] = "";

		} finally {
			if (LogConfigurator.monitorPoint == 4
					|| LogConfigurator.monitorPoint == 5
					|| LogConfigurator.monitorPoint == 6
					|| LogConfigurator.monitorPoint == 7) {
				if (PropertiesManager.isLogRouterEnabled())
					OZLogThreadLocal.getScMonitor("scheduler_monitor").info(
							formatMonitorLine(taskKey + ";GetMHTPage",
									"END",
									getConcurrentCount(), getWaitQueueCount()));
				else
					monitorLogger.info(formatMonitorLine(taskKey + ";GetMHTPage",
							"END",
							getConcurrentCount(), getWaitQueueCount()));
			}
			markType = "END";
			successString = result + "";
			this.elapsedMillis = System.currentTimeMillis() - startTime;
			PropertiesManager.setTraceUDL(this);
			// The start mark is removed on failure too, or a later request (with no timeout set)
			// would wait for it forever.
			viewerStaMark.delete();
		}
		return returnStr;
	}

	/**
	 * Same build, check and retry sequence as getSvgPage for tmp.pdf. The result path points at
	 * the PDF itself, with no compression step.
	 */
	public String[] getPdfPage(String inputPath, String[] params, String json)
			throws SchedulerException {

		long startTime = System.currentTimeMillis();

		boolean result = false;
		String filename = null;
		String[] returnStr = new String[3];
		try {
			checkViewerType();
			try {
				buildPdfExportParams(inputPath, params, json);
				boolean retry = false;
				filename = "tmp.pdf";

				File outFile = new File(params[0], filename);
				if (timedOut) { // 指定時間のタイムアウト
					if (outFile.exists())
						outFile.delete();
				} else if (!outFile.exists()) { // Not Found ...
					String out = outputBuffer.toString();
					if (out.indexOf("oz app error") >= 0) {
						// エラーが発生する場合
						errorMsg = "[ " + filename
								+ " ] is not exported properly :" + out;
						throw new OZCPException(errorMsg);
					}
					cat.debug("Retry direct export.");
					buildPdfExportParams(inputPath, params, json);
					retry = true;
				} else {
					String out = outputBuffer.toString();
					if (out.indexOf("oz app error") >= 0) {
						// エラーが発生する場合
						errorMsg = "Making Export files was successful. but the error occurred : "
								+ out;
						throw new SchedulerException(errorMsg);
					}
				}

				if (timedOut) { // 指定時間のタイムアウト
					cat.debug("Viewer direct export time out. Retry export");
					timedOut = false;
					buildPdfExportParams(inputPath, params, json);
					retry = true;
				}
				if (retry) {
					outFile = new File(params[0], filename);
					if (!outFile.exists()) {
						errorMsg = "[" + filename
								+ "] is not exported properly";
						String out = outputBuffer.toString();
						if (timedOut && StringUtil.isEmpty(out))
							errorMsg += " : Viewer direct export time out.";
						throw new OZCPException(errorMsg);
					}
				}
				result = true;
				cat.info("Making Export files was successful.");
			} catch (OZCPException ex) {
				errorMsg = "Fail to create export files. :\n" + ex.getMessage();
				throw new SchedulerException(errorMsg, ex);
			} catch (IOException ioe) {
				errorMsg = "Fail to create export file." + ioe.getMessage();
				throw new SchedulerException(errorMsg, ioe);
			} catch (Exception e) {
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} finally {
				removeParamFile(result, workDir + "param.oz");
			}

			File tmpFile = new File(params[0], filename);

			returnStr[0] = "true";
			returnStr[1] = "";
			returnStr[2] = tmpFile.getAbsolutePath();

			long secTime = System.currentTimeMillis();
		} catch (Exception e) {

			long secTime = System.currentTimeMillis();
			errorMsg = "Fail to create export file." + e.getMessage();
			cat.error(errorMsg, e);
			JSONObject jobject = new JSONObject();
			jobject.put("errcode", new Integer(20705013));
			jobject.put("errmsg", errorMsg);

			returnStr[0] = "false";
			returnStr[1] = jobject.toString();
			returnStr[2] = "";

		} finally {
			if (LogConfigurator.monitorPoint == 4
					|| LogConfigurator.monitorPoint == 5
					|| LogConfigurator.monitorPoint == 6
					|| LogConfigurator.monitorPoint == 7) {
				if (PropertiesManager.isLogRouterEnabled())
					OZLogThreadLocal.getScMonitor("scheduler_monitor").info(
							formatMonitorLine(taskKey + ";GetPDFPage",
									"END",
									getConcurrentCount(), getWaitQueueCount()));
				else
					monitorLogger.info(formatMonitorLine(taskKey
							+ ";GetPDFPage", "END",
							getConcurrentCount(), getWaitQueueCount()));
			}
			successString = result + "";
			markType = "END";
			this.elapsedMillis = System.currentTimeMillis() - startTime;
			PropertiesManager.setTraceUDL(this);
		}
		return returnStr;
	}

	/**
	 * フレームワークのViewer、またはAppletを動作させる。
	 * <p>
	 * ozcViewer.exeの場合、viewerプロセスオブジェクトを実行中はPeriodicallyCheckクラス内に保持し、
	 * 終了後に削除します。
	 * 
	 * @param taskPath
	 *            タスクのパス名
	 * @param paramFile
	 *            param.ozファイルのパス名
	 * @throws OZCPException
	 *             待機タイムアウト、またはパラメータファイルの作成の失敗を通知
	 * @return boolean Appletの場合はその実行結果、それ以外はfalse
	 */
	private boolean runWithParams(String taskPath, String paramFile)
			throws OZCPException {
		// Always passes "default", so buildViewerPrefix chooses the standard viewer executable,
		// never the alternative one.
		return runViewerProcess(taskPath, paramFile, "default");
	}

	/**
	 * Result of the last tryAcquire; it stays true when no wait timeout is configured and acquire
	 * blocks instead.
	 */
	private boolean guardAcquired = true;

	/**
	 * Takes a permit from the shared throttle, logs EXE, then runs the viewer either in-process
	 * (Applet) or as an external process. Each path releases the permit exactly once, including
	 * when writing the param file fails.
	 */
	private boolean runViewerProcess(String taskPath, String paramFile,
			String aviewerCmd) throws OZCPException {

		MemoryThrottle sem = PeriodicallyCheck.sema;
		Process p = null;
		boolean exicute_result = false;
		ProcessTimeoutMonitor monitor = null;

		int waitTimeout = PropertiesManager.getTaskWaitTimeout();
		taskPath = PathNormalizer.normalize(taskPath);
		this.taskKey = taskPath;
		// With a positive wait timeout, failing to get a permit in time cancels the task with
		// OZCPException. No release is needed then because nothing was acquired.
		if (waitTimeout > 0) {
			// 指定時間待つ
			guardAcquired = sem.tryAcquire(waitTimeout);
			if (!guardAcquired)
				throw new OZCPException("Task canceled due to a wait timeout.");
		} else {
			// 直到通过
			sem.acquire();
		}

		markType = "EXE";
		if (LogConfigurator.monitorPoint == 2
				|| LogConfigurator.monitorPoint == 3
				|| LogConfigurator.monitorPoint == 6
				|| LogConfigurator.monitorPoint == 7) {
			if (PropertiesManager.isLogRouterEnabled())
				OZLogThreadLocal.getScMonitor("scheduler_monitor").info(
						formatMonitorLine(taskKey + ";" + svgType,
								"EXE",
								getConcurrentCount(), getWaitQueueCount()));
			else
				monitorLogger.info(formatMonitorLine(taskPath + ";" + svgType,
						"EXE", getConcurrentCount(),
						getWaitQueueCount()));
		}

		// appletmode
		if (PropertiesManager.getViewerType().equalsIgnoreCase("Applet")) {
			// Applet mode keeps the parameters in memory when isRemoveParamFile() is below 2 and
			// resolveReportMethod() allows it; otherwise it writes param.oz and gives the thread
			// the file path (the last constructor argument says which).
			int timeout = PropertiesManager.getViewerTimeout();
			SchedulerReportThread reportThread = null;
			if (PropertiesManager.isRemoveParamFile() < 2
					&& SchedulerReportThread.resolveReportMethod()) {
				reportThread = new SchedulerReportThread(cat, outputBuffer,
						viewerParams, false);
			} else {
				try {
					writeParamFile(paramFile);
				} catch (OZCPException oze) {
					sem.release();
					throw oze;
				}
				reportThread = new SchedulerReportThread(cat, outputBuffer,
						paramFile, true);
			}
			PropertiesManager.setTraceUDL(this);

			if (timeout > 0) {
				// The report thread gets timeout minutes, for example 5 becomes 300000 ms. If it
				// is still alive after that, timedOut is set and the thread is interrupted, but
				// the method does not wait for it to end.
				reportThread.start();
				cat.debug("Time out check start...");
				try {
					reportThread.join(timeout * 60 * 1000);
				} catch (InterruptedException ie) {
					cat.error(ie.getMessage());
				}
				if (reportThread.isAlive()) {
					timedOut = true;
					cat.debug("process is remove.");
					reportThread.interrupt();
					cat.debug("Time out check finish...");
				} else {
					cat.debug("Time out check finish...");
					timedOut = false;
				}
			} else {
				reportThread.start();
				try {
					reportThread.join();
				} catch (InterruptedException ie) {
					cat.error(ie.getMessage());
				}
				timedOut = false;
				cat.debug("Time out check is false.");
			}
			sem.release();
			// Only this branch returns a real result, the report thread's success flag.
			return reportThread.isSucceeded();
		} else {

			// An external viewer always reads its settings from the file, so param.oz is written
			// regardless of isRemoveParamFile.
			try {
				writeParamFile(paramFile);
			} catch (OZCPException oze) {
				sem.release();
				throw oze;
			}
			StringBuffer cmd = new StringBuffer();
			cmd.append(buildViewerPrefix(aviewerCmd));
			cmd.append("\"").append(paramFile).append("\"");
			cmd.append(" /token ");
			// The /token value matches the separator used between entries in viewerParams.
			cmd.append("\"").append("^OZSEP^")
					.append("\"");

			try {
				PropertiesManager.setTraceUDL(this);
				String[] cmds = splitViewerCommand(cmd.toString(), paramFile);
				p = Runtime.getRuntime().exec(cmds);

				// ProcessTimeoutMonitor watches the process while PeriodicallyCheck tracks it as a
				// running viewer; both are cleaned up in finally.
				monitor = new ProcessTimeoutMonitor(this, p);
				monitor.start();
				PeriodicallyCheck.addProcess(p);

				// viewerの標準出力を読み取る
				BufferedReader ir = null;
				// Standard output is read to the end before waitFor, because a viewer that fills
				// an unread pipe would block and never exit.
				try {
					ir = new BufferedReader(new InputStreamReader(p
							.getInputStream()));
					String lineData = null;
					while ((lineData = ir.readLine()) != null) {
						// Lines are joined without separators, which is enough for the substring
						// searches the page methods make.
						this.outputBuffer.append(lineData);
					}

				} catch (Exception e) {
					cat.error("Error : " + e.getMessage());
				} finally {
					try {
						ir.close();
					} catch (Exception e) {
					}
				}

				p.waitFor();
			} catch (java.io.IOException ie) {
				ie.printStackTrace();
				throw new OZCPException("Viewer execution error : " + ie.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				throw new OZCPException("Viewer execution error : " + e.getMessage());
			} finally {
				try {
					// The process is destroyed only when PeriodicallyCheck still held it. timedOut
					// is then copied from the monitor before the monitor is told to stop.
					if (PeriodicallyCheck.removeProcess(p)) {
						p.destroy();
					}
					sem.release();

					if (monitor != null) {
						timedOut = monitor.isTimedOut();
						monitor.setStopRequested(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		PropertiesManager.setIdleTime(System.currentTimeMillis());
		// For the external-process path this is still the initial false.
		return exicute_result;
	}

	/**
	 * Expects cmd to contain the viewer executable name followed by one space and a five-character
	 * switch. For "viewer/<exe> /file \"p\" ..." it yields the path to the executable and "/file".
	 * The param file and token are then rebuilt from the arguments, and /runToScheduler is added.
	 */
	private String[] splitViewerCommand(String cmd, String paramFile) {
		String[] cmds = new String[6];
		int idx = cmd.lastIndexOf("ozcViewer.exe");
		cmds[0] = cmd.substring(0, idx
				+ "ozcViewer.exe".length());
		cmds[1] = cmd
				.substring(
						idx + "ozcViewer.exe".length() + 1,
						idx + "ozcViewer.exe".length() + 6);
		cmds[2] = "\"" + paramFile + "\"";
		cmds[3] = "/token";
		cmds[4] = "\"^OZSEP^\"";
		cmds[5] = "/runToScheduler";
		return cmds;
	}

	/**
	 * viewerのタイプによって異なるviewerの起動文字列を生成する。
	 * 
	 * @return String viewerの起動文字列
	 */
	private String buildViewerPrefix(String aviewerCmd) {

		StringBuffer sb = new StringBuffer();
		String viewerType = PropertiesManager.getViewerType();
		String viewerDir = PropertiesManager.getViewerDir();
		// For the EXE type, a copy under the relative viewer/ directory is preferred. Otherwise
		// the configured directory is used, with a trailing executable name removed or a "/"
		// added; an empty setting leaves just the bare executable name.
		if (viewerType.equalsIgnoreCase("EXE")) {
			if (aviewerCmd.equalsIgnoreCase("AViewer")) {
				String aViewer = "OZAViewer.exe";
				String aViewerDir = PropertiesManager.getAViewerDir();
				if (new File("viewer/" + aViewer)
						.exists()) {
					sb.append("aviewer/");
				} else if (aViewerDir != null && aViewerDir.length() > 0) {
					if (aViewerDir.toLowerCase().endsWith(aViewer.toLowerCase()))
						sb.append(aViewerDir.substring(0, aViewerDir.length()
								- aViewer.length()));
					else if (!aViewerDir.endsWith("/"))
						sb.append(aViewerDir + "/");
					else
						sb.append(aViewerDir);
				} else {
					sb.append("");
				}
				sb.append(aViewer + " /file ");
			} else {
				if (new File("viewer/ozcViewer.exe").exists()) {
					sb.append("viewer/");
				} else if (viewerDir != null && viewerDir.length() > 0) {
					if (viewerDir.toLowerCase().endsWith(
							"ozcViewer.exe".toLowerCase()))
						sb.append(viewerDir.substring(0, viewerDir.length()
								- "ozcViewer.exe".length()));
					else if (!viewerDir.endsWith("/"))
						sb.append(viewerDir + "/");
					else
						sb.append(viewerDir);
				} else {
					sb.append("");
				}
				sb.append("ozcViewer.exe /file ");
			}
		} else if (viewerType.equalsIgnoreCase("Sun1.3")) {
			// 環境変数javaHome (java.home)にjreがつくのでbinを補充する。
			String prefix = "";
			// A java.home ending in "jre" is changed to its sibling bin directory; for example
			// C:\j\jre becomes C:\j\bin\. Any other java.home adds no prefix.
			String javaHome = System.getProperty("java.home");
			if (javaHome != null && javaHome.length() >= 1) {
				if (javaHome.endsWith("jre"))
					prefix = javaHome.substring(0, javaHome.length() - 3)
							+ "bin\\";
			}
			if (new File("viewer/oz13app.jar").exists()) {
				sb.append(prefix);
				sb.append("JavaW -cp viewer/oz13app.jar"
						+ " oz.application.OZIEApplication");
				sb.append(" /ozpath ");
				sb.append("viewer/");
			} else {
				String jar = "";
				// A viewerDir that already names the jar is used as is; otherwise the jar name is
				// appended, adding "/" if needed. Viewer types other than EXE and Sun1.3 give an
				// empty prefix.
				if (viewerDir != null && viewerDir.length() > 0) {
					if (viewerDir.toLowerCase().endsWith("oz13app.jar"))
						jar = viewerDir;
					else if (!viewerDir.endsWith("/"))
						jar = viewerDir + "/oz13app.jar";
					else
						jar = viewerDir + "oz13app.jar";
				} else {
					jar = "oz13app.jar";
				}
				sb.append(prefix);
				sb.append("JavaW -cp "
						+ jar
						+ " oz.application.OZIEApplication");
			}
			sb.append(" /slp false");
		}
		return sb.toString();

	}

	/**
	 * Formats event | used MB | total MB | concurrent | queued | job key, separated by tabs and
	 * pipes. The division is done on whole numbers before the float cast, so 1,572,864 bytes used
	 * shows as 1.0MB.
	 */
	private String formatMonitorLine(String jobKey, String event,
			int curConCount, int curQueCount) {
		Runtime runtime = Runtime.getRuntime();
		long totalMem = runtime.totalMemory();
		long freeMem = runtime.freeMemory();
		StringBuffer sb = new StringBuffer();
		sb.append(event);
		sb.append("\t | ");
		sb.append((float) ((totalMem - freeMem) / 1024 / 1024));
		sb.append("MB\t | ");
		sb.append((float) (totalMem / 1024 / 1024));
		sb.append("MB\t | ");
		sb.append(curConCount);
		sb.append("\t | ");
		sb.append(curQueCount);
		sb.append("\t | ");
		sb.append(jobKey);
		sb.append("\t");
		return sb.toString();
	}

	/**
	 * 
	 * param.ozファイルを削除するか否か判断し、必要な場合削除します。
	 * 
	 * @param b
	 *            viewerの処理が成功したかどうかの情報を持つ boolean値
	 * @param param
	 *            実際に使用されたparam.ozのフルパス文字列
	 */
	private void removeParamFile(boolean b, String param) {

		// isRemoveParamFile() values of 2 or more keep every parameter file; 1 always removes it;
		// other values remove it only after success.
		if (PropertiesManager.isRemoveParamFile() < 2) {
			if (PropertiesManager.getViewerType().equalsIgnoreCase("Applet")
					&& SchedulerReportThread.resolveReportMethod()) {
				// In in-memory Applet mode no file exists yet, so after a failure the parameters
				// are written to the path, unless the setting is 1.
				if (PropertiesManager.isRemoveParamFile() != 1 && !b) {
					try {
						writeParamFile(param);
					} catch (OZCPException oze) {
					}
				}
			} else if (b || PropertiesManager.isRemoveParamFile() == 1) {
				// Deletion failures are only logged; a missing file is ignored.
				File pFile = new File(param);
				if (pFile.exists()) {
					if (pFile.delete()) {
						cat.debug("Remove parameter file :"
								+ pFile.getAbsolutePath());
					} else
						cat.debug("Fail to remove parameter file :"
								+ pFile.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Whenever any key ending ".fetchtype" (any case) has the value concurrent, every key ending
	 * ".clientdmtype" with the value normal is set to memory. This ignores key prefixes and
	 * changes the passed object in place before returning it.
	 */
	private SortProperties normalizeFetchProperties(SortProperties temp) {
		Enumeration enumeration = temp.propertyNames().elements();
		String key = null;
		String fetch_type = null;
		String clientdm_type = null;
		while (enumeration.hasMoreElements()) {
			key = (String) enumeration.nextElement();
			if (key.toLowerCase().endsWith(".fetchtype")) {
				fetch_type = temp.getProperty(key, "batch");
				Enumeration tmpEnum = temp.propertyNames().elements();
				while (tmpEnum.hasMoreElements()) {
					key = (String) tmpEnum.nextElement();
					if (key.toLowerCase().endsWith(".clientdmtype")) {
						clientdm_type = temp.getProperty(key, "memory");
						if (fetch_type.equalsIgnoreCase("concurrent")
								&& clientdm_type.equalsIgnoreCase("normal")) {
							temp.setProperty(key, "memory");
							cat.debug("FETCH_MODE='CONCURRENT' AND CLIENTDMTYPE='NORMAL' does not supported.");
							cat.debug("CLIENTDMTYPE value is converted 'MEMORY'.");
						}
					}
				}
			}
		}
		return temp;
	}

	// ///////////////////////////////////////////////
	// Interface Execute
	// ///////////////////////////////////////////////
	private long elapsedMillis = 0L;

	/**
	 * Milliseconds spent by the most recent run*, page method or run() call on this task.
	 */
	public long getExecuteTime() {
		return elapsedMillis;
	}

	private Vector exportedFiles = null;

	/**
	 * Returns a new array copied from the vector, or null rather than an empty array when nothing
	 * was recorded.
	 */
	public String[] getExportedFileName() {
		if (exportedFiles != null && exportedFiles.size() > 0) {
			int size = exportedFiles.size();
			String[] names = new String[size];
			exportedFiles.copyInto(names);
			return names;
		} else
			return null;
	}

	private String successString = "";

	/**
	 * "" until a job finishes, then "true" or "false".
	 */
	public String isSuccessfulString() {
		return successString;
	}

	private String errorMsg = "";

	/**
	 * Holds the most recent message set by any failure path; a later success does not clear it.
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	public String getSchedulingType() {
		return "";
	}

	private String viewerParams = "";
	private String taskId;

	/**
	 * The exact parameter string given to the last viewer run.
	 */
	public String getViewerParamString() {
		return viewerParams;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskID() {
		return taskId;
	}

	public void setProcessorId(String processorId) {
		this.processorId = processorId;
	}

	/**
	 * A null argument keeps the previous level but still reassigns cat, so calling this with null
	 * is enough to initialize the logger.
	 */
	public void setLogLevel(String logLevel) {
		if (logLevel != null)
			this.logLevel = logLevel;
		if (this.logLevel.equals("forcedebug")) {
			debugLogger.setPriority("FORCEDEBUG");
			cat = debugLogger;
		} else
			cat = logger;
	}

	public void setAccessId(String accessId) {
		if (accessId != null)
			this.accessId = accessId;
	}

	public String[] getReportFiles() {

		return new String[] { "", "" };
	}

	public int getConcurrentCount() {

		// Number of permits of the shared throttle currently held across all tasks.
		return PeriodicallyCheck.sema.getUsed();
	}

	public int getWaitQueueCount() {

		// Tasks waiting in PeriodicallyCheck's queue plus threads blocked on the throttle itself.
		return PeriodicallyCheck.getInstance().getWaitQueue().getQueueSize()
				+ PeriodicallyCheck.sema.getQueueLength();
	}

	/**
	 * "EXE" while a viewer run is in progress and "END" once a job method finishes; "" before any
	 * run.
	 */
	private String markType = "";

	public String getMarkType() {
		return markType;
	}

	public long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	/**
	 * Returns the current clock time, not a duration.
	 */
	public long getServiceTime() {
		return System.currentTimeMillis();
	}

	public SortProperties getExportMap() {
		return exportMap;
	}

	/**
	 * The scheduler print and export builders read and change this map, so it must be set before
	 * those jobs run.
	 */
	public void setExportMap(SortProperties exportMap) {
		this.exportMap = exportMap;
	}

	public String getSVGType() {
		return svgType;
	}
}
