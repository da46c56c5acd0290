package oz.api;
import common.io.vfs.VirtualFileOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JFrame;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import oz.cframework.cp.client.OZFrameDMAPI;
import oz.cframework.cp.client.OZFrameworkDACAPI;
import oz.cframework.records.Record;
import oz.cframework.records.RecordGroup;
import oz.datamodule.ParamList;
import oz.datamodule.TypedValue;
import oz.cell.DataItem;
import oz.cell.DataTable;
import oz.cell.Protocol;
import oz.datamodule.cell.Section;
import oz.cell.ValueBuffers;
import oz.license.LicenseVerifier;
import oz.main.OZReportApplet;
import oz.main.ReportEngine;
import oz.viewer.error.ErrorReporter;
import oz.viewer.resource.ResourceLoader;
import oz.viewer.util.ConsoleUtil;
import report.exception.RenderException;

/** Reporting API used to host the report engine in an external application. */
public class OZReportAPI {

    /**
     * Pseudo-servlet name written into every "connection.servlet" and
     * "repository_agent.ozserver.servlet" key by runToServer, so the engine fetches through the
     * in-process server and not over HTTP.
     */
    public static final String OZSERVERURL = "ozserver"; //$NON-NLS-1$

    /**
     * Scans for Image I/O reader/writer plugins; failures are ignored.
     */
    static {
        // Runs once when the class loads so Image I/O plugins on the classpath are registered
        // before any export. Any failure is swallowed so class loading never fails because of it.
        try { ImageIO.scanForPlugins(); } catch (Throwable t) {; }
    }

    /**
     * Whether the license has already been verified by applyLicenseCheck.
     *
     * @see #applyLicenseCheck(String)
     */
    public static boolean _gIsCheckedLicense = false;

    /**
     * Language resource, loaded once by initInstance.
     */
    private static String s_lang = ""; //$NON-NLS-1$

    /**
     * Per-thread server object and its two arguments. Every method that sets them removes them in
     * its finally block, so a pooled thread never carries them into its next call.
     */
    public static final ThreadLocal API_SERVER = new ThreadLocal<>();
    public static final ThreadLocal API_SERVER_ARG1 = new ThreadLocal<>();
    public static final ThreadLocal API_SERVER_ARG2 = new ThreadLocal<>();
    /**
     * Per-thread error text. runToAPIByMemory copies it into "errorMsg", and runToServer turns it
     * into a RenderException.
     */
    public static final ThreadLocal API_ERROR_MSG = new ThreadLocal<>();

    /**
     * Whether the current thread runs in any API mode.
     */
    public static boolean isAPI() {
        // Scheduler mode sets debugEnabled and devMode, and server mode sets debugEnabled and
        // traceEnabled, so either mode makes this true.
        SessionState state = SessionState.current();
        return state.debugEnabled || state.traceEnabled || state.devMode;
    }
    /**
     * True only after setScheduler, because setServer clears devMode.
     */
    public static boolean isSchedulerAPI() {
        SessionState state = SessionState.current();
        return state.debugEnabled && state.devMode;
    }
    /**
     * True only after setServer, because setScheduler clears traceEnabled.
     */
    public static boolean isServerAPI() {
        SessionState state = SessionState.current();
        return state.debugEnabled && state.traceEnabled;
    }
    /**
     * setServer turns this on. The ByMemory methods also turn it on after calling setScheduler,
     * which had just cleared it.
     */
    public static boolean isMemFileAPI() {
        return SessionState.current().strictMode;
    }
    public static boolean isServerExportAllowSpiltPage() {
        return SessionState.current().allowSplitPage;
    }
    public static boolean isOtherAPICall() {
        return SessionState.current().loggingEnabled;
    }

    /**
     * 관리자 API로 설정한다.
     */
    private static void setScheduler(boolean p_isOtherAPICall) {
        // Overwrites all five mode flags on the current thread, so whatever mode was set before is
        // fully replaced. Callers that need strictMode must set it after this call.
        SessionState state = SessionState.current();
        state.debugEnabled = true;
        state.devMode = true;
        state.traceEnabled = false;
        state.loggingEnabled = p_isOtherAPICall;
        state.strictMode = false;
    }
    /**
     * 서버 API로 설정한다.
     */
    private static void setServer(boolean p_isOtherAPICall) {
        // Server mode differs from scheduler mode in devMode, traceEnabled and strictMode.
        // loggingEnabled is taken from the argument in both.
        SessionState state = SessionState.current();
        state.debugEnabled = true;
        state.devMode = false;
        state.traceEnabled = true;
        state.loggingEnabled = p_isOtherAPICall;
        state.strictMode = true;

    }

