/*
 * Runs HTML5 viewer jobs: each flow builds a ^OZSEP^-separated parameter block, runs the viewer
 * through runViewerProcess, then judges the result from timedOut, captured console output and
 * marker or result files under the shared viewer directory. As a Thread, run() dispatches on
 * taskType to the new-frame, request export/print and scheduler print/export flows. getSvgPage,
 * getMhtPage and getPdfPage run on the calling thread and return a three-element result array. The
 * write*Params methods leave outputDir, exportExtension and paramContent in fields that
 * runViewerProcess and cleanupParamFile read afterwards. A shared semaphore limits concurrent
 * viewers, and monitor lines are logged at EXE and END.
 */
package oz.framework.html5manager.outerproc;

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
import oz.framework.html5manager.CompatibleSemaphore;
import oz.framework.html5manager.Html5ManagerException;
import oz.framework.html5manager.ViewerChecker;
import oz.framework.html5manager.monitor.MonitorHTML5Manager;
import oz.framework.log.OZLogManager;
import oz.server.OZHttpServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

/**
 * html5manager에서 호출한 PRC Server에서 SVGViewer를 호출하기 위한 Thread timeout 처리를 위해 Thread화.<br/>
 */
public class SvgExportTask extends Thread {

	/**
	 * Default logger; setLogLevel makes it the task's logger for every level except forcedebug.
	 */
	private static OZLog appLogger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".SVGExcute");
	/** 디버깅용 로거 : forcedebug 모드 일때만 사용 */
	final static OZLog debugLogger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG + "SVGExcute");
	/** 현재 사용하는 로거 */
	protected OZLog cat = null;
	/** html5manager monitor report logger */
	private static OZLog monitorLogger = OZLogManager.getLogger("swfhtml5_monitor");	
	/**
	 * Agent 세션키.
	 */
	private String sessionKey;
	/**
	 * Label for the running job, set by run() before the flow starts so the EXE monitor line
	 * written inside runViewerProcess and the END line in run() carry it; it stays null when
	 * getSvgPage, getMhtPage or getPdfPage are called directly.
	 */
	public String taskName;

	/** 뷰어 콘솔 결과 */
	private StringBuffer processOutput = new StringBuffer();


	/** svgviewer 종료 여부(time out) */
	private boolean timedOut = false;
	/** 작업 세션 경로 */
	private String inputPath;
	/** HTM/SVG/PDF Export용 extension */
	private String exportExtension;
	/** 실제 export 파일이 생성되는 경로 */
	private String outputDir;
	/** 작업 형태 */
	private int taskType;
	/** 요청된 페이지번호, 문서번호를 담아놓은 json 문자열 */
	private String optionsJson;
	/** 문서에서 수집한 properties parameter */
	private SortProperties exportProps;
	/** 뷰어파라미터 정보를 가지고 있는 SortProperties 객체 */
	private SortProperties viewerProps;
	/** 프로세서 아이디 */
	private String processorId;
	/**
	 * Empty by default; only the exact value forcedebug changes behaviour, adding serverloglevel
	 * to the parameter block and selecting the debug logger.
	 */
	private String logLevel = "";
	/**
	 * Appended as accessid to a parameter block only when non-empty; setAccessId ignores null, so
	 * this never becomes null.
	 */
	private String accessId = "";

	/**
	 * Server, request and response take no part in building parameters; they are only handed to
	 * ReportRunner when the viewer type is Applet.
	 */
	private OZHttpServer server = null;
	private OZHttpServletRequest request = null;
	private OZHttpServletResponse response = null;

	/** 객체 변수 초기화  */
	public SvgExportTask(OZHttpServer server, OZHttpServletRequest request, OZHttpServletResponse response){
		// With this form taskType stays 0, so run() would match no case; the direct getSvgPage,
		// getPdfPage and getMhtPage calls take their paths and options as arguments instead.
		this.server = server;
		this.request = request;
		this.response = response;
	}

	public SvgExportTask(OZHttpServer server, OZHttpServletRequest request, OZHttpServletResponse response,
			SortProperties exportProps, SortProperties viewerProps, String inputPath, int taskType){
		// The new-frame flow reads both property sets, and the scheduler flows read viewerProps
		// and add keys to it, so the object passed here is changed in place; inputPath is used as
		// the session id.
		this.exportProps = exportProps;
		this.viewerProps = viewerProps;
		this.inputPath = inputPath;
		this.taskType = taskType;
		this.server = server;
		this.request = request;
		this.response = response;
	}

	/** 객체 변수 초기화  */
	public SvgExportTask(OZHttpServer server, OZHttpServletRequest request, OZHttpServletResponse response,
			String inputPath, String[] names, String optionsJson, int taskType){
		// names must hold at least two entries: index 0 becomes outputDir, where the viewer writes
		// and the request flows look for results, and index 1 becomes exportExtension, which
		// appears in the monitor session key.
		this.inputPath = inputPath;
		this.taskType = taskType;
		this.outputDir = names[0];
		this.exportExtension = names[1];
		this.optionsJson = optionsJson;
		this.server = server;
		this.request = request;
		this.response = response;
	}

	/** SVG Viewer 서브 프로세스 수행. */
	@Override
	public void run(){
		// Start of the whole run; the flow methods set elapsedMillis for their own span, and the
		// finally below overwrites it with this wider span.
		long start = System.currentTimeMillis();

		// cat starts null and is assigned only in setLogLevel, so that call must happen before
		// start(); otherwise this line or the first debug call below fails.
		if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()){
			cat.setRouteKey(StringUtil.toRouteKey(OZLogThreadLocal.get()));
		}

		try {			
			// Only codes 1, 2, 5, 6 and 7 do work; any other taskType goes straight to finally,
			// which still records END and the elapsed time. Each branch sets taskName before the
			// viewer starts so the EXE monitor line can include it.
			switch(taskType){
			case 1 :
				this.taskName = "NewFrame";
				cat.debug("SVGExcute Start NewFrame...");
				// For the new-frame flow inputPath is the session id, from which the session and
				// output directories under the shared viewer directory are built.
				this.exportOpzFiles(inputPath);
				break;
			case 2 :
				this.taskName = "ReqeustExport";
				cat.debug("SVGExcute Request export ...");
				// outputDir and exportExtension come from the names given to the constructor and
				// are passed back in as a two-element array.
				this.runRequestExport(inputPath, new String[] {outputDir, exportExtension}, optionsJson);
				break;
			case 5 :
				this.taskName = "ReqeustPrint";
				cat.debug("SVGExcute Request print ...");
				this.runRequestPrint(inputPath, new String[] {outputDir, exportExtension}, optionsJson);
				break;
			case 6 :
				this.taskName = "ReqeustSchedulerPrint";
				cat.debug("SVGExcute Request Scheduler print ...");
				this.runSchedulerPrint(inputPath);
				break;
			case 7 :
				this.taskName = "ReqeustSchedulerExport";
				cat.debug("SVGExcute Request Scheduler Export ...");
				this.runSchedulerExport(inputPath);				
				break;
			}

		} finally {
			// END monitor lines are written only for pointFlags 4 through 7, while EXE lines in
			// runViewerProcess need 2, 3, 6 or 7; with 6 or 7 both phases are logged.
			if(MonitorHTML5Manager.pointFlags == 4
					|| MonitorHTML5Manager.pointFlags == 5
					|| MonitorHTML5Manager.pointFlags == 6
					|| MonitorHTML5Manager.pointFlags == 7
					){
				// With route keys enabled the line goes to the monitor logger from
				// OZLogThreadLocal, otherwise to the static monitorLogger; the text is the same.
				// sessionKey is assigned in runViewerProcess, so if no viewer was launched it
				// prints as null here.
				if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()){
					OZLogThreadLocal.getScMonitor("swfhtml5_monitor").info(this.buildMonitorLine(sessionKey + ";" + taskName, "END",
						getViewerStatus(), getTaskCode()));
				} else {
					monitorLogger.info(this.buildMonitorLine(sessionKey + ";" + taskName, "END",
						getViewerStatus(), getTaskCode()));
				}
			}
			this.phase = "END";
			this.elapsedMillis = System.currentTimeMillis() - start;

		}

	}

	/** 폴더 생성 */
	private void ensureDirectory(String dir) throws IOException{
		// A null directory is accepted without creating anything or throwing.
		if(dir == null)
			return;

		File f = null;
		// \\ 로 시작하는 UNC 경로인 경우
		if(dir.substring(0,2).equalsIgnoreCase("\\\\")){
			// For UNC paths such as \\host\share\dir only the part after the two leading
			// backslashes is normalized, then the prefix is put back in front.
			f = new File("\\\\" + PathNormalizer.normalize(dir.substring(2)));
		}else {
			f  = new File(PathNormalizer.normalize(dir));
		}

		if(f.exists() == false){
			// mkdirs can return false when another thread creates the same directory at the same
			// moment, so up to ten attempts are made; the loop stops as soon as mkdirs succeeds or
			// the directory is seen to exist.
			for(int i = 0; i < 10; i ++){
				if(!f.mkdirs() && !f.exists()){
				}else{
					break;
				}
			}
		}

		// One last mkdirs after the retries; the IOException naming the directory is thrown only
		// if it still does not exist.
		if(!f.exists()){
			if(!f.mkdirs()){
				if(!f.exists()){
					throw new IOException(dir + ": Can't make directory");
				}
			}
		}
	}

	/**
	 * Fixed settings shared by every viewer job: export mode without progress bar or error
	 * dialogs, multiple frames allowed, silent export without save confirmation, debug information
	 * and the error command on. Each entry is key=value followed by ^OZSEP^, the same token the
	 * EXE command passes after /token, so the block can be appended anywhere in the list.
	 */
	private String buildCommonParams(){
		StringBuffer cmd = new StringBuffer();
		cmd.append("viewer.mode=export"); cmd.append("^OZSEP^");
		cmd.append("applet.mode=export"); cmd.append("^OZSEP^");
		cmd.append("viewer.useprogressbar=false"); cmd.append("^OZSEP^");
		cmd.append("applet.useprogressbar=false"); cmd.append("^OZSEP^");
		cmd.append("applet.showerrormessage=false"); cmd.append("^OZSEP^");
		cmd.append("viewer.showerrormessage=false"); cmd.append("^OZSEP^");
		cmd.append("applet.allowmultiframe=true"); cmd.append("^OZSEP^");
		cmd.append("viewer.allowmultiframe=true"); cmd.append("^OZSEP^");

		cmd.append("export.mode=silent"); cmd.append("^OZSEP^");
		cmd.append("export.confirmsave=false"); cmd.append("^OZSEP^");
		cmd.append("information.debug=debug"); cmd.append("^OZSEP^");
		cmd.append("viewer.errorcommand=true"); cmd.append("^OZSEP^");
		cmd.append("repository_agent.try_license_count_check=true"); cmd.append("^OZSEP^");
		return cmd.toString();
	}

	/**
	 * 서브 프로스세 작업을 위해 viewer param 파일 생성.
	 * @param sessionId
	 * @throws OZCPException
	 */
	private void prepareNewFrameParams(String sessionId) throws IOException, OZCPException,Exception{
		// getExportDirectory is called with type 1, which matches no case there, so outputDir is
		// the session directory itself, ending with a separator; exportOpzFiles looks for its
		// marks there.
		outputDir = this.getExportDirectory(1, sessionId);
		ensureDirectory(outputDir);

		StringBuffer cmd = new StringBuffer();
		// exportProps param
		String settingString = "";
		// A CONCURRENT fetch type combined with a normal client DM type is rewritten to memory
		// first; exportProps itself is modified and returned, so the change lasts beyond this
		// call.
		SortProperties tmpExportProps = normalizeFetchType(exportProps);
		Enumeration keys = tmpExportProps.propertyNames().elements();
		while(keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			// settingString is always empty here, so no prefix is written and each key appears as
			// stored.
			if(!settingString.equals("")) cmd.append(settingString + ".");
			cmd.append(key + "=" + tmpExportProps.getProperty(key, "")); cmd.append("^OZSEP^");
		}

		// viewerProps param
		keys = viewerProps.propertyNames().elements();
		// Viewer properties follow the export properties, so a key present in both sets is written
		// twice, export value first.
		while(keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			if(!settingString.equals("")) cmd.append(settingString + ".");
			if(key.endsWith("export.format")){
				cmd.append(key + "=" + viewerProps.getProperty(key, "")); cmd.append("^OZSEP^");
			}else{
				cmd.append(key + "=" + viewerProps.getProperty(key, "")); cmd.append("^OZSEP^");
			}
		}
		
		// global param : using usl 사용여부
		cmd.append("connection.usingusl="); cmd.append(this.isUsingUsl()); cmd.append("^OZSEP^");

		// common param
		cmd.append(buildCommonParams());
		// html5svgviewer param
		cmd.append("html5svgviewer.command=newframe"); cmd.append("^OZSEP^");
		// rootpath points the viewer at the session's working files; getSessionDirectory returns
		// sharedDirectory/sessionId/ with a trailing separator.
		cmd.append("html5svgviewer.rootpath="); cmd.append(getSessionDirectory(sessionId)); cmd.append("^OZSEP^");

		String paramName = outputDir + File.separator + "param.oz";

		// Stored for runViewerProcess, which either hands it to ReportRunner directly or writes it
		// to paramName.
		paramContent = cmd.toString();

		runViewer(sessionId, paramName);
	}

	/**
	 * usl 사용 여부. 항상 사용한다.
	 * @return
	 */
	private boolean isUsingUsl(){
		// Constant, so every parameter block carries connection.usingusl=true.
		return true;
	}

	private void writeParamFile(String paramFilePath) throws OZCPException{
		OutputStreamWriter rd = null;
		try{
			// The file is written as UTF-8 and starts with character 65279, the Unicode byte order
			// mark U+FEFF, before the ^OZSEP^-separated content. Any failure is logged and
			// rethrown as OZCPException so runViewerProcess can release its semaphore permit
			// before propagating it.
			rd = new OutputStreamWriter(new FileOutputStream(paramFilePath), "UTF-8");
		    rd.write(65279);
		    rd.write(paramContent);
		    rd.flush();
		 }catch (Exception e) {
			 cat.error(e.getMessage());
			throw new OZCPException("Param file write error : " + e.getMessage());
		}finally{
			// rd stays null when the stream could not be opened; the exception from closing it is
			// swallowed like any other close failure.
			try{rd.close();}catch(Exception e){};
		}
	}

	/**
	 * 다운로드 페이지 요청을 위한 viewer param 파일 생성.
	 * @param sessionId
	 * @throws OZCPException
	 */
	private void writeRequestExportParams(String sessionId, String optionJson) throws IOException, OZCPException,Exception{
		// outputDir comes from the constructor's names[0]; param.oz is appended to it directly
		// below, so it must end with a separator.
		ensureDirectory(outputDir);

		// json 문자열로 들어오는 페이지 번호 정보를 파싱한다.
		HashMap optionsMap = PropertiesConverter.parseJsonObject(optionJson);

		// The parsed options supply docindex, defaulting to 0, and an optional param entry holding
		// a flat JSON array of alternating keys and values.
		StringBuffer cmd = new StringBuffer();
		// common param
		cmd.append(buildCommonParams());
		// global param
		cmd.append("connection.usingusl="); cmd.append(this.isUsingUsl()); cmd.append("^OZSEP^");
		// html5svgviewer param
		cmd.append("html5svgviewer.command=requestexport"); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.rootpath="); cmd.append(getSessionDirectory(sessionId)); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.exportpath="); cmd.append(outputDir); cmd.append("^OZSEP^");

		cmd.append("html5svgviewer.docindex="); cmd.append(optionsMap.get("docindex") == null ? "0" : optionsMap.get("docindex").toString()); cmd.append("^OZSEP^");

		// Each pair becomes one entry: for example ["a","1","b","2"] adds a=1 and b=2, each
		// followed by the separator. An array with fewer than two elements adds nothing.
		JSONArray panArray = (JSONArray) optionsMap.get("param");
		// export 방식 정보가 있으면 추가한다.
		if(panArray != null && panArray.size() >= 2){
			for(int j = 0; j < panArray.size(); j += 2){
				cmd.append((String) panArray.get(j)); cmd.append("="); cmd.append((String) panArray.get(j + 1));
				cmd.append("^OZSEP^");
			}
		}
		// Optional trailing entries: processorid when set through setProcessorId, serverloglevel
		// only for forcedebug, and accessid when non-empty.
		if(!StringUtil.isEmpty(processorId)){
			cmd.append("global.processorid="+processorId);
			cmd.append("^OZSEP^");
		}
		if(logLevel.equals("forcedebug")){
			cmd.append("serverloglevel="+logLevel);
			cmd.append("^OZSEP^");
		}
		if(!StringUtil.isEmpty(accessId)){
			cmd.append("accessid="+accessId);
			cmd.append("^OZSEP^");
		}
		String paramName = outputDir + "param.oz";
		paramContent = cmd.toString();

		// The first argument only becomes the monitor session key, here
		// sessionId/exports/<extension>.
		runViewer(sessionId + "/exports/" + exportExtension, paramName);
	}

	/**
	 * 인쇄 요청을 위한 viewer param 파일 생성.
	 * @param sessionId
	 * @throws OZCPException
	 */
	private void writeRequestPrintParams(String sessionId, String optionJson) throws IOException, OZCPException,Exception{
		// Builds the same block as writeRequestExportParams except for the requestprint command;
		// runRequestPrint checks the result the same way as runRequestExport.
		ensureDirectory(outputDir);

		// json 문자열로 들어오는 페이지 번호 정보를 파싱한다.
		HashMap optionsMap = PropertiesConverter.parseJsonObject(optionJson);

		StringBuffer cmd = new StringBuffer();
		// common param
		cmd.append(buildCommonParams());
		// global param
		cmd.append("connection.usingusl="); cmd.append(this.isUsingUsl()); cmd.append("^OZSEP^");
		// html5svgviewer param
		cmd.append("html5svgviewer.command=requestprint"); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.rootpath="); cmd.append(getSessionDirectory(sessionId)); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.exportpath="); cmd.append(outputDir); cmd.append("^OZSEP^");

		cmd.append("html5svgviewer.docindex="); cmd.append(optionsMap.get("docindex") == null ? "0" : optionsMap.get("docindex").toString()); cmd.append("^OZSEP^");

		JSONArray panArray = (JSONArray) optionsMap.get("param");
		// export 방식 정보가 있으면 추가한다.
		if(panArray != null && panArray.size() >= 2){
			for(int j = 0; j < panArray.size(); j += 2){
				cmd.append((String) panArray.get(j)); cmd.append("="); cmd.append((String) panArray.get(j + 1));
				cmd.append("^OZSEP^");
			}
		}
		if(!StringUtil.isEmpty(processorId)){
			cmd.append("global.processorid="+processorId);
			cmd.append("^OZSEP^");
		}
		if(logLevel.equals("forcedebug")){
			cmd.append("serverloglevel="+logLevel);
			cmd.append("^OZSEP^");
		}
		if(!StringUtil.isEmpty(accessId)){
			cmd.append("accessid="+accessId);
			cmd.append("^OZSEP^");
		}
		String paramName = outputDir + "param.oz";
		paramContent = cmd.toString();

		runViewer(sessionId + "/exports/" + exportExtension, paramName);
	}

	/**
	 * 뷰어 작업 디렉토리를 리턴한다.
	 * @param sessionId
	 * @return
	 */
	public String getSessionDirectory(String sessionId){
		// Root of a viewer session: sharedDirectory, separator, sessionId, separator. With shared
		// directory /share and session abc the result is /share/abc/ where the separator is /.
		StringBuffer sb = new StringBuffer();
		sb.append(ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory());
		sb.append(File.separator);
		sb.append(sessionId);
		sb.append(File.separator);
		return sb.toString();
	}

	/**
	 * 실제 결과 파일이 저장되는 위치를 리턴한다.
	 * @param tasktype
	 * @param sessionId
	 * @return
	 */
	public String getExportDirectory(int tasktype, String sessionId){
		// Same prefix as getSessionDirectory, then a subfolder chosen by tasktype, with
		// exportExtension set as a side effect for types 3, 6 and 7. Example: shared /share,
		// session abc, type 6 gives /share/abc/exports/pdf/ and exportExtension pdf. Any other
		// type returns just the session directory.
		StringBuffer sb = new StringBuffer();
		sb.append(ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory());
		sb.append(File.separator);
		sb.append(sessionId);
		sb.append(File.separator);
		switch(tasktype){
		case 3 :
			// Type 3 takes its folder name from ExportPaths.newRandomId and keeps it in
			// exportExtension.
			exportExtension = ExportPaths.newRandomId();
			sb.append("exports");
			sb.append(File.separator);
			sb.append(exportExtension);
			sb.append(File.separator);
			break;
		case 6 :
			exportExtension = "pdf";
			sb.append("exports");
			sb.append(File.separator);
			sb.append(exportExtension);
			sb.append(File.separator);
			break;
		case 7 :
			exportExtension = "export";
			sb.append("exports");
			sb.append(File.separator);
			sb.append(exportExtension);
			sb.append(File.separator);
			break;
		}
		return sb.toString();
	}
	/**
	 * SVG 출력을 위한 viewer param 파일 생성.
	 * @param sessionId
	 * @param names
	 * 		<p>0:경로, 1:확장자
	 * @param optionJson
	 * @throws OZCPException
	 */
	private void writeSvgParams(String sessionId, String[] names, String optionJson) throws IOException, OZCPException,Exception{
		// names[0] and names[1] overwrite the fields on every call, including the reruns made from
		// getSvgPage.
		outputDir = names[0];
		exportExtension = names[1];
		ensureDirectory(outputDir);

		// json 문자열로 들어오는 페이지 번호 정보를 파싱한다.
		HashMap optionsMap = PropertiesConverter.parseJsonObject(optionJson);

		StringBuffer cmd = new StringBuffer();
		// global param
		cmd.append("connection.usingusl="); cmd.append(this.isUsingUsl()); cmd.append("^OZSEP^");
		// common param
		cmd.append(buildCommonParams());
		// svg param
		cmd.append("export.format=svg"); cmd.append("^OZSEP^");
		cmd.append("svg.filename=tmg.svg"); cmd.append("^OZSEP^");
		// html5svgviewer param
		cmd.append("html5svgviewer.command=getpage"); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.rootpath="); cmd.append(getSessionDirectory(sessionId)); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.exportpath="); cmd.append(outputDir); cmd.append("^OZSEP^");

		cmd.append("html5svgviewer.docindex="); cmd.append(optionsMap.get("docindex") == null ? "0" : optionsMap.get("docindex").toString()); cmd.append("^OZSEP^");
		// docindex and pagenum select the document and page to export; a missing value becomes 0.
		cmd.append("html5svgviewer.pageindex="); cmd.append(optionsMap.get("pagenum") == null ? "0" : optionsMap.get("pagenum").toString()); cmd.append("^OZSEP^");

		// The optional accessibility, link, DPI and invert settings are written only when their
		// key is present in the options JSON.
		if(optionsMap.get("savealternativetext") != null){
			cmd.append("svg.savealternativetext=");
			cmd.append(optionsMap.get("savealternativetext").toString());
			cmd.append("^OZSEP^");
		}
		if(optionsMap.get("framebylink") != null){
			cmd.append("svg.framebylink=");
			cmd.append(optionsMap.get("framebylink").toString());
			cmd.append("^OZSEP^");
		}
		if(optionsMap.get("imagedpi") != null){
			cmd.append("svg.convertedimagedpi=");
			cmd.append(optionsMap.get("imagedpi").toString());
			cmd.append("^OZSEP^");
		}
		if(!StringUtil.isEmpty(processorId)){
			cmd.append("global.processorid="+processorId);
			cmd.append("^OZSEP^");
		}

		if(logLevel.equals("forcedebug")){
			cmd.append("serverloglevel="+logLevel);
			cmd.append("^OZSEP^");
		}


		if(logLevel.equals("forcedebug")){
			cmd.append("serverloglevel="+logLevel);
			cmd.append("^OZSEP^");
		}
		if(!StringUtil.isEmpty(accessId)){
			cmd.append("accessid="+accessId);
			cmd.append("^OZSEP^");
		}
		// 사용성 관련 접근성 기능
		if(optionsMap.get("useaccessibility") != null){
			cmd.append("html5svgviewer.useaccessibility=");
			cmd.append(optionsMap.get("useaccessibility").toString());
			cmd.append("^OZSEP^");
		}
		// 반전모드 - 문서반전옵션
		if(optionsMap.get("useinvertmode") != null){
			cmd.append("svg.useinvertmode=");
			cmd.append(optionsMap.get("useinvertmode").toString());
			cmd.append("^OZSEP^");
		}
		String paramName = outputDir + "param.oz";
		paramContent = cmd.toString();

		// Monitor session key for SVG pages: sessionId/svgs/<extension>.
		runViewer(sessionId + "/svgs/" + names[1], paramName);
	}

	/**
	 * HTML 출력을 위한 viewer param 파일 생성.
	 * @param sessionId
	 * @param exportDir
	 * @param originalPath
	 * @param optionsMap
	 * @param repLink
	 * @throws OZCPException
	 */
	private void writeHtmlParams(String sessionId, String exportDir, String originalPath, HashMap optionsMap, String repLink) throws IOException, OZCPException,Exception{
		// exportDir is the per-page folder built in getMhtPage; images and param.oz are appended
		// to it directly, so it must end with a separator.
		this.outputDir = exportDir;
		ensureDirectory(this.outputDir);

		StringBuffer cmd = new StringBuffer();
		// global param
		cmd.append("connection.usingusl="); cmd.append(this.isUsingUsl()); cmd.append("^OZSEP^");
		// common param
		cmd.append(buildCommonParams());
		// export param
		cmd.append("export.format=html"); cmd.append("^OZSEP^");
		cmd.append("html.filename=tmp.html"); cmd.append("^OZSEP^");
		// Images referenced by the exported HTML go to an images folder inside the page folder.
		cmd.append("html.imagepath="+ this.outputDir + "images"); cmd.append("^OZSEP^");
		// html5svgviewer param
		cmd.append("html5svgviewer.command=getpage"); cmd.append("^OZSEP^");
		// html5svgviewer param : mht 필드 지원.
		cmd.append("html5svgviewer.getpage_format=mht"); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.rootpath="); cmd.append(getSessionDirectory(sessionId)); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.exportpath="); cmd.append(this.outputDir); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.docindex="); cmd.append(optionsMap.get("docindex") == null ? "0" : optionsMap.get("docindex").toString()); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.pageindex="); cmd.append(optionsMap.get("pagenum") == null ? "0" : optionsMap.get("pagenum").toString()); cmd.append("^OZSEP^");
		// ie_image_url receives the link prefix built in getMhtPage, which ends with
		// &fn=contains_img_.
		cmd.append("ie_image_url="); cmd.append(repLink); cmd.append("^OZSEP^");
		if(optionsMap.get("imagedpi") != null){
			cmd.append("html.convertedimagedpi=");
			cmd.append(optionsMap.get("imagedpi").toString());
			cmd.append("^OZSEP^");
		}
		if(!StringUtil.isEmpty(this.processorId)){
			cmd.append("global.processorid="+processorId);
			cmd.append("^OZSEP^");
		}

		if(logLevel.equals("forcedebug")){
			cmd.append("serverloglevel="+logLevel);
			cmd.append("^OZSEP^");
		}

		if(!StringUtil.isEmpty(this.accessId)){
			cmd.append("accessid="+accessId);
			cmd.append("^OZSEP^");
		}
		String paramName = this.outputDir + "param.oz";
		paramContent = cmd.toString();

		// originalPath forms the monitor session key sessionId/html/<originalPath>.
		runViewer(sessionId + "/html/" + originalPath, paramName);
	}

	/**
	 * PDF 출력을 위한 viewer param 파일 생성.
	 * @param sessionId
	 * @param names
	 * 		<p>0:경로, 1:확장자
	 * @param optionJson
	 * @throws OZCPException
	 */
	private void writePdfParams(String sessionId, String[] names, String optionJson) throws IOException, OZCPException,Exception{
		// Follows writeSvgParams but requests getpage_format=pdf and uses pdf-prefixed options;
		// getPdfPage then looks for tmp.pdf in names[0].
		outputDir = names[0];
		exportExtension = names[1];
		ensureDirectory(outputDir);

		// json 문자열로 들어오는 페이지 번호 정보를 파싱한다.
		HashMap optionsMap = PropertiesConverter.parseJsonObject(optionJson);

		StringBuffer cmd = new StringBuffer();
		// global param
		cmd.append("connection.usingusl="); cmd.append(this.isUsingUsl()); cmd.append("^OZSEP^");
		// common param
		cmd.append(buildCommonParams());
		// pdf param
		cmd.append("export.format=svg"); cmd.append("^OZSEP^");
		cmd.append("pdf.filename=tmg.pdf"); cmd.append("^OZSEP^");
		// html5svgviewer param
		cmd.append("html5svgviewer.command=getpage"); cmd.append("^OZSEP^");
		// html5svgviewer param : pdf 필드 추가
		cmd.append("html5svgviewer.getpage_format=pdf"); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.rootpath="); cmd.append(getSessionDirectory(sessionId)); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.exportpath="); cmd.append(outputDir); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.docindex="); cmd.append(optionsMap.get("docindex") == null ? "0" : optionsMap.get("docindex").toString()); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.pageindex="); cmd.append(optionsMap.get("pagenum") == null ? "0" : optionsMap.get("pagenum").toString()); cmd.append("^OZSEP^");
		if(optionsMap.get("imagedpi") != null){
			cmd.append("pdf.convertedimagedpi=");
			cmd.append(optionsMap.get("imagedpi").toString());
			cmd.append("^OZSEP^");
		}
		if(!StringUtil.isEmpty(processorId)){
			cmd.append("global.processorid="+processorId);
			cmd.append("^OZSEP^");
		}
		if(logLevel.equals("forcedebug")){
			cmd.append("serverloglevel="+logLevel);
			cmd.append("^OZSEP^");
		}
		// 사용성 관련 접근성 기능
		if(optionsMap.get("useaccessibility") != null){
			cmd.append("html5svgviewer.useaccessibility=");
			cmd.append(optionsMap.get("useaccessibility").toString());
			cmd.append("^OZSEP^");
		}
		if(!StringUtil.isEmpty(accessId)){
			cmd.append("accessid="+accessId);
			cmd.append("^OZSEP^");
		}
		String paramName = outputDir + "param.oz";
		paramContent = cmd.toString();

		runViewer(sessionId + "/pdfs/" + names[1], paramName);
	}

	/**
	 * Overwrites filePath with msg in UTF-8; any failure, including a null msg, is ignored, so
	 * callers cannot tell whether error.json was written.
	 */
	public void writeTextFile(String filePath, String msg){
		BufferedOutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(filePath));
			stream.write(msg.getBytes("UTF-8"));
			stream.flush();
		} catch (Exception e1) {
		}finally{
			StreamCloser.closeQuietly(stream);
		}
	}

	/**
	 * Marker names used in an output directory: error.json holds failure text, error_init.mark and
	 * frame_end.mark are read after a new-frame run, and error.mark is created when a flow fails.
	 */
	static String errorJsonName = "error.json";
	static String errorInitMark = "error_init.mark";
	static String frameEndMark = "frame_end.mark";
	static String errorMark = "error.mark";
	/**
	 * new frame 작업을 수행하고 opz export 결과를 확인한다.
	 * @param sessionKey
	 */
	public void exportOpzFiles(String sessionKey) {
		// Writes parameters and runs the viewer, then decides from files in outputDir: a timeout
		// is checked first, then error_init.mark, whose error.json text joins the message, then a
		// missing frame_end.mark. Only when none applies is the run successful. No exception
		// leaves this method; failures are logged and the outcome stays in successFlag as "true"
		// or "false".
		long start = System.currentTimeMillis();
		boolean successFlag = false;

		try {
			try {

				prepareNewFrameParams(sessionKey);

				File initMark = new File(this.outputDir, errorInitMark);
				File endMark = new File(this.outputDir, frameEndMark);
				if(timedOut == true){
					errorMessage = "Viewer time out process in scheduler.";
					throw new OZCPException(errorMessage);
				}else if(initMark.exists()){
					// outputDir ends with a separator, so plain concatenation names error.json in
					// the same folder.
					String errorMsg = readTextFile(this.outputDir + errorJsonName);
					errorMessage = "[ opz ] is not exported properly :" + errorMsg;
					throw new OZCPException(errorMessage);
				}else if(endMark.exists() == false){
					errorMessage =  "frame_end.mark not found.";
					throw new OZCPException(errorMessage);
				}

				successFlag = true;
				cat.info("Making opz Export files was successful.");
			} catch (Exception ex) {
				// error.mark is created and error.json written only when error.mark is not already
				// there, so a message left by the viewer or an earlier failure is not overwritten.
				String errorPath = this.outputDir + errorMark;
				File errorMarkFile = new File(errorPath);
				if(!errorMarkFile.exists()){
					errorMarkFile.createNewFile();
					this.writeTextFile(this.outputDir + errorJsonName, ex.getMessage());
				}
				errorMessage =  "Fail to create export file." + ex.getMessage();
				throw new Html5ManagerException(errorMessage, ex);
			}finally{
				// Runs on success and failure alike: after success the param file is removed;
				// after failure it is kept, or written out in the in-memory Applet mode, so the
				// failing parameters remain on disk.
				cleanupParamFile(successFlag, this.outputDir + "param.oz");
			}
		} catch (Throwable t) {
			// Html5ManagerException wraps the real cause, so the original exception is logged for
			// its stack trace instead of the wrapper.
			if(t instanceof Html5ManagerException){
				cat.error(t.getMessage(), ((Html5ManagerException) t).getOriginalException());
				return;
			}
			cat.error(t.getMessage(), t);
			return;
		} finally {
			// 반환결과 셋팅
			this.successFlag = successFlag + "";

			// Monitor log 기록을 위한 시간 산출
			this.phase = "END";
			long end = System.currentTimeMillis();
			this.elapsedMillis = end - start;
		}

	}

	public void runRequestExport(String sessionKey, String[] names, String options) {
		long start = System.currentTimeMillis();
		boolean successFlag = false;

		try {
			try {

				writeRequestExportParams(sessionKey, options);

				if(timedOut == true){
					errorMessage = "Viewer time out process in scheduler.";
					throw new OZCPException(errorMessage);
				}

				// Success means names[0] holds at least one file accepted by ExtensionFilter;
				// listFiles returns null for a missing or unreadable folder, which counts as
				// empty. The accumulated viewer console output goes into the error message.
				File[] exportFiles = new File(names[0]).listFiles(new ExtensionFilter());
				if(exportFiles == null || exportFiles.length == 0){
					errorMessage =  "[ ] is not exported properly :" + processOutput.toString();
					throw new OZCPException(errorMessage);
				}

				successFlag = true;
				cat.info("Making opz Export files was successful.");
			} catch (Exception ex) {
				String errorPath = this.outputDir + errorMark;
				File errorMarkFile = new File(errorPath);
				if(!errorMarkFile.exists()){
					errorMarkFile.createNewFile();
					this.writeTextFile(this.outputDir + errorJsonName, ex.getMessage());
				}
				errorMessage =  "Fail to create export file." + ex.getMessage();
				throw new Html5ManagerException(errorMessage, ex);
			}finally{
				cleanupParamFile(successFlag, this.outputDir + "param.oz");
			}
		} catch (Throwable t) {
			if(t instanceof Html5ManagerException){
				cat.error(t.getMessage(), ((Html5ManagerException) t).getOriginalException());
				return;
			}
			cat.error(t.getMessage(), t);
			return;
		} finally {
			// 반환결과 셋팅
			this.successFlag = successFlag + "";

			// Monitor log 기록을 위한 시간 산출
			this.phase = "END";
			long end = System.currentTimeMillis();
			this.elapsedMillis = end - start;
		}

	}

	/**
	 * Same sequence as runRequestExport with the print parameter block; only the order of the
	 * finally steps differs, which does not change the outcome.
	 */
	public void runRequestPrint(String sessionKey, String[] names, String options) {
		long start = System.currentTimeMillis();
		boolean successFlag = false;

		try {
			try {

				writeRequestPrintParams(sessionKey, options);

				if(timedOut == true){
					errorMessage = "Viewer time out process in scheduler.";
					throw new OZCPException(errorMessage);
				}

				File[] exportFiles = new File(names[0]).listFiles(new ExtensionFilter());
				if(exportFiles == null || exportFiles.length == 0){
					String output = processOutput.toString();
					errorMessage =  "[ ] is not exported properly :" + output;
					throw new OZCPException(errorMessage);
				}

				successFlag = true;
				cat.info("Making opz Export files was successful.");
			} catch (Exception ex) {
				String errorPath = this.outputDir + errorMark;
				File errorMarkFile = new File(errorPath);
				if(!errorMarkFile.exists()){
					errorMarkFile.createNewFile();
					this.writeTextFile(this.outputDir + errorJsonName, ex.getMessage());
				}
				errorMessage =  "Fail to create export file." + ex.getMessage();
				throw new Html5ManagerException(errorMessage, ex);
			}finally{
				cleanupParamFile(successFlag, this.outputDir + "param.oz");
			}
		} catch (Throwable t) {
			if(t instanceof Html5ManagerException){
				cat.error(t.getMessage(), ((Html5ManagerException) t).getOriginalException());
				return;
			}
			cat.error(t.getMessage(), t);
			return;
		} finally {
			// Monitor log 기록을 위한 시간 산출
			this.phase = "END";

			// 반환결과 셋팅
			this.successFlag = successFlag + "";

			long end = System.currentTimeMillis();
			this.elapsedMillis = end - start;
		}

	}

	/**
	 * Success here depends only on the viewer not timing out; no output file is checked.
	 */
	public void runSchedulerPrint(String sessionId){
		long start = System.currentTimeMillis();
		boolean successFlag = false;

		try {
			try {
				writeSchedulerPrintParams(sessionId);

				if(timedOut == true){
					errorMessage = "Viewer time out process in scheduler.";
					throw new OZCPException(errorMessage);
				}

				successFlag = true;
				cat.info("Making html5 print files was successful.");
			} catch (Exception ex) {
				String errorPath = this.outputDir + errorMark;
				File errorMarkFile = new File(errorPath);
				if(!errorMarkFile.exists()){
					errorMarkFile.createNewFile();
					this.writeTextFile(this.outputDir + errorJsonName, ex.getMessage());
				}
				errorMessage =  "Fail to create export file." + ex.getMessage();
				throw new Html5ManagerException(errorMessage, ex);
			}finally{
				// outputDir from getExportDirectory already ends with a separator, and
				// writeSchedulerPrintParams built the same separator-joined path, so the file it
				// wrote is the one targeted.
				cleanupParamFile(successFlag, this.outputDir + File.separator + "param.oz");
			}
		} catch (Throwable t) {
			if(t instanceof Html5ManagerException){
				cat.error(t.getMessage(), ((Html5ManagerException) t).getOriginalException());
				return;
			}
			cat.error(t.getMessage(), t);
			return;
		} finally {
			// Monitor log 기록을 위한 시간 산출
			this.phase = "END";

			// 반환결과 셋팅
			this.successFlag = successFlag + "";

			long end = System.currentTimeMillis();
			this.elapsedMillis = end - start;
		}

	}

	/**
	 * 스케줄러 인쇄를 위한 viewer param 파일 생성.
	 * @param sessionId
	 * @throws OZCPException
	 */
	private void writeSchedulerPrintParams(String sessionId) throws IOException, OZCPException,Exception{
		// Type 6 fixes the output folder to sessionDir/exports/pdf/ and sets exportExtension to
		// pdf.
		outputDir = this.getExportDirectory(6, sessionId);
		ensureDirectory(outputDir);

		StringBuffer cmd = new StringBuffer();
		String settingString = "";

		// Global param
		cmd.append("connection.usingusl="); cmd.append(this.isUsingUsl()); cmd.append("^OZSEP^");

		// common param
		cmd.append(buildCommonParams());

		// The scheduler print always asks for one combined PDF, whatever format the viewer
		// properties hold for the main report.
		cmd.append("export.format=pdf");  cmd.append("^OZSEP^");// pdf 한개로 무조건 출력한다.
		cmd.append("export.saveonefile=true");  cmd.append("^OZSEP^");
		cmd.append("information.debug=debug"); cmd.append("^OZSEP^");
		cmd.append("export.mode=silent"); cmd.append("^OZSEP^");
		cmd.append("export.confirmsave=false"); cmd.append("^OZSEP^");
		cmd.append("applet.mode=export"); cmd.append("^OZSEP^");
		cmd.append("applet.useprogressbar=false");cmd.append("^OZSEP^");
		cmd.append("applet.allowmultiframe=true");cmd.append("^OZSEP^");
		cmd.append("applet.showerrormessage=false");cmd.append("^OZSEP^");
		cmd.append("viewer.errorcommand=true"); cmd.append("^OZSEP^");

		cmd.append("html5svgviewer.command=requestschedulerprint");  cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.rootpath="); cmd.append(this.getSessionDirectory(sessionId)); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.exportpath="); cmd.append(outputDir); cmd.append("^OZSEP^");

		// 서버 URL이 http로 시작하면 본 뷰어와 child 뷰어의 connection.servlet으로 설정한다.
		String severURL = ResourceManager.getInstance().getSVGViewerManager().getOZServerServerURL();
		// When the configured server URL starts with http in any case, it becomes
		// connection.servlet for the main report and for child1 through childN, N being
		// viewer.childcount; an unparsable count counts as 0. Example: childcount 2 adds
		// child1.connection.servlet and child2.connection.servlet.
		if(!StringUtil.isEmpty(severURL)){
			int childCnt = 0;
			String childCntText = viewerProps.getProperty("viewer.childcount", "0");
			try{
				childCnt = Integer.parseInt(childCntText);
			}catch(NumberFormatException ne){};
			
			if(severURL.toLowerCase().startsWith("http")){
				viewerProps.put("connection.servlet", severURL);
				for(int i = 1; i <= childCnt; i++){
					viewerProps.put(("child" + i) + ".connection.servlet", severURL);
				}
			}
		}
		
		// viewer.childcount is parsed again outside the URL branch, so the per-child PDF settings
		// apply even when no server URL is configured.
		int childCnt = 0;
		String childCntText = viewerProps.getProperty("viewer.childcount", "0");
		try{
			childCnt = Integer.parseInt(childCntText);
		}catch(NumberFormatException ne){};
		
		for(int i = 1; i <= childCnt; i++){
			// These puts change the caller's viewerProps object, so the child settings remain in
			// it after the task.
			viewerProps.put(("child" + i) + ".export.saveonefile", "true");
			viewerProps.put(("child" + i) + ".export.format", "pdf");
			viewerProps.put(("child" + i) + ".information.debug", "debug");
		}
		
		// viewerProps param
		Enumeration keys = viewerProps.propertyNames().elements();
		// Every viewer property, including those just added, is appended as key=value; both
		// branches write the same text.
		while(keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			if(!settingString.equals("")) cmd.append(settingString + ".");
			if(key.endsWith("export.format")){
				cmd.append(key + "=" + viewerProps.getProperty(key, "")); cmd.append("^OZSEP^");
			}else{
				cmd.append(key + "=" + viewerProps.getProperty(key, "")); cmd.append("^OZSEP^");
			}
		}
		
		// 파라미터를 생성한다.
		String paramName = outputDir + File.separator + "param.oz";
		paramContent = cmd.toString();

		// Monitor session key for scheduler jobs is the plain session id.
		runViewer(sessionId, paramName);

	}

	/**
	 * As in the scheduler print, success depends only on the viewer not timing out.
	 */
	public void runSchedulerExport(String sessionId){
		long start = System.currentTimeMillis();
		boolean successFlag = false;

		try {
			try {
				writeSchedulerExportParams(sessionId);

				if(timedOut == true){
					errorMessage = "Viewer time out process in scheduler.";
					throw new OZCPException(errorMessage);
				}

				successFlag = true;
				cat.info("Making html5 export files was successful.");
			} catch (Exception ex) {
				String errorPath = this.outputDir + errorMark;
				File errorMarkFile = new File(errorPath);
				if(!errorMarkFile.exists()){
					errorMarkFile.createNewFile();
					this.writeTextFile(this.outputDir + errorJsonName, ex.getMessage());
				}
				errorMessage =  "Fail to create export file." + ex.getMessage();
				throw new Html5ManagerException(errorMessage, ex);
			}finally{
				cleanupParamFile(successFlag, this.outputDir + File.separator + "param.oz");
			}
		} catch (Throwable t) {
			if(t instanceof Html5ManagerException){
				cat.error(t.getMessage(), ((Html5ManagerException) t).getOriginalException());
				return;
			}
			cat.error(t.getMessage(), t);
			return;
		} finally {
			// Monitor log 기록을 위한 시간 산출
			this.phase = "END";

			// 반환결과 셋팅
			this.successFlag = successFlag + "";

			long end = System.currentTimeMillis();
			this.elapsedMillis = end - start;
		}

	}

	/**
	 * 스케줄러 export를 위한 viewer param 파일 생성.
	 * @param sessionId
	 * @throws OZCPException
	 */
	private void writeSchedulerExportParams(String sessionId) throws IOException, OZCPException,Exception{
		// Type 7 fixes the output folder to sessionDir/exports/export/.
		outputDir = this.getExportDirectory(7, sessionId);
		ensureDirectory(outputDir);

		StringBuffer cmd = new StringBuffer();
		String settingString = "";

		// Global param
		cmd.append("connection.usingusl="); cmd.append(this.isUsingUsl()); cmd.append("^OZSEP^");

		// common param
		cmd.append(buildCommonParams());

		// The format comes from viewerProps and is copied to every child below; a missing value
		// gives an empty export.format= entry.
		String format = viewerProps.getProperty("export.format",""); 
		cmd.append("export.format=" + format); cmd.append("^OZSEP^");
		cmd.append("^OZSEP^");
		cmd.append("information.debug=debug"); cmd.append("^OZSEP^");
		cmd.append("export.mode=silent"); cmd.append("^OZSEP^");
		cmd.append("export.confirmsave=false"); cmd.append("^OZSEP^");
		cmd.append("applet.mode=export"); cmd.append("^OZSEP^");
		cmd.append("applet.useprogressbar=false");cmd.append("^OZSEP^");
		cmd.append("applet.allowmultiframe=true");cmd.append("^OZSEP^");
		cmd.append("applet.showerrormessage=false");cmd.append("^OZSEP^");
		cmd.append("viewer.errorcommand=true"); cmd.append("^OZSEP^");

		cmd.append("html5svgviewer.command=requestschedulerexport");  cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.rootpath="); cmd.append(this.getSessionDirectory(sessionId)); cmd.append("^OZSEP^");
		cmd.append("html5svgviewer.exportpath="); cmd.append(outputDir); cmd.append("^OZSEP^");

		// 서버 URL이 http로 시작하면 본 뷰어와 child 뷰어의 connection.servlet으로 설정한다.
		String severURL = ResourceManager.getInstance().getSVGViewerManager().getOZServerServerURL();

		if(!StringUtil.isEmpty(severURL)){
			int childCnt = 0;
			String childCntText = viewerProps.getProperty("viewer.childcount", "0");
			try{
				childCnt = Integer.parseInt(childCntText);
			}catch(NumberFormatException ne){};
			
			if(severURL.toLowerCase().startsWith("http")){
				viewerProps.put("connection.servlet", severURL);
				for(int i = 1; i <= childCnt; i++){
					viewerProps.put(("child" + i) + ".connection.servlet", severURL);
				}
			}
		}
		
		int childCnt = 0;
		String childCntText = viewerProps.getProperty("viewer.childcount", "0");
		try{
			childCnt = Integer.parseInt(childCntText);
		}catch(NumberFormatException ne){};
		
		for(int i = 1; i <= childCnt; i++){
			// Children get the main report's format; for example format xls with childcount 1 adds
			// child1.export.format=xls.
			viewerProps.put(("child" + i) + ".export.format", format);
			viewerProps.put(("child" + i) + ".information.debug", "debug");
		}
		
		// viewerProps param
		Enumeration keys = viewerProps.propertyNames().elements();
		while(keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			if(!settingString.equals("")) cmd.append(settingString + ".");
			if(key.endsWith("export.format")){
				cmd.append(key + "=" + viewerProps.getProperty(key, "")); cmd.append("^OZSEP^");
			}else{
				cmd.append(key + "=" + viewerProps.getProperty(key, "")); cmd.append("^OZSEP^");
			}
		}


		// 파라미터를 생성한다.
		String paramName = outputDir + File.separator + "param.oz";
		paramContent = cmd.toString();

		runViewer(sessionId, paramName);

	}
	/**
	 * 파일로부터 텍스트를 읽어 온다.
	 * @param filePath
	 * @return
	 */
	private String readTextFile(String filePath) {
		// Reads the whole file as UTF-8 in 2 KB chunks; a missing or unreadable file yields an
		// empty string instead of an exception, so exportOpzFiles still builds its message when
		// error.json is absent.
		BufferedInputStream stream = null;
		ByteArrayOutputStream toStream = null;
		String result = "";
		try{
			stream = new BufferedInputStream(new FileInputStream(filePath));
			toStream = new ByteArrayOutputStream();
			int i = 0;
			byte[] buffer = new byte[2048];
			while((i = stream.read(buffer)) != -1) {
			    toStream.write(buffer, 0, i);
			}
			result = new String(toStream.toByteArray(), "UTF-8");
		}catch(IOException e1){
		}finally{
			try{if(stream != null) stream.close();}catch(IOException e){};
			try{if(toStream != null) toStream.close();}catch(IOException e){};
		}
		return result;
	}

	/**
	 * SVG 페이지를 생성하여 결과 파일 경로를 반환한다.
	 * @param sessionId
	 * @param names
	 * @param optionJson
	 * @return String[]
	 * 		<p>0 : true or false, 
	 * 			<p>1:실패시의 JSONObject string, 
	 * 			<p>2:결과 파일 경로
	 * @throws Html5ManagerException 
	 */
	public String[] getSvgPage(String sessionId, String[] names, String optionJson) throws Html5ManagerException {
		// Results come back in the array: ["true", "", absolute path of tmp.svg] on success, or
		// ["false", JSON with errcode and errmsg, ""] on failure. Exceptions from the export are
		// turned into that array, so callers check element 0; END monitoring and successFlag are
		// recorded in finally either way.
		long start = System.currentTimeMillis();
		boolean successFlag = false;
		String[] resultText = new String[3];

		try {
			try {
				writeSvgParams(sessionId, names, optionJson);

				boolean retried = false;
				File exportedFile = new File(names[0], "tmp.svg");
				// Three outcomes after the first run: a timeout discards any partial tmp.svg; a
				// missing file fails at once when the console shows oz app error and is otherwise
				// exported again once; an existing file still fails if the console reports oz app
				// error.
				if(timedOut == true){
					//viewertimeout 되어 exportedfile이 존재할 때 삭제한다.
					if(exportedFile.exists()){
						exportedFile.delete();
					}
				}else if(!exportedFile.exists()){
					String output = processOutput.toString();
					String errorString = "oz app error";
					if(output.indexOf(errorString) >= 0){
						errorMessage =  "[ tmp.svg ] is not exported properly :" + output;
						throw new OZCPException(errorMessage);
					}

					cat.debug("Retry direct export.");
					// processOutput is never cleared, so after this rerun later checks see the
					// console output of both runs.
					writeSvgParams(sessionId, names, optionJson);
					retried = true;
				}else{
					String output = processOutput.toString();
					String errorString = "oz app error";
					if(output.indexOf(errorString) >= 0){
						errorMessage =  "Making Export files was successful. but the error occurred"
								+" : " + output;
						throw new Html5ManagerException(errorMessage);
					}
				}

				// A timeout on the first run, or on the rerun just above, resets the flag and
				// starts one more run; timedOut then reflects only that last run.
				if(timedOut == true){
					cat.debug("Viewer direct export time out. Retry export");
					timedOut = false;
					writeSvgParams(sessionId, names, optionJson);
					retried = true;
				}

				// Only a rerun needs this second existence check, since a file present after the
				// first run was already accepted; the timeout note is added only when the last run
				// timed out with no console output.
				if(retried){
					File exportedFile1 = new File(names[0], "tmp.svg");
					if(exportedFile1.exists() == false){
						errorMessage = "[tmp.svg] is not exported properly";
						String process_out = processOutput.toString();
						if( timedOut && StringUtil.isEmpty(process_out) ){
							errorMessage += " : Viewer direct export time out.";
						}
						throw new OZCPException(errorMessage);
					}
				}
				successFlag = true;
				cat.info("Making Export files was successful.");
			} catch (OZCPException e) {
				errorMessage =  "Fail to create export files. :\n" + e.getMessage();
				throw new Html5ManagerException(errorMessage, e);
			} catch (IOException e) {
				errorMessage =  "Fail to create export file." + e.getMessage();
				throw new Html5ManagerException(errorMessage, e);
			} catch (Exception e) {
				errorMessage =  "Fail to create export file." + e.getMessage();
				throw new Html5ManagerException(errorMessage, e);
			}finally{
				cleanupParamFile(successFlag, this.outputDir + "param.oz");
			}

			// Opening and closing a stream on tmp.svg confirms the file can be read; a failure
			// falls into the outer catch and yields the false result.
			File file = new File(names[0], "tmp.svg");
			// 결과 파일을 열 수 있는지 확인한다.
			new FileInputStream(new File(names[0], "tmp.svg")).close();
			resultText[0] = "true";
			resultText[1] = "";
			resultText[2] = file.getAbsolutePath();
			long end = System.currentTimeMillis();
			return resultText;
		} catch (Exception e) {
			long end = System.currentTimeMillis();
			errorMessage =  "Fail to create export file." + e.getMessage();
			cat.error(errorMessage, e);
			JSONObject failmsg = new JSONObject();
			failmsg.put("errcode", new Integer(20705003));
			failmsg.put("errmsg", errorMessage);
			resultText[0] = "false"; resultText[1] = failmsg.toString(); resultText[2] = "";
			return resultText;
		}finally{
			// Direct page calls log under the fixed label GetPage rather than taskName.
			if(MonitorHTML5Manager.pointFlags == 4
					|| MonitorHTML5Manager.pointFlags == 5
					|| MonitorHTML5Manager.pointFlags == 6
					|| MonitorHTML5Manager.pointFlags == 7
					){
				if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()){
					OZLogThreadLocal.getScMonitor("swfhtml5_monitor").info(this.buildMonitorLine(sessionKey + ";" + "GetPage", "END",
						getViewerStatus(), getTaskCode()));
				} else {
					monitorLogger.info(this.buildMonitorLine(sessionKey + ";" + "GetPage", "END",
						getViewerStatus(), getTaskCode()));
				}
			}
			// 반환결과 셋팅
			this.successFlag = successFlag + "";

			// Monitor log 기록을 위한 시간 산출
			this.phase = "END";
			long end = System.currentTimeMillis();
			this.elapsedMillis = end - start;

		}

	}

	/**
	 * MHT 페이지를 생성하여 gzip 파일 경로를 반환한다.
	 * @param sessionId
	 * @param optionsMap
	 * @param originalPath
	 * @param repLink
	 * @throws Html5ManagerException
	 */
	public String[] getMhtPage(String sessionId, HashMap optionsMap, String originalPath, String repLink) throws Html5ManagerException {
		// Produces one HTML page as a gzip file with a per-page cache folder,
		// sharedDir/sessionId/html_end or html_ing/docindex-pagenum/, where viewer_start.mark and
		// viewer_success.mark coordinate concurrent requests for the same page. A request waits
		// while another holds the start mark, reuses tmp.gzip when the success mark exists, and
		// otherwise exports, compresses and marks success. Returns the same three-element array as
		// getSvgPage.
		long start = System.currentTimeMillis();
		String[] resultText = new String[3];

		InputStream inStream = null;
		OutputStream outStream = null;

		String exportsDirName = ""; 

		// 반복되는 페이지별 요청의 중복을 막기 위해 필요함.
		// 만약 Export 파일이 있을 경우, 더이상 별다른 Export 작업은 수행하지 않고
		// 그냥 이미 만들어진 Export 파일의 정보를 통해 해당 파일(GZIP)을 반환한다.
		String currentDocAndPage = "";
		String tempRepLink = repLink;
		
		// With docindex 1 and pagenum 3 this becomes repLink&docindex=1&pagenum=3, later extended
		// with &htmlstatus= and &fn=contains_img_.
		currentDocAndPage = 
			(
				tempRepLink + "&docindex=" +
				(
					optionsMap.get("docindex") == null 
					? 
					"0" 
					: 
					optionsMap.get("docindex").toString()
				)
			);
		currentDocAndPage = 
			(
				currentDocAndPage + "&pagenum=" +
				(
					optionsMap.get("pagenum") == null 
					? 
					"0" 
					: 
					optionsMap.get("pagenum").toString()
				)
			);		

		StringBuffer buf = new StringBuffer();
		buf.append(ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory());
		buf.append(File.separator);
		buf.append(sessionId);
		buf.append(File.separator);

		// 뷰어 작업 디렉토리를 readyMark를 생성하여 확인하는 루틴이 있다.
		// 해당 readyMark를 확인하기 위한 Path를 생성한다.
		String tmpPath = buf.toString();

		// frame_end.mark in the session directory switches the cache folder between html_end and
		// html_ing, so a page cached while the frame was still running is exported again into the
		// other folder once the mark appears.
		if (new File(tmpPath + frameEndMark).exists()) {
			buf.append("html_end");
			currentDocAndPage += "&htmlstatus=html_end";
		} else {
			buf.append("html_ing");
			currentDocAndPage += "&htmlstatus=html_ing";
		}

		buf.append(File.separator);

		// 이미지 링크 정보를 구성한다.
		tempRepLink = currentDocAndPage + "&fn=contains_img_";

		// 이미지에 대한 별도의 경로 정보까지 설정한다.
		buf.append(optionsMap.get("docindex") == null ? "0" : optionsMap.get("docindex").toString());
		// Example: docindex 1 and pagenum 3 with frame_end.mark present give
		// <shared>/abc/html_end/1-3/.
		buf.append("-");
		buf.append(optionsMap.get("pagenum") == null ? "0" : optionsMap.get("pagenum").toString());
		buf.append(File.separator);

		String tmpFlagPath = buf.toString();
		boolean successFlag = false;

		// The trailing separator is optional for isWithinDirectory, which adds one itself when
		// missing.
		String sharedRoot = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory() + File.separator;
		// docindex and pagenum come from the request options and end up in the path, so the
		// canonical page folder must stay under the shared directory; otherwise a false result is
		// returned before any file or folder is created.
		if (!isWithinDirectory(sharedRoot, tmpFlagPath)) {
			errorMessage = "Fail to create export file. Invalid page path.";
			cat.error(errorMessage);
			JSONObject failmsg = new JSONObject();
			failmsg.put("errcode", new Integer(20705012));
			failmsg.put("errmsg", errorMessage);
			resultText[0] = "false"; resultText[1] = failmsg.toString(); resultText[2] = "";
			return resultText;
		}
		// Start Flag 파일 체크
		File startFlagFile = new File(tmpFlagPath + "viewer_start.mark");

		// Viewer Export 동작 Timeout 설정값 가져오기
		int serverTimeout = ResourceManager.getInstance().getSVGViewerManager().getViewerTimeout();
		// Timeout 설정값 분 + ms 단위로 변환
		if (serverTimeout > 0) {
			// The configured viewer timeout is in minutes: 5 becomes 300000 ms. Zero or less stays
			// non-positive, which disables the limit in the wait loop below.
			serverTimeout *= 60 * 1000;
		}

		long timeNow = System.currentTimeMillis();

		// StarFlag 파일 체크하여 없는 경우는 Loop 탈출
		while (startFlagFile.exists()) {
			// While another request holds viewer_start.mark, poll every 500 ms; past the timeout
			// the mark is deleted and this request goes ahead. Interruptions are ignored, and with
			// no timeout configured the wait has no bound.
			try {
				// Timeout 에 걸렸으면 강제로 파일 삭제후 종료
				if (serverTimeout > 0 && ( System.currentTimeMillis() - timeNow ) > serverTimeout) {
					File fileClear = new File(tmpFlagPath + "viewer_start.mark");
					fileClear.delete();
					break;
				}

				// 500 ms 간격으로 START 파일 대기한다.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

		// Success Flag 파일 체크
		File retFlagFile = new File(tmpFlagPath + "viewer_success.mark");
		// A success mark means an earlier request finished this page, so the export is skipped and
		// the existing tmp.gzip is returned.
		if (retFlagFile.exists()) {
			successFlag = true;
		}

		// 신규 작업이면 Viewer 작업을 진행한다.
		try {

			File file;
			if (!successFlag) {
				// 동시 호출을 회피하기 위한 start mark 생성
				try {
					// The start mark is created before exporting so other requests for this page
					// wait in the loop above; failing to create it is ignored and the export still
					// runs.
					ensureDirectory(tmpFlagPath);
					new FileOutputStream(tmpFlagPath + "viewer_start.mark").close();
				} catch (IOException e1) {
				}

				try {

					// Same first-run and retry checks as getSvgPage, applied to tmp.html in the
					// page folder.
					writeHtmlParams(sessionId, tmpFlagPath, originalPath, optionsMap, tempRepLink);

					boolean retried = false;
					File exportedFile = new File(tmpFlagPath, "tmp.html");
					if(timedOut == true){
						//viewertimeout 되어 exportedfile이 존재할 때 삭제한다.
						if(exportedFile.exists()){
							exportedFile.delete();
						}
					}else if(!exportedFile.exists()){
						String output = processOutput.toString();
						String errorString = "oz app error";
						if(output.indexOf(errorString) >= 0){
							errorMessage =  "[ tmp.html ] is not exported properly :" + output;
							throw new OZCPException(errorMessage);
						}

						cat.debug("Retry direct export.");
						writeHtmlParams(sessionId, tmpFlagPath, originalPath, optionsMap, repLink);
						retried = true;
					}else{
						String output = processOutput.toString();
						String errorString = "oz app error";
						if(output.indexOf(errorString) >= 0){
							errorMessage =  "Making Export files was successful. but the error occurred"
									+" : " + output;
							throw new Html5ManagerException(errorMessage);
						}
					}

					if(timedOut == true){
						cat.debug("Viewer direct export time out. Retry export");
						timedOut = false;
						writeHtmlParams(sessionId, tmpFlagPath, originalPath, optionsMap, tempRepLink);
						retried = true;
					}

					if(retried){
						File exportedFile1 = new File(tmpFlagPath, "tmp.html");
						if(exportedFile1.exists() == false){
							errorMessage = "[tmp.html] is not exported properly";
							String process_out = processOutput.toString();
							if( timedOut && StringUtil.isEmpty(process_out) ){
								errorMessage += " : Viewer direct export time out.";
							}
							throw new OZCPException(errorMessage);
						}
					}
					successFlag = true;
					cat.info("Making Export files was successful.");

				} catch (OZCPException e) {
					errorMessage =  "Fail to create export files. :\n" + e.getMessage();
					throw new Html5ManagerException(errorMessage, e);
				} catch (IOException e) {
					errorMessage =  "Fail to create export file." + e.getMessage();
					throw new Html5ManagerException(errorMessage, e);
				} catch (Exception e) {
					errorMessage =  "Fail to create export file." + e.getMessage();
					throw new Html5ManagerException(errorMessage, e);
				}finally{
					// outputDir is now the page folder set by writeHtmlParams, so this targets
					// that page's param.oz.
					cleanupParamFile(successFlag, this.outputDir + "param.oz");
				}


				// mht --> gzip 파일로 converting 한다.
				File fileOrigin = new File(tmpFlagPath, "tmp.html");
				// The exported HTML is compressed into tmp.gzip beside it; viewer_success.mark is
				// created only after gzipCompress returns.
				inStream = new FileInputStream(fileOrigin);

				file = new File(tmpFlagPath, "tmp.gzip");
				outStream = new FileOutputStream(file);

				oz.util.StreamUtils.gzipCompress(inStream, outStream);
				
				// Export 작업을 정상적으로 마치면 success mark를 생성한다.
				try {
					// Failing to create the success mark is ignored; the page is then exported
					// again on the next request.
					new FileOutputStream(tmpFlagPath + "viewer_success.mark").close();
				} catch (IOException e1) {
				}
			}else {
				// 이미 생성된 gzip 파일을 사용한다.
				file = new File(tmpFlagPath, "tmp.gzip");
			}

			resultText[0] = "true";
			resultText[1] = "";
			resultText[2] = file.getAbsolutePath();
			long end = System.currentTimeMillis();
			return resultText;

		} catch (Exception e) {
			// 리소스 클로즈 필요.
			if(inStream != null){
				try { inStream.close();  } catch (IOException e2) { }
			}
			if(outStream != null){
				try { outStream.close(); } catch (IOException e2) { }
			}

			long end = System.currentTimeMillis();
			errorMessage =  "Fail to create export file." + e.getMessage();
			cat.error(errorMessage, e);

			JSONObject failmsg = new JSONObject();

			failmsg.put("errcode", new Integer(20705012));
			failmsg.put("errmsg", errorMessage);
			resultText[0] = "false"; resultText[1] = failmsg.toString(); resultText[2] = "";

			return resultText;

		}finally{
			if(MonitorHTML5Manager.pointFlags == 4
					|| MonitorHTML5Manager.pointFlags == 5
					|| MonitorHTML5Manager.pointFlags == 6
					|| MonitorHTML5Manager.pointFlags == 7
					){
				if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()){
					OZLogThreadLocal.getScMonitor("swfhtml5_monitor").info(this.buildMonitorLine(sessionKey + ";" + "GetMHTPage", "END",
						getViewerStatus(), getTaskCode()));
				} else {
					monitorLogger.info(this.buildMonitorLine(sessionKey + ";" + "GetMHTPage", "END",
						getViewerStatus(), getTaskCode()));
				}
			}
			// 반환결과 셋팅
			this.phase = "END";
			this.successFlag = successFlag + "";

			// Monitor log 기록을 위한 시간 산출
			long end = System.currentTimeMillis();
			this.elapsedMillis = end - start;

			// Runs on every exit from the export try block, including reuse of a cached page and
			// failures, so requests waiting on the start mark are released; the earlier path-check
			// return happens before this block and does not reach it.
			new File(tmpFlagPath + "viewer_start.mark").delete();

		}

	}

	/**
	 * PDF 페이지를 생성하여 결과 파일 경로를 반환한다.
	 * @param sessionId
	 * @param names
	 * @param optionJson
	 * @throws Html5ManagerException
	 */
	public String[] getPdfPage(String sessionId, String[] names, String optionJson) throws Html5ManagerException {
		// Same steps as getSvgPage for tmp.pdf, with its own errcode in the failure JSON and
		// GetPDFPage as monitor label.
		long start = System.currentTimeMillis();
		boolean successFlag = false;
		String[] resultText = new String[3];

		try {
			try {
				writePdfParams(sessionId, names, optionJson);

				boolean retried = false;
				File exportedFile = new File(names[0], "tmp.pdf");
				if(timedOut == true){
					//viewertimeout 되어 exportedfile이 존재할 때 삭제한다.
					if(exportedFile.exists()){
						exportedFile.delete();
					}
				}else if(!exportedFile.exists()){
					String output = processOutput.toString();
					String errorString = "oz app error";
					if(output.indexOf(errorString) >= 0){
						errorMessage =  "[ tmp.pdf ] is not exported properly :" + output;
						throw new OZCPException(errorMessage);
					}

					cat.debug("Retry direct export.");
					writePdfParams(sessionId, names, optionJson);
					retried = true;
				}else{
					String output = processOutput.toString();
					String errorString = "oz app error";
					if(output.indexOf(errorString) >= 0){
						errorMessage =  "Making Export files was successful. but the error occurred"
								+" : " + output;
						throw new Html5ManagerException(errorMessage);
					}
				}

				if(timedOut == true){
					cat.debug("Viewer direct export time out. Retry export");
					timedOut = false;
					writePdfParams(sessionId, names, optionJson);
					retried = true;
				}

				if(retried){
					File exportedFile1 = new File(names[0], "tmp.pdf");
					if(exportedFile1.exists() == false){
						errorMessage = "[tmp.pdf] is not exported properly";
						String process_out = processOutput.toString();
						if( timedOut && StringUtil.isEmpty(process_out) ){
							errorMessage += " : Viewer direct export time out.";
						}
						throw new OZCPException(errorMessage);
					}
				}
				successFlag = true;
				cat.info("Making Export files was successful.");
			} catch (OZCPException e) {
				errorMessage =  "Fail to create export files. :\n" + e.getMessage();
				throw new Html5ManagerException(errorMessage, e);
			} catch (IOException e) {
				errorMessage =  "Fail to create export file." + e.getMessage();
				throw new Html5ManagerException(errorMessage, e);
			} catch (Exception e) {
				errorMessage =  "Fail to create export file." + e.getMessage();
				throw new Html5ManagerException(errorMessage, e);
			}finally{
				cleanupParamFile(successFlag, this.outputDir + "param.oz");
			}

			// Unlike getSvgPage there is no readability check; the path of tmp.pdf is returned
			// once the export checks pass.
			File file = new File(names[0], "tmp.pdf");
			resultText[0] = "true";
			resultText[1] = "";
			resultText[2] = file.getAbsolutePath();
			long end = System.currentTimeMillis();
			return resultText;
		} catch (Exception e) {
			long end = System.currentTimeMillis();
			errorMessage =  "Fail to create export file." + e.getMessage();
			cat.error(errorMessage, e);
			JSONObject failmsg = new JSONObject();
			failmsg.put("errcode", new Integer(20705013));
			failmsg.put("errmsg", errorMessage);
			resultText[0] = "false"; resultText[1] = failmsg.toString(); resultText[2] = "";
			return resultText;
		}finally{
			if(MonitorHTML5Manager.pointFlags == 4
					|| MonitorHTML5Manager.pointFlags == 5
					|| MonitorHTML5Manager.pointFlags == 6
					|| MonitorHTML5Manager.pointFlags == 7
					){
				if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()){
					OZLogThreadLocal.getScMonitor("swfhtml5_monitor").info(this.buildMonitorLine(sessionKey + ";" + "GetPDFPage", "END",
						getViewerStatus(), getTaskCode()));
				} else {
					monitorLogger.info(this.buildMonitorLine(sessionKey + ";" + "GetPDFPage", "END",
						getViewerStatus(), getTaskCode()));
				}
			}
			// 반환결과 셋팅
			this.successFlag = successFlag + "";

			// Monitor log 기록을 위한 시간 산출
			this.phase = "END";
			long end = System.currentTimeMillis();
			this.elapsedMillis = end - start;

		}

	}


	/**
	 * 서브 프로세스를 수행한다.
	 * @param sessionID
	 * @param paramPath
	 * @return
	 * @throws OZCPException
	 */
	private boolean runViewer(String sessionID, String paramPath) throws OZCPException {
		// Every export goes through the default command; no caller in this class reads the return
		// value, and each judges the outcome from timedOut, processOutput and the files left
		// behind.
		return runViewerProcess(sessionID, paramPath, "default");
	}

	private boolean enabled = true;

	/** 서브 프로세스 생성 메소드 */
	private boolean runViewerProcess(String sessionID, String paramPath, String vercmd) throws OZCPException{
		// One permit of the shared viewer semaphore is held for the whole viewer run and released
		// before returning or rethrowing, so getViewerStatus shows how many more viewers may
		// start. sessionID only sets sessionKey for the monitor lines.
		CompatibleSemaphore applySemaphore = ViewerChecker.viewerSemaphore;
		sessionKey = PathNormalizer.normalize(sessionID);
		applySemaphore.acquire();       // 세마포어 획득
		this.phase = "EXE";
		if(MonitorHTML5Manager.pointFlags == 2
				|| MonitorHTML5Manager.pointFlags == 3
				|| MonitorHTML5Manager.pointFlags == 6
				|| MonitorHTML5Manager.pointFlags == 7
				){
			if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()){
				OZLogThreadLocal.getScMonitor("swfhtml5_monitor").info(this.buildMonitorLine(sessionKey + ";" + this.taskName, "EXE",
					getViewerStatus(), getTaskCode()));
			} else {
				monitorLogger.info(this.buildMonitorLine(sessionKey + ";" + this.taskName, "EXE",
					getViewerStatus(), getTaskCode()));
			}
		}
		// Viewer Type이 applet인 경우 서브 프로세스 대신 스레드로 처리한다.
		if(ResourceManager.getInstance().getSVGViewerManager().getViewerType().equalsIgnoreCase("Applet")){
			// Applet mode runs the viewer inside this JVM on a ReportRunner thread instead of a
			// process. With the report API available, paramContent is passed directly and no param
			// file is written; otherwise the file is written first and its path is passed.
			boolean success = true;
			int configedtimeout = ResourceManager.getInstance().getSVGViewerManager().getViewerTimeout();

			ReportRunner rp = null;
			if (ReportRunner.loadReportApi()) {
				rp = new ReportRunner(server, request, response, cat, processOutput, paramContent, false);
			} else {
				try {
					// A write failure has to release the permit here, since the release further
					// down is never reached on this path.
					writeParamFile(paramPath);
				} catch (OZCPException e) {
					applySemaphore.release();// 세마포어 반납
					throw e;
				}
				rp = new ReportRunner(server, request, response, cat, processOutput, paramPath, true);
			}

			// Server 설정에 Time out이 지정되었으면 작업을 수행한다.
			if (configedtimeout > 0) {
				// ExcuterThread 실행
				rp.start();
				cat.debug("Time out check start...");
				 try {
					// The timeout is set in minutes, so 10 waits at most 600000 ms. A runner still
					// alive after that is interrupted and timedOut is set; without a configured
					// timeout join waits with no limit.
					rp.join(configedtimeout * 60 * 1000);
				} catch (InterruptedException e) {
					cat.error(e.getMessage());
				}
				if (rp.isAlive()) {
					this.timedOut = true;
					cat.debug("process is remove.");
					rp.interrupt();
					cat.debug("Time out check finish...");					
				}else {
					cat.debug("Time out check finish...");					
					this.timedOut = false;					
				}				
			}else {
				rp.start();
				try {
					rp.join();
				} catch (InterruptedException e) {
					cat.error(e.getMessage());
				}
				this.timedOut = false;
				cat.debug("Time out check is false.");
			}
			applySemaphore.release();// 세마포어 반납
			// The Applet result comes from ReportRunner.getDone; the process path below returns
			// the false it starts with.
			success = rp.getDone();
			return success;
		}

		try {
			writeParamFile(paramPath);
		} catch (OZCPException e) {
			applySemaphore.release();// 세마포어 반납
			throw e;
		}

		// 서브 프로세스 생성시 사용될 명령 String
		String cmdstr =  buildViewerCommand(vercmd) + "\"" + paramPath+ "\" /token " + "\"" + "^OZSEP^" + "\"" + "/runToScheduler";
		boolean success = false;

		Process process = null;
		ProcessWatchdog timeoutProcess = null;
		BufferedReader procBuffer = null;
		try {
			// Process 생성
			process = Runtime.getRuntime().exec(splitViewerCommand(cmdstr, paramPath));

			// 타임아웃 감시 스레드 시작.
			timeoutProcess = new ProcessWatchdog(this, process);
			// The watchdog receives this task and the process; after the run its getTimedOut
			// result is copied into timedOut and it is told to stop.
			timeoutProcess.start();

			/** 프로세스 리스트에 추가한다. */
			ViewerChecker.addProcess(process);

			try {
				// Console lines are joined without line breaks into processOutput, which the page
				// methods search for oz app error; reading continues until the viewer closes its
				// output.
				procBuffer = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = null;
				while((line = procBuffer.readLine()) != null) {
					processOutput.append(line);
				}
			}catch(Exception e) {
				cat.error("Error : " + e.getMessage());
			}finally {
				try {procBuffer.close();} catch (Exception e) {};
			}

			process.waitFor();
		} catch (IOException jieo) {
			// A launch failure is the only case reported as OZCPException; other exceptions are
			// printed and the method returns normally.
			jieo.printStackTrace();
			throw new OZCPException("Viewer process launch error : " + jieo.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				// The process is destroyed only when ViewerChecker still had it registered; the
				// permit is released after that.
				if(ViewerChecker.removeProcess(process)){
					process.destroy();
				}
				applySemaphore.release();// 세마포어 반납
				if(timeoutProcess != null){
					this.timedOut = timeoutProcess.getTimedOut();
					timeoutProcess.setStopped(true);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}finally {
				procBuffer = null;
				process = null;
				timeoutProcess = null;
			}

		}

		return success;
	}

	/**
	 * Compares canonical paths, which resolve . and .. segments: base /share and path
	 * /share/a/../../etc give /etc, which is rejected. The separator-terminated prefix keeps
	 * /share2 from matching /share. Any IOException counts as outside.
	 */
	private static boolean isWithinDirectory(String baseDir, String path){
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Turns the command into six exec arguments so the quoted path stays one argument: the text up
	 * to and including the last ozcViewer.exe, the five characters after the following space
	 * (/file), the quoted param path, /token, the quoted separator and /runToScheduler. cmdStr
	 * must contain ozcViewer.exe followed by a space and /file.
	 */
	private String[] splitViewerCommand(String cmdStr, String paramFileName){
		String[] arrayStr = new String[6];
		int exepoint = cmdStr.lastIndexOf("ozcViewer.exe");

		arrayStr[0] = cmdStr.substring(0, exepoint + "ozcViewer.exe".length()); // ozcViewer.exe
		arrayStr[1] = cmdStr.substring(exepoint + "ozcViewer.exe".length() + 1, exepoint + "ozcViewer.exe".length() + 1 + "/file".length()); // ex)/file
		arrayStr[2] = "\"" + paramFileName +  "\""; // param file path.
		arrayStr[3] = "/token";
		arrayStr[4] = "\"^OZSEP^\"";
		arrayStr[5] = "/runToScheduler";

		return arrayStr;
	}

	private String buildViewerCommand(String vercmd){
		StringBuffer cmdstr = new StringBuffer();
		// Only the EXE and Sun1.3 viewer types produce a command; any other type returns an empty
		// string.
		String viewerType = ResourceManager.getInstance().getSVGViewerManager().getViewerType();
		String oz_home = PathProperties.getInstance().getHomeDir() + "/viewer";
		if(viewerType.equalsIgnoreCase("EXE")){
			// "viewer/ozcviewer.exe" 존재하는 경우 우선 적용.
			File fv = new File("viewer/ozcViewer.exe");
			// A viewer/ozcViewer.exe relative to the working directory takes priority; otherwise
			// the viewer folder under the home directory is used, with a trailing / added when
			// missing.
			if( fv.exists()){
				cmdstr.append("viewer/");
			}else{
				if(oz_home != null && oz_home.length() > 0) {
					if(oz_home.toLowerCase().endsWith("ozcViewer.exe")) {
						cmdstr.append(oz_home.substring(0, oz_home.length() - "ozcViewer.exe".length()));
					}else {
						if(!oz_home.endsWith("/")) {
							cmdstr.append(oz_home + "/");
						}else {
							cmdstr.append(oz_home);
						}
					}
				}else{
					cmdstr.append("");
				}
			}


			cmdstr.append("ozcViewer.exe /file ");
		}else if(viewerType.equalsIgnoreCase("Sun1.3")){

			String javaPath_1 = "";
			String javaHome = System.getProperty("java.home");
			// A java.home ending in jre is turned into the sibling bin folder, so C:\java\jre
			// becomes C:\java\bin\; any other value leaves JavaW unqualified.
			if(javaHome != null && javaHome.length() >= 1) {
				if(javaHome.endsWith("jre")) {
					javaPath_1 = javaHome.substring(0, javaHome.length() - 3) + "bin\\";
				}
			}

			File fv = new File("viewer/oz13app.jar");
			if( fv.exists()){
				cmdstr.append(javaPath_1);
				cmdstr.append("JavaW -cp viewer/oz13app.jar oz.application.OZIEApplication");
				cmdstr.append(" /ozpath viewer/");
			}else{
				String jar_name = "oz13app.jar";
				if(oz_home != null && oz_home.length() > 0) {
					if(oz_home.toLowerCase().endsWith("oz13app.jar")) {
						jar_name = oz_home;
					}else {
						if(!oz_home.endsWith("/")) {
							jar_name = oz_home + "/" + jar_name;
						}else {
							jar_name = oz_home + jar_name;
						}
					}
				}

				cmdstr.append(javaPath_1);
				cmdstr.append("JavaW -cp " + jar_name + " oz.application.OZIEApplication");
			}
			// /slp false is appended after either jar choice.
			cmdstr.append(" /slp false");
		}
		return cmdstr.toString();
	}

	/**
	 * Monitor Log를 작성한다.
	 * @param agentkey
	 * @param curphase
	 * @param reuiredViewerCount
	 * @param currentTaskCount
	 * @return
	 */
	private String buildMonitorLine(String agentkey, String curphase, int reuiredViewerCount, int currentTaskCount){
		// Memory figures are whole megabytes because the integer division happens before the float
		// cast: 157286400 bytes used gives 150.0MB. Fields are tab-and-pipe separated: phase,
		// used, total, free viewer permits, waiting tasks, then the agent key.
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		long use = total-free;
		return curphase + "\t | " + (float)(use/1024/1024) + "MB" + "\t | " + (float)(total/1024/1024) + "MB"
				+ "\t | " + reuiredViewerCount
				+ "\t | " + currentTaskCount + "\t | " + agentkey + "\t";
	}

	/**
	 * 파라미터 파일을 제거 한다.
	 * @param success
	 * @param textPath
	 */
	private void cleanupParamFile(boolean success, String textPath) {
		 // In Applet mode with the report API the parameters never reach disk, so a failed run
		 // writes them now and a successful run has nothing to delete. In every other mode the
		 // file is deleted after success and kept after failure.
		 if(ResourceManager.getInstance().getSVGViewerManager().getViewerType().equalsIgnoreCase("Applet") && ReportRunner.loadReportApi()) {
			 if(!success) {
				 try{
					 writeParamFile(textPath);
				 }catch(OZCPException e){}
			 }
    	}else {
			if(success){
				File targetFile = new File(textPath);
				if(targetFile.exists()){
				    if(targetFile.delete()){
						cat.debug("Remove parameter file :"+targetFile.getAbsolutePath());
				    }else{
				    	cat.debug("Fail to remove parameter file :"+targetFile.getAbsolutePath());
				    }
				}
			}
    	}
    }

	/**
	 * SortProperties인 exportProps에 저장된 fetchtype문자열 중 .fetchtype으로 끝나는 문자열 값 중
	 * CONCURRENT이고 clientdmtype값 중 .clientdmtype으로 끝나는 문자열 값 중 normal은 올바르지 않으므로 memory로 바꾼다.
	 * @param exportProps
	 * @return exportProps
	 */
	private SortProperties normalizeFetchType(SortProperties exportProps) {
		// For every key ending in .fetchtype whose value is concurrent in any case, each key
		// ending in .clientdmtype with value normal is set to memory. Example:
		// db.fetchtype=CONCURRENT and db.clientdmtype=normal turn the second into memory.
		// clientdmtype keys of any prefix match, not only the one sharing the fetchtype key's
		// prefix.
		Enumeration exportProps_Keys = exportProps.propertyNames().elements();
		String exportProps_key = null;
		String exportProps_value = null;

		Enumeration viewerProps_Keys = null;
		String viewerProps_key = null;
		String viewerProps_value = null;

		while(exportProps_Keys.hasMoreElements()){
			exportProps_key = (String) exportProps_Keys.nextElement();
			if(exportProps_key.toLowerCase().endsWith(".fetchtype")){
				exportProps_value = exportProps.getProperty(exportProps_key,"batch");

				viewerProps_Keys = exportProps.propertyNames().elements();
				while(viewerProps_Keys.hasMoreElements()){
					viewerProps_key = (String)viewerProps_Keys.nextElement();
					if(viewerProps_key.toLowerCase().endsWith(".clientdmtype")){
						viewerProps_value = exportProps.getProperty(viewerProps_key,"memory");
						if(exportProps_value.equalsIgnoreCase("concurrent") && viewerProps_value.equalsIgnoreCase("normal")){
							exportProps.setProperty(viewerProps_key, "memory");

							cat.debug("FETCH_MODE='CONCURRENT' AND CLIENTDMTYPE='NORMAL' does not supported.");
							cat.debug("CLIENTDMTYPE value is converted 'MEMORY'.");
						}
					}
				}
			}
		}

		return exportProps;
	}

	/** 모니터링 정보 분석을 위한 정보 모음. */
	private long elapsedMillis = 0L;
	private Vector pendingItems = null;
	/**
	 * Holds "true" or "false" once a flow's finally block has run; empty until then.
	 */
	private String successFlag = "";
	/**
	 * Last failure text built by the flows; it is overwritten at each failure step and not cleared
	 * between calls.
	 */
	private String errorMessage = "";
	/**
	 * Parameter block from the last write*Params call; runViewerProcess and cleanupParamFile read
	 * it, so it must be set before runViewer is called.
	 */
	private String paramContent = "";


	private String tag;
	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setProcessorId(String proId) {
		this.processorId = proId;
	}

	public void setLogLevel(String logLevel) {
		// A null level keeps the current one. forcedebug raises the static debugLogger to
		// FORCEDEBUG priority, which every task sharing it sees, and makes it this task's logger;
		// any other value selects appLogger.
		if(logLevel != null) {
			this.logLevel = logLevel;
		}
		if(this.logLevel.equals("forcedebug")) {
			debugLogger.setPriority("FORCEDEBUG");
			this.cat = debugLogger;
		}else {
			this.cat = appLogger;
		}
	}

	public void setAccessId(String accessId) {
		// A null id keeps the current value, which starts empty.
		if(accessId != null) {
			this.accessId = accessId;
		}
	}

	/** monitor log 출력 단계 */
	private String phase = "";

	/**
	 * 현재 사용 가능한 뷰어 수.
	 */
	public int getViewerStatus(){
		// Free permits of the shared viewer semaphore, i.e. how many more viewer runs could start
		// without waiting.
		return ViewerChecker.viewerSemaphore.availablePermits();

	}

	/**
	 * 현재 전체 요청 대기 Task.
	 */
	public int getTaskCode(){
		// Handler count plus the number of threads waiting on the viewer semaphore.
		return (ViewerChecker.getInstance().getHandler().getCount() + ViewerChecker.viewerSemaphore.getQueueLength());
	}

	public void setViewerProps(SortProperties viewerProps) {
		// Replaces the properties the scheduler flows read and extend; the object is modified in
		// place during those flows.
		this.viewerProps = viewerProps;
	}
	
}