    /**
     * 라이선스를 확인하여 제품사용여부를 결정한다. (관리자,서버 공통)
     *
     * @param p_licensePath
     *            <BR>
     *            라이선스 파일의 경로를 입력한다.
     */
    public static synchronized void applyLicenseCheck(String p_licensePath) {
        // Every failure, including a null path (NullPointerException from replace) or a verifier
        // error, leaves the check flag false and is rethrown through rethrow$, so the next call
        // verifies again.
        try {
        // Checked inside the synchronized method, so two threads cannot both run the verifier, and
        // a passed check is never repeated.
        if (_gIsCheckedLicense)
            return;
            
            // Backslashes become forward slashes so Windows-style paths reach the verifier in one
            // form.
            String licensePath = p_licensePath.replace("\\", "/");//$NON-NLS-1$ //$NON-NLS-2$
    
            if (!OZ.isNullOrEmptyText(licensePath)) {
                String licenseErrorMsg = (new LicenseVerifier(licensePath)).verify();
                if (!OZ.isNullOrEmpty(licenseErrorMsg)) {
                    throw new Exception(licenseErrorMsg);
                } else {
                    // Set only when verify() returns a null or empty message.
                    _gIsCheckedLicense = true;                
                }
            }else
                throw new Exception("license path is empty."); //$NON-NLS-1$        
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    public static void externalErrorCallback(String message) {
        // Passes the message on with fixed codes, so every external error is reported under the
        // same pair.
        ErrorReporter.reportCodeDetail(1020360000, 1020360001, message);
    }

    /**
     * <b>인스턴스를 초기화 한다.</b>
     *
     * 파일에서 Query String을 읽어 실제 리포트 처리를 수행한다.
     *
     * @param p_queryStringPath
     *            Query String이 담긴 파일의 경로를 입력한다.
     * @param p_parameterDelimiter
     *            Query String의 파라미터를 구분짓는 구분자(비어있으면 "^OZSEP^"로 사용)
     */
    public void initInstance(String p_queryStringPath, String p_parameterDelimiter, String p_separator) {
        InputStream p_queryStringStream = null;
        String p_queryString = "";
        byte p_byte[] = new byte[1024];
        int nLen = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // If the file cannot be read, the error goes to OZ.SEND_ERROR and the engine still
            // runs with an empty query string.
            p_queryStringStream = new FileInputStream(p_queryStringPath);
            while ((nLen = p_queryStringStream.read(p_byte)) > 0) {
                baos.write(p_byte, 0, nLen);
            }

            byte[] queryBytes = baos.toByteArray();
            // UTF-8 BOM 은 제외하고 읽는다.
            if(baos.size() > 3 && (queryBytes[0] == (byte)0xEF && queryBytes[1] == (byte)0xBB && queryBytes[2] == (byte)0xBF)) {
                p_queryString = new String(queryBytes,3, baos.size() - 3, "UTF-8");
            }
            else {
                // Without a mark, the bytes are decoded with the platform default charset, so
                // non-ASCII content depends on the JVM's file.encoding.
                p_queryString = new String(baos.toByteArray());
            }

        } catch (Exception e) {
            OZ.SEND_ERROR(e.getMessage(), e);
        } finally {
            try {
                if (p_queryStringStream != null)
                    p_queryStringStream.close();
                baos.close();
            } catch (Exception ignore) {
                ;
            }
        }
        // Passes a null frame, so the file-based path always runs without a window.
        initInstance(p_queryString, p_parameterDelimiter, null, p_separator);
    }

    /**
     * 부모창의 JApplet 인스턴스를 사용하여 뷰어를 생성하는 메소드.
     *
     * @param p_repositoryList
     *            레포지토리 정보를 담는 Hashtable
     * @return OZReportViewer
     */
    public static OZReportViewer getOZReport(JApplet p_applet, Hashtable p_repositoryList) {
        // Wraps the given host applet. The two trailing nulls are passed the same way in both
        // getOZReport overloads.
        OZReportApplet applet = new OZReportApplet(p_applet, p_repositoryList, null, null);
        OZReportViewer viewer = new OZReportViewer(applet);
        return viewer;
    }

    /**
     * 부모창의 JApplet 인스턴스가 없을때 쓰이는 메소드.
     *
     * @param p_repositoryList
     *            레포지토리 정보를 담는 Hashtable
     * @return OZReportViewer
     */
    public static OZReportViewer getOZReport(Hashtable p_repositoryList) {
        // Same as the overload above, but with no host applet.
        OZReportApplet applet = new OZReportApplet(null, p_repositoryList, null, null);
        OZReportViewer viewer = new OZReportViewer(applet);
        return viewer;
    }

    /**
     * 현재 스레드의 인터럽트 상태를 확인하고, 인터럽트 되었다면 예외를 발생시킨다.
     * API 실행 중 처리가 중단되었을 때 호출하여 작업을 중지한다.
     *
     * @throws InterruptedException
     *             스레드가 인터럽트된 경우
     */
    
    private void checkInterructed() throws InterruptedException {
        // Reads the interrupt flag without clearing it, so callers further up still see that the
        // thread was interrupted.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Exporting Canceled"); //$NON-NLS-1$
        }
    }
    
    /**
     * 현재 스레드의 결과 버퍼 내용을 반환한다.
     *
     * @return 작업 결과 정보
     */
    
    private String getAPIResult() throws InterruptedException{
        // Checked before the buffer is read, so a cancelled run throws InterruptedException and
        // does not return partial output.
        checkInterructed();
        // The buffer belongs to the current thread, so only output from this thread's run is
        // returned. If nothing was written, the result is "".
        StringBuffer result = (StringBuffer)ConsoleUtil.outputBuffer.get();
        if (result==null) {
            return "";
        } else {
            return result.toString();
        }
    }

    public void initInstance(String queryString, String parameterDelimiter, JFrame frame, String p_separator) {
       
        // A null or blank delimiter falls back to "^OZSEP^", the same separator that runToServer
        // uses when it builds its query string.
        if (OZ.isNullOrEmptyText(parameterDelimiter))
            parameterDelimiter = "^OZSEP^"; //$NON-NLS-1$
        
        Object locale = null;
        try {
            // The language resource is loaded once for the whole JVM and shared by every instance.
            // If loading throws, s_lang stays empty and the next call tries again.
            if(OZ.isNullOrEmpty(s_lang)) {
               s_lang= ResourceLoader.loadLanguage("");//리소스 초기화 //$NON-NLS-1$
            }
        }
        catch (Throwable t) {
        }

        // Always builds the engine with no applet. The frame argument decides whether a window is
        // used.
        ReportEngine reportEngine = ReportEngine.create((JApplet)null, s_lang, true, queryString, frame, false, parameterDelimiter, p_separator);        

        // Registered under a null applet key before it runs, so the engine can be looked up while
        // it executes.
        ReportEngine.register((JApplet)null, reportEngine);  
        
        
        // run() is called directly, so the report is produced on the calling thread. The
        // per-thread state set by the run methods is therefore visible to the engine.
        ReportEngine.createRunner(reportEngine, true, null).run();
        
    }

    /**
     * 관리자로 실행하는 메소드
     *
     * @param p_repositoryName
     *            Query String이 담긴 파일의 경로를 지정한다.
     * @param p_reportData
     *            파라미터 구분자를 지정한다.
     * @param p_sessionID
     *            로그 카테고리를 지정한다.
     */
    public String runToScheduler(String p_repositoryName, String p_reportData, Object p_sessionID, String p_parameterList) throws InterruptedException {//start
        return runToScheduler(p_repositoryName,p_reportData,p_sessionID,p_parameterList,null);
    }
    public String runToScheduler(String p_repositoryName, String p_reportData, Object p_sessionID, String p_parameterList, Object p_outputStream) throws InterruptedException {//start

        // Starts from fresh per-thread state so flags left by an earlier call on a pooled thread
        // cannot leak in. The finally block clears it again.
        SessionState.reset();
        try {
            // A non-null stream is stored as the external callback for this thread. If it is null,
            // the flags keep their reset values.
            if (p_outputStream != null) { // 외부 콜백사용
                SessionState.current().useExternalCallback = true;
                SessionState.current().externalCallback = p_outputStream;
            }

            setScheduler(false);

            // Only the file-path variants normalize backslashes. The WithParam variant passes its
            // string through as is.
            String p_repositoryName1 = p_repositoryName.replace("\\", "/");//$NON-NLS-1$ //$NON-NLS-2$

            OZLogger.setCategory(p_sessionID); // 카테고리 설정
            // Calls the three-argument initInstance, which treats the first argument as a file
            // path to read.
            initInstance(p_repositoryName1, p_reportData, p_parameterList);

            return getAPIResult();

        } finally {
            // Runs on both the normal path and the exception path, so the calling thread is never
            // left in scheduler mode.
            SessionState.clearThreadState();
        }

    }

    /**
     * 관리자로 실행하되, 파일 경로 대신 Query String을 직접 받는 메소드.
     *
     * @param p_repositoryName
     *            Query String을 지정한다.
     * @param p_reportData
     *            파라미터 구분자를 지정한다.
     * @param p_sessionID
     *            로그 카테고리를 지정한다.
     */
    public String runToSchedulerWithParam(String p_repositoryName, String p_reportData, Object p_sessionID, String p_parameterList) throws InterruptedException {//start
        return runToSchedulerWithParam(p_repositoryName,p_reportData,p_sessionID,p_parameterList,null);
    }
    public String runToSchedulerWithParam(String p_repositoryName, String p_reportData, Object p_sessionID, String p_parameterList, Object p_outputStream) throws InterruptedException {//start

        SessionState.reset();
        try {
            if (p_outputStream != null) { // 외부 콜백사용
                SessionState.current().useExternalCallback = true;
                SessionState.current().externalCallback = p_outputStream;
            }

            setScheduler(false);
            // Treated as the query string itself, so it is passed to the four-argument
            // initInstance with no path handling.
            String p_repositoryName1 = p_repositoryName;

            OZLogger.setCategory(p_sessionID); // 카테고리 설정
            initInstance(p_repositoryName1, p_reportData, null, p_parameterList);

            return getAPIResult();
        } finally {
            SessionState.clearThreadState();
        }

    }

    /**
     * 관리자로 실행하면서 서버 객체와 인자를 현재 스레드에 설정하는 메소드.
     *
     * @param p_repositoryName
     *            Query String을 지정한다.
     * @param p_reportData
     *            파라미터 구분자를 지정한다.
     * @param p_callback
     *            로그 카테고리를 지정한다.
     */
    public String runToServerWithManager(String p_repositoryName, String p_reportData, Object p_callback, String p_parameterList, Object p_outputStream, Object p_isFrame, Object p_prefix, Object p_suffix)throws InterruptedException {//start
        SessionState.reset();
        try {
            if (p_outputStream != null) { // 외부 콜백사용
                SessionState.current().useExternalCallback = true;
                SessionState.current().externalCallback = p_outputStream;
            }

            setScheduler(false);

            // The three server values are set on this thread only for this run and removed in the
            // finally block below.
            API_SERVER.set(p_isFrame);
            API_SERVER_ARG1.set(p_prefix);
            API_SERVER_ARG2.set(p_suffix);

            OZLogger.setCategory(p_callback); // 카테고리 설정
            initInstance(p_repositoryName, p_reportData, null, p_parameterList);

            return getAPIResult();

        } finally {
            SessionState.clearThreadState();
            API_SERVER.remove();
            API_SERVER_ARG1.remove();
            API_SERVER_ARG2.remove();
        }
    }

    public String runToAPI(String p_repositoryName, String p_reportData, Object p_PMDFlagIn) throws InterruptedException {//start
        SessionState.reset();
        try {
            // The only scheduler entry point that passes true, which sets loggingEnabled.
            setScheduler(true);

            OZLogger.setCategory(p_PMDFlagIn); // 카테고리 설정
            // An empty separator is passed, and the engine receives the query string directly.
            initInstance(p_repositoryName, p_reportData, null, "");
            return getAPIResult();
        } finally {
            SessionState.clearThreadState();
        }
    }

    /**
     * 관리자로 메모리에 출력하는 메소드.
     *
     * @param p_repositoryName
     *            Query String을 지정한다.
     * @param p_reportData
     *            파라미터 구분자를 지정한다.
     * @param p_sessionID
     *            로그 카테고리를 지정한다.
     * @return <B>메모리 저장소 Hashtable을 반환한다.</B> 에러가 있으면 "errorMsg" 키에 담는다.
     */
    public Hashtable runToAPIByMemory(String p_repositoryName, String p_reportData, Object p_sessionID)
            throws InterruptedException {

        SessionState.reset();
        try {
            setScheduler(true);
            // Must come after setScheduler, because setScheduler sets strictMode to false.
            SessionState.current().strictMode = true;

            OZLogger.setCategory(p_sessionID); // 카테고리 설정
            Hashtable returnTable = new Hashtable();
            // Installs the per-thread in-memory store, so exported files go into returnTable and
            // not onto disk.
            VirtualFileOutputStream.memStore.set(returnTable); // 메모리 저장소 생성

            initInstance(p_repositoryName, p_reportData, null, "");

            // A cancelled run throws here instead of returning a partly filled table.
            checkInterructed();
            
            /* 에러 메시지 추출 S */
            StringBuffer s = (StringBuffer)API_ERROR_MSG.get();
            // "errorMsg" is present only when an error was recorded. Callers must treat a missing
            // key as success.
            if (s != null) {
                returnTable.put("errorMsg", s.toString());
            }
            /* 에러 메시지 추출 E */
            return returnTable;

        } finally {
            SessionState.clearThreadState();
        }

    }

    ////////////////////////////////////////////////////

    private void setsetver_config(Hashtable p_repositoryList) {

        // Each flag is first reset to its default and then overridden only by a matching entry, so
        // missing keys never keep a value from an earlier run.
        SessionState.current().connected = false;

        String client_browser = (String) p_repositoryList.get("client_browser"); //$NON-NLS-1$
        if (client_browser != null) {
            // Any client_browser value that contains "MSIE" sets connected.
            if (client_browser.indexOf("MSIE") != -1) { //$NON-NLS-1$
                SessionState.current().connected = true;
            }
        }

        SessionState.current().loaded = true;
        String is_ie_old_version = (String) p_repositoryList.get("ie_old_version"); //$NON-NLS-1$
        if (is_ie_old_version != null) {
            // Only the text "true" (any case) clears loaded. Any other value, or no value, leaves
            // it true.
            if (is_ie_old_version.equalsIgnoreCase("true")) { //$NON-NLS-1$
                SessionState.current().loaded = false;
            }
        }

        SessionState.current().url = ""; //$NON-NLS-1$
        String url = (String) p_repositoryList.get("ie_image_url"); //$NON-NLS-1$
        if (url != null) {
            SessionState.current().url = url;
        }

        String useSplitPage = (String) p_repositoryList.get("allow_split_page"); //$NON-NLS-1$
        // allowSplitPage is only ever set to true here. Otherwise it keeps the value it had after
        // reset.
        if ("true".equalsIgnoreCase(useSplitPage)) { //$NON-NLS-1$
            SessionState.current().allowSplitPage = true;
        }

    }

    public Hashtable runToServer(Object p_fispC, Object p_arg1, Object p_arg2, Hashtable p_repositoryList,
            Object p_ozPDMIF) {
        return runToServer(p_fispC,p_arg1,p_arg2,p_repositoryList,p_ozPDMIF,null);
    }
    /**
     * 서버 API용
     *
     * @param p_fispC
     *            : 현재 스레드에 설정할 서버 객체
     * @param p_arg1
     *            : 서버 객체의 첫번째 인자
     * @param p_arg2
     *            : 서버 객체의 두번째 인자
     * @param p_repositoryList
     *            : 레포지토리 정보를 담는 Hashtable
     * @param p_ozPDMIF
     *            : 로그 카테고리
     * @return 메모리 저장소 Hashtable
     */
    public Hashtable runToServer(Object p_fispC, Object p_arg1, Object p_arg2, Hashtable p_repositoryList, Object p_ozPDMIF, Object p_outputStream) {

        SessionState.reset();
        try {
            if (p_outputStream != null) { // 외부 콜백사용
                SessionState.current().useExternalCallback = true;
                SessionState.current().externalCallback = p_outputStream;
            }

            setServer(false);

            int totalChildCount = 0;
            try {
                 // A missing or non-numeric "viewer.childcount" becomes 0, so only the top-level
                 // keys are rewritten.
                 totalChildCount = Integer.parseInt(String.valueOf(p_repositoryList.get("viewer.childcount")));
            } catch(Exception e) {
                totalChildCount = 0;
            }
            String id = ""; //$NON-NLS-1$
            // Index -1 stands for the top-level report with no prefix. For example, a child count
            // of 2 rewrites keys with the prefixes "", "child1." and "child2.".
            for (int nReportIndex = -1; nReportIndex < totalChildCount; ++nReportIndex) {
                if (nReportIndex != -1) {
                    id = "child" + (nReportIndex + 1) + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                } else {
                    id = ""; //$NON-NLS-1$
                }
                // Connection and mode keys supplied by the caller are removed and then replaced,
                // so server export always uses the in-process server in silent mode, whatever the
                // caller passed.
                p_repositoryList.remove(id + "repository_agent.ozserver.server"); //$NON-NLS-1$
                p_repositoryList.remove(id + "repository_agent.ozserver.port"); //$NON-NLS-1$
                
                p_repositoryList.remove(id + "connection.port"); //$NON-NLS-1$
                p_repositoryList.remove(id + "connection.server"); //$NON-NLS-1$

                p_repositoryList.remove(id + "viewer.mode"); //$NON-NLS-1$
                p_repositoryList.remove(id + "applet.mode"); //$NON-NLS-1$
                p_repositoryList.remove(id + "viewer.totalparam"); //$NON-NLS-1$
                p_repositoryList.remove(id + "viewer.totalparamseparator"); //$NON-NLS-1$
                p_repositoryList.remove(id + "applet.isframe"); //$NON-NLS-1$
                p_repositoryList.remove(id + "print.useprintstop"); //$NON-NLS-1$
                p_repositoryList.remove(id + "viewer.previewstop"); //$NON-NLS-1$

                p_repositoryList.put(id + "connection.servlet", OZSERVERURL); //$NON-NLS-1$
                p_repositoryList.put(id + "repository_agent.ozserver.servlet", OZSERVERURL); //$NON-NLS-1$
                p_repositoryList.put(id + "repository_agent.type", "FROM_OZSERVER"); //$NON-NLS-1$ //$NON-NLS-2$

                p_repositoryList.put(id + "viewer.mode", "export"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "export.mode", "silent"); //$NON-NLS-1$ //$NON-NLS-2$

                p_repositoryList.put(id + "viewer.isframe", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "viewer.useprogressbar", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "viewer.showerrormessage", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "export.useprogressbar", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "mail.showbodyeditor", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "viewer.allowmultiframe", "false"); //$NON-NLS-1$ //$NON-NLS-2$

                p_repositoryList.put(id + "export.confirmsave", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Reads the browser and split-page keys from the same table, after the rewrite loop.
            setsetver_config(p_repositoryList);

            OZLogger.setCategory(p_ozPDMIF); // 카테고리 설정

            Hashtable returnTable = new Hashtable();
            VirtualFileOutputStream.memStore.set(returnTable);

            // Set just before the engine runs and removed in the finally block below.
            API_SERVER.set(p_fispC);
            API_SERVER_ARG1.set(p_arg1);
            API_SERVER_ARG2.set(p_arg2);

            /* StringBuffer 사용해서 변환 */
            StringBuffer sb = new StringBuffer();
            // Turns the table into key=value pairs, each ending in "^OZSEP^". The separator must
            // match the delimiter passed to initInstance on the line below. Hashtable enumeration
            // order is unspecified, so the order of the pairs varies.
            for (Enumeration e = p_repositoryList.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                sb.append(key);
                sb.append("=");
                // The cast requires every value to be a String. Any other value type throws
                // ClassCastException before the engine runs.
                sb.append((String)p_repositoryList.get(key));
                sb.append("^OZSEP^");
            }

            initInstance(sb.toString(), "^OZSEP^", null, "");

            // Unlike the ByMemory methods, a recorded error here is thrown as RenderException, and
            // no table is returned.
            StringBuffer errorMsg = (StringBuffer)API_ERROR_MSG.get();
            if (errorMsg!=null) {
                throw new RenderException(errorMsg.toString());
            }

            return returnTable;
        } finally {
            SessionState.clearThreadState();
            API_SERVER.remove();
            API_SERVER_ARG1.remove();
            API_SERVER_ARG2.remove();
        }
        
    }

    public Hashtable runToSchedulerByMemory(String p_repositoryName, String p_reportData, Object p_sessionID,
            String p_queryString) throws InterruptedException {
        return runToSchedulerByMemory(p_repositoryName, p_reportData, p_sessionID,p_queryString,null);
    }
    /**
     * 관리자에서 메모리에 리포트를 직접 출력하는 메소드.
     *
     * @param p_repositoryName
     *            Query String이 담긴 파일의 경로를 지정한다.
     * @param p_reportData
     *            파라미터 구분자를 지정한다.
     * @param p_sessionID
     *            로그 카테고리를 지정한다.
     */
    public Hashtable runToSchedulerByMemory(String p_repositoryName, String p_reportData, Object p_sessionID,
            String p_queryString, Object p_callback) throws InterruptedException {//start

        SessionState.reset();
        try {
            if (p_callback != null) { // 외부 콜백사용
                SessionState.current().useExternalCallback = true;
                SessionState.current().externalCallback = p_callback;
            }

            setScheduler(false);
            // Set after setScheduler(false), which had just cleared it.
            SessionState.current().strictMode = true;

            String p_repositoryName1 = p_repositoryName.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$

            OZLogger.setCategory(p_sessionID); // 카테고리 설정

            Hashtable output = new Hashtable();

            VirtualFileOutputStream.memStore.set(output); // 메모리 저장소 생성

            // Three-argument form: the normalized name is read as a file containing the query
            // string.
            initInstance(p_repositoryName1, p_reportData, p_queryString);

            checkInterructed();

            /* 에러 메시지 추출 S */

            StringBuffer s = (StringBuffer)ConsoleUtil.outputBuffer.get(); // 현재 스레드의 버퍼
            // "errorMsg" is always present in this table. It holds the whole console output of the
            // thread, or "" when there is none.
            if (s==null) {
                output.put("errorMsg", "");
            } else {
                output.put("errorMsg", s.toString());
            }

            return output;
            /* 에러 메시지 추출 E */
        } finally {
            SessionState.clearThreadState();
        }
    }

    public Hashtable previewRunToServer(Hashtable p_repositoryList, Object p_callback) {
        return _previewRunToServer(p_repositoryList,p_callback,null);
    }
    /**
     * 서버 API 용<br>
     * 부분별 미리보기를 위해 만들어진 메소드.
     *
     * @param p_repositoryList
     *            : 레포지토리 정보를 담는 Hashtable
     * @param p_callback
     *            : 로그 카테고리
     * @param p_repository
     *            : 현재 스레드에 설정할 레포지토리 Hashtable
     * @return 메모리 저장소 Hashtable
     */
    public Hashtable previewRunToServerWithRepository(Hashtable p_repositoryList, Object p_callback, Hashtable p_repository) {
        return _previewRunToServer(p_repositoryList,p_callback,p_repository);
    }
    
    private Hashtable _previewRunToServer(Hashtable p_repositoryList, Object p_callback, Hashtable p_repository) {

        SessionState.reset();
        try {
            // Preview passes true, so loggingEnabled is set, whereas runToServer passes false.
            setServer(true);
            
            // Stored for this thread only. reset() at the start of each call keeps it from
            // reaching a later run.
            SessionState.current().previewRepository = p_repository;

            int totalChildCount = 0;
            try {
                totalChildCount = Integer.parseInt(String.valueOf(p_repositoryList.get("viewer.childcount")));
            } catch(Exception e) {
                totalChildCount = 0;
            }
            String id = ""; //$NON-NLS-1$
            for (int nReportIndex = -1; nReportIndex < totalChildCount; ++nReportIndex) {
                if (nReportIndex != -1) {
                    id = "child" + (nReportIndex + 1) + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                } else {
                    id = ""; //$NON-NLS-1$
                }
                // Unlike runToServer, the connection keys are kept, so preview connects wherever
                // the caller's table points. This loop also adds "print.useprogressbar".
                p_repositoryList.remove(id + "viewer.mode"); //$NON-NLS-1$
                p_repositoryList.remove(id + "applet.mode"); //$NON-NLS-1$
                p_repositoryList.remove(id + "viewer.totalparam"); //$NON-NLS-1$
                p_repositoryList.remove(id + "viewer.totalparamseparator"); //$NON-NLS-1$
                p_repositoryList.remove(id + "applet.isframe"); //$NON-NLS-1$
                p_repositoryList.remove(id + "print.useprintstop"); //$NON-NLS-1$
                p_repositoryList.remove(id + "viewer.previewstop"); //$NON-NLS-1$

                p_repositoryList.put(id + "viewer.mode", "export"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "export.mode", "silent"); //$NON-NLS-1$ //$NON-NLS-2$

                p_repositoryList.put(id + "viewer.isframe", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "viewer.useprogressbar", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "viewer.showerrormessage", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "export.useprogressbar", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "print.useprogressbar", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "mail.showbodyeditor", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                p_repositoryList.put(id + "viewer.allowmultiframe", "false"); //$NON-NLS-1$ //$NON-NLS-2$

                p_repositoryList.put(id + "export.confirmsave", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            setsetver_config(p_repositoryList);

            OZLogger.setCategory(p_callback); // 카테고리 설정

            Hashtable returnTable = new Hashtable();
            VirtualFileOutputStream.memStore.set(returnTable);

            /* StringBuffer 사용해서 변환 */
            StringBuffer sb = new StringBuffer();
            for (Enumeration e = p_repositoryList.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                sb.append(key);
                sb.append("=");
                sb.append((String)p_repositoryList.get(key));
                sb.append("^OZSEP^");
            }

            // Errors are not checked here. The caller gets the table even when the engine recorded
            // an error.
            initInstance(sb.toString(), "^OZSEP^", null, "");

            return returnTable;
        } finally {
            SessionState.clearThreadState();
        }

    }

    /**
     * 메세지 드라이브 방식에 사용되는 함수로서 하나의 데이터를 반환한다.
     *
     * @param p_serverName
     *            Data Manager의 주소
     * @param p_serverPort
     *            Data Manager의 포트번호 (0 이하이면 포트 없이 연결한다)
     * @param p_queryName
     *            Report 문서의 이름
     * @param p_moduleName
     *            Data Module의 이름
     * @param p_params
     *            파라미터 이름과 값을 번갈아 담은 배열 리턴값 주의 : 반환하는 값이 null 일 수 있음
     * @return new String[] { DATA }
     */
    public static String[] call_data(String p_serverName, int p_serverPort, String p_queryName, String p_moduleName,
            String[] p_params) {
        String[] return_value = null;
        SessionState.reset();
        try {
            setServer(true);

            ParamList paramList = new ParamList();
            
            // p_params holds name/value pairs. The i++ inside the body advances past the name, so
            // each pass uses two elements. With an odd length, the last read throws, the catch
            // block logs it, and null is returned.
            for (int i = 0; i < p_params.length; ++i) {
                String paramName = p_params[i++];
                String paramType = p_params[i];
                paramList.addEntry(paramName, paramType);

            }

            OZFrameDMAPI dmapi = new OZFrameDMAPI();

            // A port of 0 or less selects the overload that takes no port.
            if(p_serverPort > 0)
                dmapi.setConnectionInfo(p_serverName, p_serverPort, "guest", "guest",false);//$NON-NLS-1$ //$NON-NLS-2$
            else               
                dmapi.setConnectionInfo(p_serverName,"guest", "guest",false);//$NON-NLS-1$ //$NON-NLS-2$
            
            // 서버에 로그인 한다.
            dmapi.loginToServer();

            // 데이터를 가져온다.
            Protocol protocol = dmapi.getDataModule(0, 
                                                    p_moduleName, 
                                                    p_queryName, 
                                                    paramList, 
                                                    false, 
                                                    true, 
                                                    1, 
                                                    17, 
                                                    new ObjectList(String.class), 
                                                    new ObjectList(TypedValue.class),
                                                    32, 0, "", "", false);

            // 모듈이 제대로 생성되지 않았다면 null 을 리턴한다.

            DataTable node = null;
            // A null protocol ends the call with a null result. The finally block still clears the
            // thread state.
            if (protocol == null)
                return return_value;

            ObjectList groupNames = new ObjectList(String.class);
            protocol.setRows(groupNames);

            for (int groupCount = 0; groupCount < groupNames.size(); ++groupCount) {

            	
            	// The "OZParam" group is skipped and is never returned as data.
            	if ( ((String) groupNames.get(groupCount)).equals("OZParam") ) {
            		continue;
            	}
            	
                node = protocol.findTable((String) groupNames.get(groupCount));
                if(node == null)//그룹을 찾지 못했다면, 프로토콜에 유효데이터가 없다는 의미.
                	continue;

                Section section = node.getChild(0);
                if(section == null)
                	continue;
                
                
                // An empty or null column list means the section has no data, so the next group is
                // tried.
                ObjectList headColumns = section.copyRows();

                if (headColumns == null || headColumns.size() <= 0)
                    continue;
                
                
                int kRow = 0;
                ObjectList OArray = new ObjectList(String.class);
                // kRow counts the accepted rows. Each accepted row appends one value per column,
                // so the result is flat and row-major. For example, 2 rows of 3 columns give 6
                // strings.
                while (section.canAcceptRow(kRow + 1, headColumns)) {
                    kRow++;
                    for (int j = 0; j < headColumns.size(); j++) {
                        DataItem item = (DataItem) headColumns.get(j);
                        OArray.add(item.getValue());
                    }
                }

                // Only the first group that yields columns is returned. Later groups are ignored.
                return_value = (String[]) OArray.toArray();

                // 첫 번째 유효 그룹만 사용한다.

                break;
            }

        } catch (Throwable e) {         	
        	OZ.logDebug("", e); //$NON-NLS-1$
        } finally {
          SessionState.clearThreadState();
        }

        return return_value;
    }

    /**
     * 데이터를 입력하기 위해 Record 객체를 생성 리턴한다.
     *
     */
    public static Object insert_data(String p_dataSetName, String[] p_records) {

        SessionState.reset();
        try {
            setServer(true);
          
            Record newRecord = new Record();
            // This builder uses index 0, update_data uses 3 and delete_data uses 1. The value is
            // all that tells the three record kinds apart.
            newRecord.index = 0;
            newRecord.dataStore = p_dataSetName;

            // p_records holds field name/value pairs, read two at a time, as in call_data.
            for (int i = 0; i < p_records.length; ++i) {

                newRecord.sfNames.add(p_records[i++]);
                newRecord.sfValues.add(ValueBuffers.createFromText(p_records[i]));
            }

            return newRecord;
        } catch (Throwable e) {
            OZ.logDebug("", e); //$NON-NLS-1$
        } finally {
            SessionState.clearThreadState();
        }

        return null;
    }
    
    
    /**
     * 데이터를 수정하기 위해 Record 객체를 생성 리턴한다.
     * @param p_dataSetName 데이터셋 이름
     * @param p_records 설정값 
     * @param p_fkValues 조건값
     * @return
     */
    public static Object update_data(String p_dataSetName, String[] p_records, String[] p_fkValues) {
        SessionState.reset();
        try {
            setServer(true);
    
            Record newRecord = new Record();
            newRecord.index = 3;
            newRecord.dataStore = p_dataSetName;
    
            for (int i = 0; i < p_records.length; ++i) {
                newRecord.sfNames.add(p_records[i++]);
                newRecord.sfValues.add(ValueBuffers.createFromText(p_records[i]));
            }

            // p_fkValues holds condition name/value pairs, read two at a time into the df lists,
            // separate from the sf values being set.
            for(int i = 0; i < p_fkValues.length; ++i) {
                newRecord.dfNames.add(p_fkValues[i++]);
                newRecord.dfValues.add(ValueBuffers.createFromText(p_fkValues[i]));
            }
            
            return newRecord;
        } catch (Throwable e) {
            OZ.logDebug("", e); //$NON-NLS-1$
        } finally {
          SessionState.clearThreadState();
        }
        
        return null;
    }
    
    /**
     * 데이터의 값을 삭제하기 위해 Record 객체를 생성 리턴한다.
     * @param p_dataSetName 데이터셋 이름
     * @param p_fkValues 조건값들
     * @return
     */
    public static Object delete_data(String p_dataSetName, String[] p_fkValues) {
        SessionState.reset();
        try {
            setServer(true);
    
            Record newRecord = new Record();
            newRecord.index = 1;
            newRecord.dataStore = p_dataSetName;
            
            for(int i = 0; i < p_fkValues.length; ++i) {
                newRecord.dfNames.add(p_fkValues[i++]);
                newRecord.dfValues.add(ValueBuffers.createFromText(p_fkValues[i]));
            }
            
            return newRecord;
        } catch (Throwable e) {
            OZ.logDebug("", e); //$NON-NLS-1$
        } finally {
            SessionState.clearThreadState();
        }
    
        return null;    
    }

    /**
     * 배열로 넘어온 몇개의 커맨드를 DAC로 보내 데이터에 반영한다.
     *
     */
    public static String[] commit_data(String p_serverName, int p_serverPort, String p_key, String p_title, String[] p_attributes, Object[] p_RecordGroups) {

        String[] commitResult = null;

        SessionState.reset();
        try {
            setServer(true);
           
            // Record 그룹 생성 : 속성과 Record 들을 담는다.
            RecordGroup recordGroup = new RecordGroup();
            
            recordGroup.title = p_title;
            recordGroup.key = p_key;

            // p_attributes holds name/value pairs. Because Hashtable.put replaces existing
            // entries, a repeated name keeps the last value.
            for (int i = 0; i < p_attributes.length; ++i) {
                String name = p_attributes[i++];
                String value = p_attributes[i];
                recordGroup.attributes.put(name, value);
            }

            for (int i = 0; i < p_RecordGroups.length; ++i) {
                // Each element must be a Record, such as those returned by insert_data,
                // update_data or delete_data. Any other type throws, and the call returns null.
                recordGroup.records.add((Record) p_RecordGroups[i]);
            }
  
            OZFrameworkDACAPI dac = new OZFrameworkDACAPI();
            
            if(p_serverPort > 0)
            	dac.setConnectionInfo(p_serverName, p_serverPort, "guest", "guest",false);//$NON-NLS-1$ //$NON-NLS-2$
            else
            	dac.setConnectionInfo(p_serverName, "guest", "guest",false);//$NON-NLS-1$ //$NON-NLS-2$
    
            // 서버에 로그인 한다.
            dac.loginToServer();
                               
            ObjectList CommitResultList = new ObjectList(String.class);
            // The results of the commit are gathered into CommitResultList and returned as an
            // array. On any failure, null is returned.
            dac.doDataAction(true, recordGroup, CommitResultList, "", true);//$NON-NLS-1$

            commitResult = (String[]) CommitResultList.toArray();       
            

        } catch (Throwable e) {
            OZ.logDebug("", e); //$NON-NLS-1$
        } finally {
          SessionState.clearThreadState();
        }
        
        return commitResult;
    }

	public String saveOriginalPDF(byte[] pdfData) {
		return "This is a TestCaption for the verification QR code!";
	}

	
	
}
