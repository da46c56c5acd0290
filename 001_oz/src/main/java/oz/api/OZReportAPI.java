/*
 * Runs the report engine headlessly on the calling thread and reads and rewrites saved document
 * archives. Each run method resets the per-thread SessionState, sets its mode flags and optional
 * ThreadLocal slots, and builds or reads a key=value query string. It then calls the four-argument
 * initInstance, which creates and runs a ReportEngine synchronously, and collects the result from
 * the console buffer or a per-thread memory table before clearing thread state in a finally block.
 * The archive methods take an ArchiveFormat made by GetOZDObject, pick one report section, and
 * walk the main part plus each sub-report suffix listed in startup.confw. For each part they read
 * or rewrite the report.input, report.input2, report.history and reportN.input entries to produce
 * JSON, set input values, add revisions or merge histories. The record helpers build Record
 * objects that commit_data groups and sends through a data-action connection.
 */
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
import oz.cell.Section;
import oz.cell.ValueBuffers;
import oz.license.LicenseVerifier;
import oz.main.OZReportApplet;
import oz.main.ReportEngine;
import oz.viewer.error.ErrorReporter;
import oz.viewer.resource.ResourceLoader;
import oz.viewer.util.ConsoleUtil;
import app.core.BarcodeException;
import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamContentReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import app.core.FileUtil;
import app.core.IntRef;
import app.core.OZByteArray;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.ReportTemplateParser;
import oz.client.cache2.RepositoryAgent;
import oz.util.Base64Encoder;
import oz.util.StringSplitter;
import oz.cache.shared.OzpArchive;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ReportableException;
import app.ozd.ArchiveFormat;
import app.archive.zip.OzdReader;
import app.ozd.ReportSettings;
import app.license.TagHeader;
import app.license.TaggedBlock;
import java.util.Set;
import app.core.FloatKey;
import app.core.StringMap;
import app.client.shape.ChoiceShape;
import app.client.shape.DateField;
import app.client.shape.ImageShape;
import game.client.util.AttributeTable;
import game.client.util.CJOZAttributeList;
import game.client.util.ClientUtil;
import game.client.util.ClientTimeZone;
import oz.util.DateValue;
import oz.util.TextBuffer;
import oz.b.writer.BufferCommand;
import oz.viewer.report.ViewerState;
import oz.viewer.util.DataUriPrefix;
import app.archive.zip.ReportLoader;
import java.util.Iterator;
import game.client.util.UserProfile;
import oz.util.form.AttrValue;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormArray;
import java.io.BufferedInputStream;
import java.util.Date;
import game.client.util.StoredAttribute;
import oz.util.Tokenizer;
import oz.viewer.util.DataUriPrefix;
import java.awt.FontFormatException;
import java.io.EOFException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.xml.sax.SAXException;
import app.core.ByteWriter;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.client.FontLoader;
import java.util.Map;
import app.core.HashNode;
import app.core.LongTreeMap;
import common.io.StreamException;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.imageio.IIOImage;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import oz.client.canvas.PageRenderer;
import app.client.shape.StrokedPathRenderer;
import game.client.util.ValueFormatter;
import oz.b.writer.CanvasPathSink;
import oz.b.writer.RenderBase;
import oz.viewer.settings.PropertyMap;
import oz.viewer.params.AppletParams;

/** Reporting API used to host the report engine in an external application. */
public class OZReportAPI {

    /**
     * Servlet name that runToServer writes into connection.servlet and
     * repository_agent.ozserver.servlet, for the main report and for every child report prefix.
     */
    public static final String OZSERVERURL = "ozserver"; //$NON-NLS-1$

    /**
     * Scans for Image I/O reader/writer plugins; failures are ignored.
     */
    static {
        // Any Throwable from the plugin scan is swallowed so that loading the class never fails
        // because of it; the image writers used later in ConvertSignPathToImage are looked up at
        // call time.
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
     * Per-thread slots for a server object and its two arguments. runToServer and
     * runToServerWithManager fill them before the engine runs and remove them in finally, so a
     * pooled thread cannot carry them into the next call. They are raw ThreadLocal instances, so
     * readers must cast what they get.
     */
    public static final ThreadLocal API_SERVER = new ThreadLocal<>();
    public static final ThreadLocal API_SERVER_ARG1 = new ThreadLocal<>();
    public static final ThreadLocal API_SERVER_ARG2 = new ThreadLocal<>();
    /**
     * Per-thread error text. runToAPIByMemory copies it into "errorMsg", and runToServer turns it
     * into a BarcodeException.
     */
    public static final ThreadLocal API_ERROR_MSG = new ThreadLocal<>();

    /**
     * Whether the current thread runs in any API mode.
     */
    public static boolean isAPI() {
        // Each of the three flags is set by setScheduler or setServer, and both setters turn
        // debugEnabled on, so after either call this reports true until the session state is
        // changed again.
        SessionState state = SessionState.current();
        return state.debugEnabled || state.traceEnabled || state.devMode;
    }
    /**
     * Matches the flag pattern setScheduler leaves (debug and dev on); setServer turns devMode
     * off, so this is false in server mode.
     */
    public static boolean isSchedulerAPI() {
        SessionState state = SessionState.current();
        return state.debugEnabled && state.devMode;
    }
    /**
     * Matches the pattern setServer leaves (debug and trace on); setScheduler turns traceEnabled
     * off, so the two modes never both report true.
     */
    public static boolean isServerAPI() {
        SessionState state = SessionState.current();
        return state.debugEnabled && state.traceEnabled;
    }
    /**
     * strictMode is switched on by setServer and by the memory and export methods after they call
     * setScheduler, which itself turns it off.
     */
    public static boolean isMemFileAPI() {
        return SessionState.current().strictMode;
    }
    /**
     * Set only by setsetver_config when the repository table holds allow_split_page with the text
     * true in any case.
     */
    public static boolean isServerExportAllowSpiltPage() {
        return SessionState.current().allowSplitPage;
    }
    /**
     * Mirrors the p_isOtherAPICall argument of the last setScheduler or setServer call on this
     * thread.
     */
    public static boolean isOtherAPICall() {
        return SessionState.current().loggingEnabled;
    }

    /**
     * 관리자 API로 설정한다.
     */
    private static void setScheduler(boolean p_isOtherAPICall) {
        // Leaves debug and dev on, trace and strict off, and logging as given. Callers that need
        // strictMode must set it after this call, as runToAPIByMemory and runToSchedulerByMemory
        // do, because this line sequence turns it off.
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
        // Leaves debug, trace and strict on and dev off; loggingEnabled takes the argument, so
        // previewRunToServer and the data helpers pass true while runToServer passes false.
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
        try {
        // Once one verification has succeeded, later calls return at once. The method is
        // synchronized on the class, so two threads cannot verify at the same time or both set the
        // flag.
        if (_gIsCheckedLicense)
            return;
            
            // A null path throws NullPointerException here; the catch below rethrows it unchanged.
            // Backslashes are turned into slashes before the path is checked and verified.
            String licensePath = p_licensePath.replace("\\", "/");//$NON-NLS-1$ //$NON-NLS-2$
    
            if (!OZ.isNullOrEmptyText(licensePath)) {
                // verify returns an error text; only an empty or null text counts as success and
                // sets the flag, while any text becomes the message of the thrown exception.
                String licenseErrorMsg = (new LicenseVerifier(licensePath)).verify();
                if (!OZ.isNullOrEmpty(licenseErrorMsg)) {
                    // The checked Exception thrown here, like the one for an empty path, leaves
                    // the method through rethrow$, so callers see it even though no throws clause
                    // is declared.
                    throw new Exception(licenseErrorMsg);
                } else {
                    _gIsCheckedLicense = true;                
                }
            }else
                throw new Exception("license path is empty."); //$NON-NLS-1$        
        } catch (Throwable t) {
            // rethrow$ never returns normally; the throw keyword is there only so the compiler
            // accepts that the catch block ends.
            throw rethrow$(t);
        }
    }

    /**
     * Rethrows t unchanged (checked exceptions included) without declaring it, for
     * applyLicenseCheck.
     */
    private static RuntimeException rethrow$(Throwable t) {
        // With the type argument fixed to RuntimeException the compiler needs no throws clause,
        // while at run time the cast is erased and t is thrown as the same object, checked or not.
        throw OZReportAPI.<RuntimeException>rethrowAs$(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrowAs$(Throwable t) throws T {
        throw (T) t;
    }

    public static void externalErrorCallback(String message) {
        // Passes the message on under two fixed codes; no session state is touched.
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
        // Reads the whole query file into memory in 1 KB chunks, then hands the text to the
        // four-argument initInstance with no frame.
        InputStream p_queryStringStream = null;
        String p_queryString = "";
        byte p_byte[] = new byte[1024];
        int nLen = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            p_queryStringStream = new FileInputStream(p_queryStringPath);
            // read returns -1 at end of file, which ends the loop; every chunk read is appended to
            // baos in order.
            while ((nLen = p_queryStringStream.read(p_byte)) > 0) {
                baos.write(p_byte, 0, nLen);
            }

            // A leading UTF-8 byte order mark is dropped and the rest decoded as UTF-8; without
            // the mark the bytes are decoded with the platform default charset. The size test
            // needs more than three bytes, so a file holding only the mark takes the default
            // branch.
            byte[] queryBytes = baos.toByteArray();
            // UTF-8 BOM 은 제외하고 읽는다.
            if(baos.size() > 3 && (queryBytes[0] == (byte)0xEF && queryBytes[1] == (byte)0xBB && queryBytes[2] == (byte)0xBF)) {
                p_queryString = new String(queryBytes,3, baos.size() - 3, "UTF-8");
            }
            else {
                p_queryString = new String(baos.toByteArray());
            }

        } catch (Exception e) {
            // Read errors are only reported; the method goes on and runs the engine with whatever
            // text was read, an empty string if the file could not be opened.
            OZ.SEND_ERROR(e.getMessage(), e);
        } finally {
            try {
                // Both streams are closed in finally even after a failed read; close errors are
                // ignored.
                if (p_queryStringStream != null)
                    p_queryStringStream.close();
                baos.close();
            } catch (Exception ignore) {
                ;
            }
        }
        // An empty delimiter is replaced by the callee, so this overload does no checking of its
        // own.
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
        // Wraps the host applet and repository table in an OZReportApplet and gives it to a new
        // viewer; the two trailing arguments are passed as null.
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
        // Same as the overload above but with no host applet.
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
        // isInterrupted only reads the flag and does not clear it, so every later check on the
        // same thread throws as well.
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
        // Interruption is checked first, so a cancelled run throws instead of returning partial
        // output.
        checkInterructed();
        // The output buffer is per-thread; no buffer means nothing was written on this thread, and
        // an empty string is returned.
        StringBuffer result = (StringBuffer)ConsoleUtil.outputBuffer.get();
        if (result==null) {
            return "";
        } else {
            return result.toString();
        }
    }

    /**
     * Creates a ReportEngine from the query string, registers it with no applet and calls run() on
     * its runner directly, so the report is produced on the calling thread and this returns only
     * when the run has finished.
     */
    public void initInstance(String queryString, String parameterDelimiter, JFrame frame, String p_separator) {
       
        // A null, empty or blank delimiter falls back to ^OZSEP^, the same separator runToServer
        // uses when it flattens its table.
        if (OZ.isNullOrEmptyText(parameterDelimiter))
            parameterDelimiter = "^OZSEP^"; //$NON-NLS-1$
        
        Object locale = null;
        try {
            // s_lang is a static shared by every thread; the first call that finds it empty
            // initialises the resource locale. Failures are swallowed, so the run goes on with the
            // language still empty and the next call tries again.
            if(OZ.isNullOrEmpty(s_lang)) {
               s_lang= ResourceLoader.setLocale("");//리소스 초기화 //$NON-NLS-1$
            }
        }
        catch (Throwable t) {
        }

        // queryString holds key=value pairs split by parameterDelimiter; p_separator is handed
        // through unchanged and the remaining flags are fixed.
        ReportEngine reportEngine = ReportEngine.create((JApplet)null, s_lang, true, queryString, frame, false, parameterDelimiter, p_separator);        

        ReportEngine.register((JApplet)null, reportEngine);  
        
        
        // The engine is registered before its runner is created, the order every run method here
        // relies on.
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
        // Overload with no external callback object.
        return runToScheduler(p_repositoryName,p_reportData,p_sessionID,p_parameterList,null);
    }
    public String runToScheduler(String p_repositoryName, String p_reportData, Object p_sessionID, String p_parameterList, Object p_outputStream) throws InterruptedException {//start

        // State is reset first so flags from an earlier call on a pooled thread cannot leak in,
        // and the finally clears it even when the run throws.
        SessionState.reset();
        try {
            // A non-null object switches the run to the external callback; runToScheduler's main
            // passes the API instance itself here.
            if (p_outputStream != null) { // 외부 콜백사용
                SessionState.current().useExternalCallback = true;
                SessionState.current().externalCallback = p_outputStream;
            }

            // Scheduler mode with logging off; strictMode stays off, so output goes to real files
            // rather than the memory table.
            setScheduler(false);

            // The path is normalised to forward slashes before the file is opened.
            String p_repositoryName1 = p_repositoryName.replace("\\", "/");//$NON-NLS-1$ //$NON-NLS-2$

            OZLogger.setCategory(p_sessionID); // 카테고리 설정
            // The three-argument initInstance treats its arguments as query file path, parameter
            // delimiter and separator, so p_reportData is the delimiter and p_parameterList the
            // separator.
            initInstance(p_repositoryName1, p_reportData, p_parameterList);

            // Read before the finally block runs, because the output buffer belongs to this
            // thread.
            return getAPIResult();

        } finally {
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
        // Overload with no external callback object.
        return runToSchedulerWithParam(p_repositoryName,p_reportData,p_sessionID,p_parameterList,null);
    }
    public String runToSchedulerWithParam(String p_repositoryName, String p_reportData, Object p_sessionID, String p_parameterList, Object p_outputStream) throws InterruptedException {//start

        SessionState.reset();
        try {
            if (p_outputStream != null) { // 외부 콜백사용
                SessionState.current().useExternalCallback = true;
                SessionState.current().externalCallback = p_outputStream;
            }

            // Same flags as runToScheduler; only the source of the query string differs.
            setScheduler(false);
            // p_repositoryName is the query text itself here, so it is not treated as a path and
            // no slash normalisation is done.
            String p_repositoryName1 = p_repositoryName;

            OZLogger.setCategory(p_sessionID); // 카테고리 설정
            // The four-argument initInstance takes the text directly; p_reportData is the
            // delimiter and p_parameterList the separator.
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

            // The frame, prefix and suffix objects are published in the three per-thread slots for
            // the engine to read during the run; the finally removes them even on failure.
            API_SERVER.set(p_isFrame);
            API_SERVER_ARG1.set(p_prefix);
            API_SERVER_ARG2.set(p_suffix);

            // p_callback names the log category here, not a callback.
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
            // Logging on, so isOtherAPICall reports true during the run; no external callback and
            // an empty separator are used.
            setScheduler(true);

            OZLogger.setCategory(p_PMDFlagIn); // 카테고리 설정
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
            // strictMode is set after setScheduler because setScheduler turns it off; with it on,
            // output goes to the memory table.
            setScheduler(true);
            SessionState.current().strictMode = true;

            OZLogger.setCategory(p_sessionID); // 카테고리 설정
            Hashtable returnTable = new Hashtable();
            // Output written through VirtualFileOutputStream on this thread is collected in
            // returnTable, keyed by the name written to.
            VirtualFileOutputStream.memStore.set(returnTable); // 메모리 저장소 생성

            initInstance(p_repositoryName, p_reportData, null, "");

            // Checked before the table is returned, so an interrupted run throws
            // InterruptedException rather than handing back partial output.
            checkInterructed();
            
            /* 에러 메시지 추출 S */
            StringBuffer s = (StringBuffer)API_ERROR_MSG.get();
            // errorMsg is added only when API_ERROR_MSG holds a buffer on this thread; otherwise
            // the table holds only output entries.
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

        // connected becomes true only when client_browser is present and contains MSIE; any other
        // value leaves it false.
        SessionState.current().connected = false;

        String client_browser = (String) p_repositoryList.get("client_browser"); //$NON-NLS-1$
        if (client_browser != null) {
            if (client_browser.indexOf("MSIE") != -1) { //$NON-NLS-1$
                SessionState.current().connected = true;
            }
        }

        // loaded defaults to true and is false only when ie_old_version is the text true in any
        // case.
        SessionState.current().loaded = true;
        String is_ie_old_version = (String) p_repositoryList.get("ie_old_version"); //$NON-NLS-1$
        if (is_ie_old_version != null) {
            if (is_ie_old_version.equalsIgnoreCase("true")) { //$NON-NLS-1$
                SessionState.current().loaded = false;
            }
        }

        // url is always reset, to ie_image_url when given and to empty text otherwise.
        SessionState.current().url = ""; //$NON-NLS-1$
        String url = (String) p_repositoryList.get("ie_image_url"); //$NON-NLS-1$
        if (url != null) {
            SessionState.current().url = url;
        }

        // Only a true value changes allowSplitPage; this method never sets it to false.
        String useSplitPage = (String) p_repositoryList.get("allow_split_page"); //$NON-NLS-1$
        if ("true".equalsIgnoreCase(useSplitPage)) { //$NON-NLS-1$
            SessionState.current().allowSplitPage = true;
        }

    }

    public Hashtable runToServer(Object p_fispC, Object p_arg1, Object p_arg2, Hashtable p_repositoryList,
            Object p_ozPDMIF) {
        // Overload with no external callback object.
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

            // Server flags with logging off; strictMode comes on with them.
            setServer(false);

            int totalChildCount = 0;
            try {
                 // A missing key gives the text null from String.valueOf, which parseInt rejects,
                 // so the child count falls back to 0; any other unparsable text does the same.
                 totalChildCount = Integer.parseInt(String.valueOf(p_repositoryList.get("viewer.childcount")));
            } catch(Exception e) {
                totalChildCount = 0;
            }
            String id = ""; //$NON-NLS-1$
            // Index -1 stands for the main report with an empty prefix and the others for child1.
            // to childN. Example: childcount 2 rewrites the keys under the prefixes empty, child1.
            // and child2.
            for (int nReportIndex = -1; nReportIndex < totalChildCount; ++nReportIndex) {
                if (nReportIndex != -1) {
                    id = "child" + (nReportIndex + 1) + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                } else {
                    id = ""; //$NON-NLS-1$
                }
                // Connection endpoints and interactive settings supplied by the caller are removed
                // before the fixed values below are put, so they cannot override silent export
                // mode.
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

                // Every report is pointed at the fixed servlet name and fetches its repository
                // FROM_OZSERVER.
                p_repositoryList.put(id + "connection.servlet", OZSERVERURL); //$NON-NLS-1$
                p_repositoryList.put(id + "repository_agent.ozserver.servlet", OZSERVERURL); //$NON-NLS-1$
                p_repositoryList.put(id + "repository_agent.type", "FROM_OZSERVER"); //$NON-NLS-1$ //$NON-NLS-2$

                // Viewer mode export with silent export; progress bars, error dialogs, mail
                // editor, multiple frames and save confirmation are all switched off.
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

            // Runs after the rewrite; the browser keys it reads are not touched by the loop.
            setsetver_config(p_repositoryList);

            // p_ozPDMIF names the log category.
            OZLogger.setCategory(p_ozPDMIF); // 카테고리 설정

            Hashtable returnTable = new Hashtable();
            // Output written on this thread goes into returnTable, which is handed back.
            VirtualFileOutputStream.memStore.set(returnTable);

            // The server object and its arguments are visible to the engine only while this call
            // runs; the finally removes them.
            API_SERVER.set(p_fispC);
            API_SERVER_ARG1.set(p_arg1);
            API_SERVER_ARG2.set(p_arg2);

            /* StringBuffer 사용해서 변환 */
            StringBuffer sb = new StringBuffer();
            // Flattens the table into key=value^OZSEP^ pairs in Hashtable enumeration order, which
            // is unspecified. A key or value that is not a String throws ClassCastException.
            // Example: a=1 and b=2 give a=1^OZSEP^b=2^OZSEP^ in some order.
            for (Enumeration e = p_repositoryList.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                sb.append(key);
                sb.append("=");
                sb.append((String)p_repositoryList.get(key));
                sb.append("^OZSEP^");
            }

            // The delimiter matches the one used to join the pairs; the separator is empty.
            initInstance(sb.toString(), "^OZSEP^", null, "");

            // Unlike the ByMemory methods, a recorded error here is thrown as BarcodeException, and
            // no table is returned.
            StringBuffer errorMsg = (StringBuffer)API_ERROR_MSG.get();
            if (errorMsg!=null) {
                throw new BarcodeException(errorMsg.toString());
            }

            // Holds every file the run wrote, keyed by name.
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
        // Overload with no external callback object.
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
            // strictMode is set after setScheduler because setScheduler turns it off.
            SessionState.current().strictMode = true;

            String p_repositoryName1 = p_repositoryName.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$

            OZLogger.setCategory(p_sessionID); // 카테고리 설정

            Hashtable output = new Hashtable();

            // Output written on this thread goes into the table that is returned.
            VirtualFileOutputStream.memStore.set(output); // 메모리 저장소 생성

            // Unlike runToAPIByMemory, the query string is read from the file at the normalised
            // path, and p_queryString is passed as the separator.
            initInstance(p_repositoryName1, p_reportData, p_queryString);

            // Checked before the table is filled, so an interrupted run throws instead of
            // returning output.
            checkInterructed();

            /* 에러 메시지 추출 S */

            StringBuffer s = (StringBuffer)ConsoleUtil.outputBuffer.get(); // 현재 스레드의 버퍼
            // errorMsg is always present here and holds the whole console output buffer, or empty
            // text when there is none, rather than the API_ERROR_MSG text.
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
        // Delegates with no preview repository.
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
    
    /**
     * Differs from runToServer: logging is on, connection keys are left as given,
     * print.useprogressbar is also forced off, no server slots are set and a recorded error is not
     * turned into an exception.
     */
    private Hashtable _previewRunToServer(Hashtable p_repositoryList, Object p_callback, Hashtable p_repository) {

        SessionState.reset();
        try {
            setServer(true);
            
            // May be null, which is what previewRunToServer passes.
            SessionState.current().previewRepository = p_repository;

            int totalChildCount = 0;
            try {
                // A missing or unparsable child count means only the main report is rewritten.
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
                // Same loop as in runToServer, with index -1 for the main report and childN.
                // prefixes after it.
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

            // Applies the browser keys after the rewrite.
            setsetver_config(p_repositoryList);

            OZLogger.setCategory(p_callback); // 카테고리 설정

            Hashtable returnTable = new Hashtable();
            // Output written on this thread goes into returnTable.
            VirtualFileOutputStream.memStore.set(returnTable);

            /* StringBuffer 사용해서 변환 */
            StringBuffer sb = new StringBuffer();
            // Same flattening as in runToServer: unspecified order, and a non-String entry throws
            // ClassCastException.
            for (Enumeration e = p_repositoryList.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                sb.append(key);
                sb.append("=");
                sb.append((String)p_repositoryList.get(key));
                sb.append("^OZSEP^");
            }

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
        // Reset before setServer so only this call's flags apply; the finally clears them on every
        // path.
        SessionState.reset();
        try {
            setServer(true);

            ParamList paramList = new ParamList();
            
            // p_params alternates names and values, and the loop advances i twice per pair. An
            // odd-length array reads past its end; the exception is caught below and null is
            // returned.
            for (int i = 0; i < p_params.length; ++i) {
                String paramName = p_params[i++];
                String paramType = p_params[i];
                paramList.addEntry(paramName, paramType);

            }

            OZFrameDMAPI dmapi = new OZFrameDMAPI();

            // A port of 0 or less uses the overload without a port.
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
            // A protocol that was not created returns null.
            if (protocol == null)
                return return_value;

            // groupNames starts empty and is walked afterwards, so this call is what fills it.
            ObjectList groupNames = new ObjectList(String.class);
            protocol.setRows(groupNames);

            for (int groupCount = 0; groupCount < groupNames.size(); ++groupCount) {

            	
            	// The OZParam group is never converted.
            	if ( ((String) groupNames.get(groupCount)).equals("OZParam") ) {
            		continue;
            	}
            	
                node = protocol.findTable((String) groupNames.get(groupCount));
                if(node == null)//그룹을 찾지 못했다면, 프로토콜에 유효데이터가 없다는 의미.
                	continue;

                // Only the first child section of the group is read.
                Section section = node.getChild(0);
                if(section == null)
                	continue;
                
                
                ObjectList headColumns = section.copyRows();

                // A group without columns is skipped and the next one tried.
                if (headColumns == null || headColumns.size() <= 0)
                    continue;
                
                
                // canAcceptRow is asked about row kRow+1 before each pass, and each accepted row
                // appends one raw value per column item, so the array holds rows times columns
                // strings in row order. Example: 2 columns and 3 rows give 6 strings.
                int kRow = 0;
                ObjectList OArray = new ObjectList(String.class);
                while (section.canAcceptRow(kRow + 1, headColumns)) {
                    kRow++;
                    for (int j = 0; j < headColumns.size(); j++) {
                        DataItem item = (DataItem) headColumns.get(j);
                        OArray.add(item.getRaw());
                    }
                }

                // A group that accepts no rows still ends the search and yields an empty array,
                // not null.
                return_value = (String[]) OArray.toArray();

                // 첫 번째 유효 그룹만 사용한다.

                break;
            }

        } catch (Throwable e) {         	
        	// Every failure, connection errors included, is logged at debug level and the method
        	// returns what was set so far, normally null.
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
          
            // Index 0 marks this record kind; update_data uses 3 and delete_data 1, and
            // commit_data passes the records on as they are.
            Record newRecord = new Record();
            newRecord.index = 0;
            newRecord.dataStore = p_dataSetName;

            // p_records alternates field names and values; an odd length reads past the end, and
            // the caught exception makes the method return null.
            for (int i = 0; i < p_records.length; ++i) {

                newRecord.sfNames.add(p_records[i++]);
                // Each value text is wrapped by ValueBuffers.createFromText.
                newRecord.sfValues.add(ValueBuffers.createFromText(p_records[i]));
            }

            return newRecord;
        } catch (Throwable e) {
            OZ.logDebug("", e); //$NON-NLS-1$
        } finally {
            SessionState.clearThreadState();
        }

        // Reached only after an exception.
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
    
            // The sf lists hold the values to set and the df lists the condition pairs; both
            // arrays alternate name and value.
            Record newRecord = new Record();
            newRecord.index = 3;
            newRecord.dataStore = p_dataSetName;
    
            for (int i = 0; i < p_records.length; ++i) {
                newRecord.sfNames.add(p_records[i++]);
                newRecord.sfValues.add(ValueBuffers.createFromText(p_records[i]));
            }

            // An odd-length p_fkValues reads past the end, and the method then returns null.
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
    
            // Only condition pairs are filled; no values are set.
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
            
            // Title and key are copied as given.
            recordGroup.title = p_title;
            recordGroup.key = p_key;

            // p_attributes alternates names and values; a repeated name replaces the earlier
            // value.
            for (int i = 0; i < p_attributes.length; ++i) {
                String name = p_attributes[i++];
                String value = p_attributes[i];
                recordGroup.attributes.put(name, value);
            }

            // Each element must be a Record from insert_data, update_data or delete_data; any
            // other type throws ClassCastException, caught below so that null is returned.
            for (int i = 0; i < p_RecordGroups.length; ++i) {
                recordGroup.records.add((Record) p_RecordGroups[i]);
            }
  
            OZFrameworkDACAPI dac = new OZFrameworkDACAPI();
            
            // A port of 0 or less uses the overload without a port, as in call_data.
            if(p_serverPort > 0)
            	dac.setConnectionInfo(p_serverName, p_serverPort, "guest", "guest",false);//$NON-NLS-1$ //$NON-NLS-2$
            else
            	dac.setConnectionInfo(p_serverName, "guest", "guest",false);//$NON-NLS-1$ //$NON-NLS-2$
    
            // 서버에 로그인 한다.
            dac.loginToServer();
                               
            ObjectList CommitResultList = new ObjectList(String.class);
            // CommitResultList is passed to doDataAction and then converted, so the returned
            // strings are what that call added.
            dac.doDataAction(true, recordGroup, CommitResultList, "", true);//$NON-NLS-1$

            commitResult = (String[]) CommitResultList.toArray();       
            

        } catch (Throwable e) {
            // Any failure, including login, is logged and the method returns null.
            OZ.logDebug("", e); //$NON-NLS-1$
        } finally {
          SessionState.clearThreadState();
        }
        
        return commitResult;
    }

	public String saveOriginalPDF(byte[] pdfData) {
		return "This is a TestCaption for the verification QR code!";
	}
    /**
     * Replaces the embedded resource payload of the report template inside one document of an
     * ArchiveFormat. The template is found through the FormURL line of startup.conf(w) and the
     * base path in ra.conf, rewritten by changeOZR_Res, and stored back under the same section and
     * name.
     */
    public static void ChangeResourceFileInOZD(Object a_ozd,int a_docIdx,byte[][] a_bytes) throws IOException
    {
        // Null input, a non-ArchiveFormat object and a missing category each throw
        // BarcodeException with a distinct message.
        if(a_ozd==null)                                                                             //ozd를 읽어드리지 못했습니다//
        {
            throw new BarcodeException("Not Found ozd");
        }
        if(!(a_ozd instanceof ArchiveFormat))
        {
            throw new BarcodeException("Invalid ozd");                                               //Not ozd//
        }
        ArchiveFormat l_ozdformat=(ArchiveFormat)a_ozd;
        if(l_ozdformat.getCategories().count()==0)
        {
            throw new BarcodeException("Not Found ozp Category");                                    //ozd document가 없습니다//

        }
        String l_category="";
        // An index past the end silently falls back to category 0.
        if(a_docIdx < l_ozdformat.getCategories().count())
        {
            l_category=l_ozdformat.getCategories().getName(a_docIdx);
        }
        else
        {
            l_category=l_ozdformat.getCategories().getName(0);
        }
        OzpArchive l_ozp=l_ozdformat.getArchive();

        // splitPath fills l_sr2 with the entry name and l_sr1 with its section, and both are then
        // used for the read and the write.
        StringRef l_sr1=new StringRef(null);
        StringRef l_sr2=new StringRef(null);

        // startup.confw is tried first and decoded as little-endian UTF-16; only when it is empty
        // is startup.conf read with OZ.decode. Length is read directly, so a missing entry must
        // come back as an empty array.
        byte[] l_retnbytes=l_ozp.getEntryBytes(l_category,"startup.confw");
        String l_str=null;
        if(l_retnbytes.length > 0)
        {
            l_str=OZ.decodeUnicodeLittle(l_retnbytes);
        }
        else
        {
            l_retnbytes=l_ozp.getEntryBytes(l_category,"startup.conf");
            if(l_retnbytes.length > 0)
            {
                l_str=OZ.decode(l_retnbytes);
            }
        }
        if(l_str==null)
        {
            throw new BarcodeException("Not Found startup.conf"); //컨피그 파일이 없습니다.//
        }
        // Lines are normalised to \n before splitting; only a line that starts with FormURL=
        // counts, and the first such line wins.
        l_str=l_str.replace("\r\n","\n");
        String[] l_strs=StringSplitter.split("\n",l_str);
        l_str="";
        int l_tmpidx=0;
        for(int i=0;i< l_strs.length;i++)
        {
            l_tmpidx=l_strs[i].indexOf("FormURL=");
            if(l_tmpidx==0)
            {
                l_str=OZ.substringFrom(l_strs[i],l_tmpidx+"FormURL=".length());
                break;
            }
        }//end for
        // A missing FormURL line or an empty value throws.
        if(l_str.length() < 1)
        {
            throw new BarcodeException("Not Found FormURL in startup.conf");   //파일 경로가 없습니다.//
        }
        OZByteArray l_raBytes=new OZByteArray();
        if(l_ozp.readEntry(l_category, "ra.conf", l_raBytes))
        {
            // A zero 16-bit value is appended and the position reset to 0 before reading, and the
            // read then covers length()/2 UTF-16 units, that value included.
            l_raBytes.writeShort(0);
            l_raBytes.setPosition(0);
            l_raBytes.setEndian(ByteOrder.LITTLE_ENDIAN);

            String l_raPath= OZ.readUnicodeLittle(l_raBytes, l_raBytes.length() / 2);
            l_raPath=OZ.replaceText(l_raPath,"ozp:///","ozp://");
            StringRef farsf=new StringRef("");
            OzpArchive.resolveResource(l_raPath,l_str,farsf,false);

            RepositoryAgent.splitPath((String)farsf.value,l_sr2,l_sr1);  //경로와 사용할 파일정보를 가져온다.//
            byte[] l_ozruserbytes=l_ozp.getEntryBytes((String)l_sr1.value,(String)l_sr2.value);
            // A missing or empty template throws before anything in the archive is changed.
            if(l_ozruserbytes==null || l_ozruserbytes.length < 1)
            {
                throw new BarcodeException("Not Found OZR");    //ozr을 가져올 수 없습니다.//
            }
            l_ozruserbytes=changeOZR_Res(l_ozruserbytes,a_bytes);
            // The old entry is removed before the new bytes are put, so the template is replaced
            // in place.
            l_ozp.removeEntry((String)l_sr1.value,(String)l_sr2.value);
            l_ozp.putEntry((String)l_sr1.value,(String)l_sr2.value,new OZByteArray(l_ozruserbytes));
        }//end if
        else
        {
            throw new BarcodeException("Not Found ra.conf");  //ra.conf를 읽어 들일 수 없습니다.//
        }
    }//end ChangeResourceFileInOZD
    /**
     * Rebuilds a template byte image with its resource block changed. openTemplateStream splits
     * the input: l_is reads the plain body, l_r2 receives a TaggedBlock header, l_r3 and l_r4 two
     * byte blocks and l_ver a version. A null stream means the bytes could not be split.
     */
    private static byte[] changeOZR_Res(byte[] a_ozrbytes,byte[][] a_pdfbytes) throws IOException
    {
        StringRef l_r1=new StringRef(null);
        StringRef l_r2=new StringRef(null);
        StringRef l_r3=new StringRef(null);
        StringRef l_r4=new StringRef(null);
        IntRef l_ver=new IntRef(0);
        InputStream l_is=ReportTemplateParser.openTemplateStream(a_ozrbytes,a_ozrbytes.length,l_r1,l_r2,l_ver,l_r3,l_r4);
        if(l_is==null)
            throw new BarcodeException("Invald OZR"); //Invald OZR
        // Resource block layout read here: one int, an entry count, then per entry a UTF2 name, an
        // int length and that many bytes.
        byte[] l_resBytes=(byte[])l_r4.value;
        CJDataInputStream l_dis=new CJDataInputStream(new ByteArrayInputStream(l_resBytes));
        ByteArrayOutputStream l_baos=new ByteArrayOutputStream();
        CJDataOutputStream l_dos=new CJDataOutputStream(l_baos);
        // The first int is copied unchanged.
        l_dos.writeInt(l_dis.readInt());
        int l_pdfcount=l_dis.readInt();
        // Exactly one entry is accepted; any other count throws before anything is written.
        if(l_pdfcount!= 1)
            throw new BarcodeException("Just 1 PDF!!. this count : "+l_pdfcount); //PDF는 하나만 있어야 합니다.//
        l_dos.writeInt(l_pdfcount);
        for(int i=0;i< l_pdfcount ;i++)
        {
            l_dos.writeUTF2(l_dis.readUTF2());
            int l_leng=l_dis.readInt();
            // A negative length or one larger than the whole block throws before the array is
            // allocated.
            if(l_leng < 0 || l_leng > l_resBytes.length)
                throw new BarcodeException("Invald OZR"); //Invald OZR
            byte[] l_bytes=new byte[l_leng];
            l_dis.read(l_bytes);
            // When the caller supplies bytes for entry i they replace the old payload and its
            // length; a short array or a null slot keeps the original. Example: a_bytes holding
            // one new array replaces entry 0.
            if(i < a_pdfbytes.length && a_pdfbytes[i]!=null)
            {
                l_leng=a_pdfbytes[i].length;
                l_bytes=a_pdfbytes[i];
            }
            l_dos.writeInt(l_leng);
            l_dos.write(l_bytes);
        }
        l_dos.close();
        // The rebuilt block is stored back into l_r4 for the trailer written below.
        l_r4.value=l_baos.toByteArray();

        // The body is read with one read() into an array sized by available().
        byte[] l_plainBytes=new byte[l_is.available()];
        l_is.read(l_plainBytes);

        // The same header object is set on the parsed block here and on the outer block further
        // down.
        TagHeader l_header=new TagHeader();
        l_header.type= 9;
        l_header.revision= 0;
        l_header.flags= 0;
        l_header.reserved= 0;

        ((TaggedBlock)l_r2.value).setHeader(l_header);

        // When the block has data whose first byte is 64, the body is written encoded instead of
        // plain.
        boolean l_islicense = ((TaggedBlock)l_r2.value).getData() != null && ((TaggedBlock)l_r2.value).getData()[0]== 64;
        OZByteArray l_rebuildBytes= new OZByteArray();
        l_rebuildBytes.setEndian(java.nio.ByteOrder.BIG_ENDIAN);

        // The header block is written first, through a DataOutputStream, ahead of the body.
        ByteArrayOutputStream l_headBytes = new ByteArrayOutputStream();
        ((TaggedBlock)l_r2.value).write(new java.io.DataOutputStream(l_headBytes));
        l_rebuildBytes.write(l_headBytes.toByteArray());

        if(l_islicense)
        {
            IntRef l_length= new IntRef(0);
            // The body is encoded by StreamContentReader.encode with the block's licensee;
            // l_length receives the encoded length that is written.
            l_rebuildBytes.writeBytes(StreamContentReader.encode(true,((TaggedBlock)l_r2.value).getLicensee(),true,l_plainBytes,l_plainBytes.length,l_length),l_length.value);
        }else
        {
            l_rebuildBytes.writeBytes(l_plainBytes,l_plainBytes.length);
        }

        byte[] l_rebuildOZDBytes=l_rebuildBytes.toArray();
        l_rebuildBytes=null;

        OZByteArray l_allBytes=new OZByteArray();
        l_allBytes.setEndian(java.nio.ByteOrder.BIG_ENDIAN);
        // Version 0 returns just the header and body. A nonzero version wraps them in an outer ozR
        // block tagged OZ Report File, followed by the version, the body length and the body.
        if( l_ver.value!=0)
        {
            TaggedBlock l_oritaggedBlock=new TaggedBlock("ozR");
            l_oritaggedBlock.setHeader(l_header);
            l_oritaggedBlock.setTag("OZ Report File");
            ByteArrayOutputStream l_oriBytes = new ByteArrayOutputStream();
            l_oritaggedBlock.write(new java.io.DataOutputStream(l_oriBytes));
            l_allBytes.write(l_oriBytes.toByteArray());
            l_allBytes.writeInt(l_ver.value);
            l_allBytes.writeInt(l_rebuildOZDBytes.length);
            l_allBytes.write(l_rebuildOZDBytes);
            // Above version 2000 the l_r3 block is written with a length prefix and followed by
            // the rebuilt resources; at or below it only l_r3 is written, without a prefix.
            // Example: version 2001 with a 10-byte l_r3 writes 10, those bytes, then the
            // resources.
            if(l_ver.value > 2000)
            {
                l_allBytes.writeInt(((byte[])l_r3.value).length);
                if(((byte[])l_r3.value).length > 0) l_allBytes.write(((byte[])l_r3.value));
                if(((byte[])l_r4.value).length > 0) l_allBytes.write(((byte[])l_r4.value));
            }
            else l_allBytes.write(((byte[])l_r3.value));
        }else
        {
            l_allBytes.write(l_rebuildOZDBytes);
        }

        l_rebuildOZDBytes=l_allBytes.toArray();
        l_allBytes=null;
        return l_rebuildOZDBytes;
    }
    //end changeOZR_Res
    public static void main(String[] args) throws InterruptedException
    {
        OZReportAPI ozr = new OZReportAPI();

        // The first argument is the query file path and the second the delimiter; absent ones
        // default to an empty path and a CRLF delimiter, meaning one key=value per line.
        String l_module_id = args.length > 0 ? args[0] : null;
        String l_cache_id = args.length > 1 ? args[1] : null;

        if(l_module_id==null) l_module_id="";
        // The instance itself is passed as the external callback object, and the scheduler output
        // is printed as returned.
        if(l_cache_id==null) l_cache_id="\r\n";
        // The run's console blocks (oz printer, oz export, oz app error) go to standard output.
        System.out.print(ozr.runToScheduler(l_module_id, l_cache_id, null, "", ozr));
    }
    public String bind_eformbot(String path, String odiFileName, String optionString, String bookmark, IBindFileManager a_displayPrefs)
    {
        // This static flag is set to true and never reset here, so it stays true for later calls
        // in the same JVM.
        Environment.s_beForm = true;
        String bookmarkpath = path + "/" + odiFileName;
        // Without a bind-file manager, the working folder path/odiFileName is prepared on disk:
        // the parent is made, the target cleared and then made again.
        if(a_displayPrefs == null)
        {
            new File(path).mkdir();
            FileUtil.clearDirectory(bookmarkpath, null);
            File f = new File(bookmarkpath);
            f.mkdir();
        }
        String l_formString = "";
        SessionState.reset();
        ReportController l_controller = null ;
        ReportEngine l_reportEngine = null;
        try {
            setScheduler(true);
            // The manager is handed to the run through the session state.
            SessionState.current().bindFileManager = a_displayPrefs;

            l_reportEngine = null;
            // Same once-only locale initialisation as initInstance; failures leave s_lang empty.
            try {
                if(OZ.isNullOrEmpty(s_lang))
                {
                    s_lang=ResourceLoader.setLocale("");
                }
            } catch (Throwable a_e) {
            }
            // optionString is the query string, bookmark its delimiter and the separator empty.
            l_reportEngine=oz.main.ReportEngine.create(null, s_lang, true, optionString, null, false, bookmark,"");
            ReportEngine.attach((JApplet) null, l_reportEngine);
            // exportMode gets a fixed flag value and busy2 the file name; findState is emptied so
            // that whatever the run stores there becomes the result.
            SessionState.current().exportMode = 0x3111;
            SessionState.current().busy2 = odiFileName;
            SessionState.current().findState = "";
            // openController runs the viewer; after it returns, findState is read and the viewer
            // disposed.
            l_controller = ReportEngine.openController(l_reportEngine, true, null);

            l_formString = SessionState.current().findState;
            l_controller.disposeViewer();
            l_controller=null;
        } catch (Exception e) {
            // Any Exception returns the text gathered so far, normally empty; the finally still
            // clears the thread state.
            return l_formString;
        }finally
        {
            SessionState.clearThreadState();
        }
        return l_formString;
    }
    public String setComponent_eformbot(String path, String odiFileName, String apiCacheData, String pageHistoryData, IBindFileManager a_displayPrefs) {
        String bookmarkpath = path + "/" + odiFileName;
        // Builds a ^OZSEP^-separated query asking the html5svgviewer for a page, with root and
        // export path both set to path/odiFileName, silent export and all dialogs and progress
        // bars off.
        String optionString = "html5svgviewer.command=getpage^OZSEP^";
        optionString += "html5svgviewer.rootpath="+ bookmarkpath + "^OZSEP^";
        optionString += "html5svgviewer.docindex=0^OZSEP^";
        optionString += "html5svgviewer.exportpath=" + bookmarkpath + "^OZSEP^";

        optionString += "viewer.mode=export^OZSEP^"; //java
        optionString += "applet.mode=export^OZSEP^"; //javascript
        optionString += "viewer.useprogressbar=false^OZSEP^";
        optionString += "applet.useprogressbar=false^OZSEP^";
        optionString += "applet.showerrormessage=false^OZSEP^";
        optionString += "viewer.showerrormessage=false^OZSEP^";
        optionString += "export.mode=silent^OZSEP^";
        optionString += "export.confirmsave=false^OZSEP^";
        String l_delimiter = "^OZSEP^";
        if(optionString == null) optionString = "";
        String l_formString = "";
        SessionState.reset();
        ReportController l_controller = null ;
        ReportEngine l_reportEngine = null;
        // No catch here: exceptions from the run reach the caller after the finally has cleared
        // the state.
        try {
            setScheduler(true);
            SessionState.current().bindFileManager = a_displayPrefs;

            l_reportEngine = null;
            try {
                if(OZ.isNullOrEmpty(s_lang))
                {
                    s_lang=ResourceLoader.setLocale("");
                }
            } catch (Throwable a_e) {
            }
            // The separator is empty and the delimiter matches the one used to build optionString.
            l_reportEngine=oz.main.ReportEngine.create(null, s_lang, true, optionString, null, false, l_delimiter,"");
            ReportEngine.attach((JApplet) null, l_reportEngine);

            // A fixed set of option flags is added; export_eformbot and export_file add a
            // different fixed value.
            l_reportEngine.viewerFrame.config.getOptions().addFlags(4198672);


            // The cache and page history texts reach the run through the session state.
            SessionState.current().apiCache = apiCacheData;
            SessionState.current().pageHistory = pageHistoryData;

            SessionState.current().exportMode = 0x3111;
            SessionState.current().busy2 = odiFileName;
            SessionState.current().findState = "";
            l_controller = ReportEngine.openController(l_reportEngine, true, null);

            // findState holds whatever the run stored there; the viewer is disposed after it is
            // read.
            l_formString = SessionState.current().findState;
            l_controller.disposeViewer();
            l_controller=null;
        }
        finally
        {
            SessionState.clearThreadState();
        }
        return l_formString;
    }
    public String export_eformbot(String path, String odiFileName, String bookmark, String apiCacheData, IBindFileManager a_displayPrefs)
    {
        String bookmarkpath = path + "/" + odiFileName;
        if(bookmark == null) bookmark = "";
        SessionState.reset();
        ReportController l_controller = null ;
        ReportEngine l_reportEngine = null;
        try {
            setScheduler(true);
            // strictMode is set after setScheduler, which turns it off, so exports land in the
            // memory table.
            SessionState.current().strictMode = true;
            SessionState.current().bindFileManager = a_displayPrefs;

            Hashtable hash = new Hashtable(); // Virtual File System
            VirtualFileOutputStream.memStore.set(hash);

            l_reportEngine = null;
            try {
                if(OZ.isNullOrEmpty(s_lang))
                {
                    s_lang=ResourceLoader.setLocale("");
                }
            } catch (Throwable a_e) {
            }
            // bookmark is passed as the query string and apiCacheData as its delimiter.
            l_reportEngine = oz.main.ReportEngine.create(null, s_lang, true, bookmark, null, false, apiCacheData,"");
            ReportEngine.attach((JApplet) null, l_reportEngine);

            l_reportEngine.viewerFrame.config.getOptions().addFlags(4203536);


            SessionState.current().exportMode = 0x3111;
            l_controller = ReportEngine.openController(l_reportEngine, true, null);

            StringBuffer  l_strBf = (StringBuffer) ConsoleUtil.outputBuffer.get();
            String result = "";


            String temp = "";
            // Every memory entry whose name contains .ozd becomes one JSON member: the name with
            // backslashes and slashes removed, and the bytes in Base64. Example: /out/save.ozd
            // becomes "outsave.ozd":"<base64 of the bytes>".
            Enumeration e = hash.keys();
            //iterate through Hashtable keys Enumeration
            while (e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                byte[] data = (byte[])hash.get(key);
                key=(key.replaceAll("\\\\","")).replaceAll("/","");

                if(key.indexOf(".ozd")>-1)
                {
                    temp = temp.length() == 0 ? "{" : temp + ", ";
                    temp += "\"" + key +"\"" + ":\"" + Base64Encoder.encode(data) + "\"";
                }
            }
            // When no name matched, temp is still empty and the result is just the closing brace.
            temp += "}";

            result = temp;

            l_controller.disposeViewer();
            l_controller=null;
            return result;
        }
        finally
        {
            // The working folder is cleared in finally, after success or failure.
            FileUtil.clearDirectory(bookmarkpath, null);
            SessionState.clearThreadState();
        }

    }
    public void export_file(String path, String odiFileName, IBindFileManager a_displayPrefs) {
        String bookmarkpath = path + "/" + odiFileName;
        String bookmark = "ozd";
        // The query asks for a requestexport of one file, save.ozd, with input meta, all pages,
        // edit history and edits included and encryption ignored.
        String optionString = "html5svgviewer.command=requestexport^OZSEP^";
        optionString += "html5svgviewer.rootpath="+ bookmarkpath + "^OZSEP^";
        optionString += "html5svgviewer.docindex=0^OZSEP^";
        optionString += "html5svgviewer.exportpath=" + "" + "^OZSEP^";
        optionString += "export.format="+ bookmark + "^OZSEP^";
        optionString += "export.filename=save.ozd^OZSEP^";
        optionString += "export.saveonefile=true^OZSEP^";
        optionString += "information.debug=false^OZSEP^";

        optionString += "ozd.filename=save.ozd^OZSEP^";
        optionString += "ozd.includeinputmeta=true^OZSEP^";
        optionString += "ozd.saveall=true^OZSEP^";
        optionString += "ozd.ignoreencrypt=true^OZSEP^";
        optionString += "ozd.includeedithistory=true^OZSEP^";
        optionString += "ozd.includeedits=true^OZSEP^";

        optionString += "viewer.mode=export^OZSEP^"; //java
        optionString += "applet.mode=export^OZSEP^"; //javascript
        optionString += "viewer.useprogressbar=false^OZSEP^";
        optionString += "applet.useprogressbar=false^OZSEP^";
        optionString += "applet.showerrormessage=false^OZSEP^";
        optionString += "viewer.showerrormessage=false^OZSEP^";
        optionString += "export.mode=silent^OZSEP^";
        optionString += "export.confirmsave=false^OZSEP^";
        String l_delimiter = "^OZSEP^";
        if(optionString == null) optionString = "";
        SessionState.reset();
        ReportController l_controller = null ;
        ReportEngine l_reportEngine = null;
        try {
            setScheduler(true);

            SessionState.current().bindFileManager = a_displayPrefs;

            Hashtable hash = new Hashtable(); // Virtual File System
            // Exports land in this local memory table rather than on disk.
            VirtualFileOutputStream.memStore.set(hash);

            l_reportEngine = null;
            try {
                if(OZ.isNullOrEmpty(s_lang))
                {
                    s_lang=ResourceLoader.setLocale("");
                }
            } catch (Throwable a_e) {
            }
            // optionString with its own delimiter and an empty separator.
            l_reportEngine = oz.main.ReportEngine.create(null, s_lang, true, optionString, null, false, l_delimiter,"");
            ReportEngine.attach((JApplet) null, l_reportEngine);

            l_reportEngine.viewerFrame.config.getOptions().addFlags(4203536);


            SessionState.current().exportMode = 0x3111;
            l_controller = ReportEngine.openController(l_reportEngine, true, null);

            l_controller.disposeViewer();
            l_controller=null;

        }
        finally
        {
            // The working folder is cleared in finally whatever the outcome.
            FileUtil.clearDirectory(bookmarkpath, null);
            SessionState.clearThreadState();
        }
    }
    public static Object GetOZDObject(byte[] a_ozddata,String a_password) throws IOException {

        try
        {
            // The input is copied into an OZByteArray, and the position is reset to 0 before each
            // stage because every stage reads from the current position.
            OZByteArray l_array=new OZByteArray();
            l_array.writeBytes(a_ozddata,0,a_ozddata.length);
            l_array.setPosition(0);
            OzdReader l_ozproc=new OzdReader("");
            l_array.setPosition(0);
            l_ozproc.read(l_array);
            ArchiveFormat l_format=l_ozproc.getFormat();
            // A fresh OzpArchive is attached to the format before any password handling or
            // loading.
            OzpArchive l_ozparch=new OzpArchive();
            l_format.setArchive(l_ozparch);

            // When ReportSettings reports invalid, null is returned before loading.
            if(!ReportSettings.isValid())
            {
                return null;
            }
            l_array.setPosition(0);
            // When checkPassword returns true the data is unlocked with a_password, and a failed
            // unlock returns null.
            if(l_ozparch.checkPassword(l_array))
            {
                int pos2 = l_array.position();
                if(!l_format.unlock(a_password, l_array))
                {
                    return null;
                }
            }
            l_array.setPosition(0);
            // Loading reads the data from the start into the attached archive.
            l_format.load(l_array);

            l_array=null;
            return l_format;
        }catch(ReportableException ope)
        {

        }
        // A ReportableException also ends in null; IOException reaches the caller.
        return null;
    }

    public static int GetDocumentCountFromOZDObject(Object a_ozd)
    {
        // Null and non-ArchiveFormat inputs count as 0 documents rather than throwing.
        if(a_ozd==null)
        {
            return 0;
        }
        if(!(a_ozd instanceof ArchiveFormat))
        {
            return 0;
        }
        ArchiveFormat l_format=(ArchiveFormat)a_ozd;
        return l_format.getCategories().count();
    }//end GetDocumentCountFromOZDObject


	/** Funktion generiert ein JSON-Element (z.B.: {"key":"value",...}) aus der ObjectList mit AttributeTables und den dazugehörigen Bytes aus der Parallel-Liste oV_blobs. **/
	private static String _MakeJSON(ObjectList oV_inputTables, ObjectList oV_blobs, Hashtable ov_options) throws IOException {
		// Optionen auswerten
		boolean b_replaceSignpadDataWithOZS = false, b_useSignedDataInsteadUnsigned = false, b_replaceImagePickerDataWithOZP = false;
		// Defaults: only sendable entries are output, names nest by dot, and no value is replaced.
		boolean b_visibleAndSendableOnly = true;
		boolean b_flatMode = false;
		String s_altBase64 = null, s_altBase64ForAll = null;
		// Each boolean option is on only for the text true in any case, except
		// visible_and_sendable_only, which is on unless it is false. base64_alternative sets the
		// replacement for every Base64 data URI, type 57 included.
		if(ov_options != null) {
			if(ov_options.containsKey("imagepicker_use_pickvalue")) {
				Object o_option = ov_options.get("imagepicker_use_pickvalue");
				if(o_option != null && o_option.toString().equalsIgnoreCase("true")) b_replaceImagePickerDataWithOZP = true;
			}
			if(ov_options.containsKey("signpad_use_signedvalue")) {
				Object o_option = ov_options.get("signpad_use_signedvalue");
				if(o_option != null && o_option.toString().equalsIgnoreCase("true")) b_useSignedDataInsteadUnsigned = true;
			}
			if(ov_options.containsKey("signpad_keep_ratio")) {
				Object o_option = ov_options.get("signpad_keep_ratio");
				if(o_option != null && o_option.toString().equalsIgnoreCase("true")) b_replaceSignpadDataWithOZS = true;
			}
			if(ov_options.containsKey("base64_alternative")) {
				Object o_option = ov_options.get("base64_alternative");
				if(o_option != null && o_option.toString().length() > 0) {
					s_altBase64 = o_option.toString();
					s_altBase64ForAll = s_altBase64;
				}
			}
			else {
				// This key is consulted only when base64_alternative is absent; it sets
				// s_altBase64 but leaves s_altBase64ForAll null, so type 57 values keep their
				// data.
				if(ov_options.containsKey("base64_alternative_except_signpad")) { // nur verwenden, wenn "base64_alternative" nicht gesetzt
					Object o_option = ov_options.get("base64_alternative_except_signpad");
					if(o_option != null && o_option.toString().length() > 0) {
						s_altBase64 = o_option.toString();
					}
				}
			}
			if(ov_options.containsKey("visible_and_sendable_only")) {
				Object o_option = ov_options.get("visible_and_sendable_only");
				if(o_option != null && o_option.toString().equalsIgnoreCase("false")) b_visibleAndSendableOnly = false;
			}
			if(ov_options.containsKey("flat_json")) {
				Object o_option = ov_options.get("flat_json");
				if(o_option != null && o_option.toString().equalsIgnoreCase("true")) b_flatMode = true;
			}
		}
		// All tables write into this one list, so the same name from a later table replaces the
		// earlier value.
		CJOZAttributeList oV_clientModel = new CJOZAttributeList();
		for(int i=0; i<oV_inputTables.size(); i++) {
			// The two lists are parallel; a pair with either side null is skipped.
			if(oV_inputTables.get(i) == null || oV_blobs.get(i) == null) continue;
			// Datenmodell aus dem input2-Blob lesen
			CJDataInputStream o_modelIS = new CJDataInputStream(new ByteArrayInputStream((byte[])oV_blobs.get(i), 0, ((byte[])oV_blobs.get(i)).length));
			// The model version decides which extra fields each entry carries. Fields must be read
			// in exactly this order, since skipping one misaligns every later read.
			int i_modelVersion = o_modelIS.readInt();
			// Auswahlgruppen: Vorgabewert, Mehrfachauswahl und ausgewählte Werte je Gruppenname
			StringMap oV_selectFldDefVal = new StringMap();
			StringMap oV_multipleSelection = new StringMap();
			StringMap oV_selectFldValues = new StringMap();
			int i_fldCnt = o_modelIS.readInt();
			for(int k=0; k<i_fldCnt; k++) {
				int i_type = o_modelIS.readInt();
				String s_name = o_modelIS.readString();
				// The third header field marks the entry as sendable; for sendable entries
				// trailing stored-value fields follow.
				boolean b_sendToServer = o_modelIS.readBoolean();
				switch(i_type) {
					// Types 44 and 54 take the table value found by alias, or empty text when the
					// alias is missing. The alias is read before the filter check so the stream
					// stays aligned.
					case 44: {
							String s_alias = o_modelIS.readString();
							StringRef s_checkVal = new StringRef("");
							String s_value = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
							if(b_visibleAndSendableOnly && !b_sendToServer) break;
							oV_clientModel.put(s_name, s_value);
						}
						break;
					case 54: {
							String s_alias = o_modelIS.readString();
							StringRef s_checkVal = new StringRef("");
							String s_value = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
							if(b_visibleAndSendableOnly && !b_sendToServer) break;
							oV_clientModel.put(s_name, s_value);
						}
						break;
					case 52:
						// Not sendable with the filter off: the member feeds its group. The first
						// member seen records the group default and multi flag, and each member
						// whose table value is y adds its value, or its text when the value is
						// empty. The group name gets a placeholder that the pass after the loop
						// fills.
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								String s_option = o_modelIS.readString();
								String s_value = o_modelIS.readString();
								String s_text = o_modelIS.readString();
								String s_defVal = o_modelIS.readString();
								if(i_modelVersion >= 1003) {
									boolean b_multiple = o_modelIS.readBoolean();
									ObjectList oV_values;
									if(oV_selectFldValues.containsKey(s_option)) {
										oV_values = (ObjectList) oV_selectFldValues.get(s_option);
									}
									else {
										oV_selectFldDefVal.put(s_option, s_defVal);
										oV_multipleSelection.put(s_option, b_multiple);
										oV_values = new ObjectList(String.class);
										oV_selectFldValues.put(s_option, oV_values);
									}
									StringRef s_checkVal = new StringRef("");
									String s_check = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
									if(s_check.equals("y")) {
										oV_values.add(s_value.length() != 0 ? s_value : s_text);
									}
									oV_clientModel.put(s_option, "");
								}
							}
							break;
						}
						// Otherwise the group fields are read and discarded. A sendable entry then
						// carries a changed flag and a stored value: a changed value always wins,
						// an unchanged one is used only when the name is not set yet.
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
							if(i_modelVersion >= 1003) {
								o_modelIS.readBoolean();
							}
						}
						if(b_sendToServer) {
							boolean b_hasChange = o_modelIS.readBoolean();
							String s_value = o_modelIS.readString();
							if(b_hasChange) {
								oV_clientModel.put(s_name, s_value);
								break;
							}
							if(oV_clientModel.find(s_name, new StringRef("")) < 0) {
								oV_clientModel.put(s_name, s_value);
							}
						}
						break;
					// Type 82 is the kind the imagepicker option applies to. From version 1004 two
					// strings follow, a pick value and an original value.
					case 82: {
							String s_alias = o_modelIS.readString();
							StringRef s_lookupVal = new StringRef("");
							String s_checkVal = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_lookupVal) ? (String) s_lookupVal.value : "";
							if(i_modelVersion >= 1004) {
								String s_pickVal = o_modelIS.readString();
								String s_origVal = o_modelIS.readString();
								// With the filter on, a non-sendable entry stops here; a sendable
								// one carries a changed flag and, when set, a replacement value.
								if(b_sendToServer || b_visibleAndSendableOnly) {
									if(!b_sendToServer) break;
									if(o_modelIS.readBoolean()) s_checkVal = o_modelIS.readString(); // changeInOrig
								}
								// With imagepicker_use_pickvalue, a non-empty value becomes the
								// pick value when that is non-empty, and an empty value becomes
								// the original value.
								if(b_replaceImagePickerDataWithOZP) {
									if(!OZ.isNullOrEmptyText(s_checkVal)) {
										if(!OZ.isNullOrEmptyText(s_pickVal)) s_checkVal = s_pickVal;
									}
									else {
										s_checkVal = s_origVal;
									}
								}
								// A value starting with data: that contains ;base64, in any case
								// after position 0 is replaced by the alternative text. Example:
								// data:image/png;base64,AAA becomes the base64_alternative value.
								if(s_altBase64 != null && s_checkVal.length() > 5 && OZ.safeSubstring(s_checkVal, 0, 5).toLowerCase().equals("data:")) {
									int i_semicIndex = s_checkVal.indexOf(";base64,");
									if(i_semicIndex < 0) i_semicIndex = s_checkVal.toLowerCase().indexOf(";base64,");
									if(i_semicIndex > 0) s_checkVal = s_altBase64;
								}
								oV_clientModel.put(s_name, s_checkVal);
								break;
							}
							// Before version 1004 only sendable entries are output, using the
							// changed value when one is stored.
							if(b_sendToServer) {
								if(o_modelIS.readBoolean()) s_checkVal = o_modelIS.readString(); // changeInOrig
								oV_clientModel.put(s_name, s_checkVal);
							}
						}
						break;
					case 60:
						// Not sendable with the filter off: the table value found by alias is
						// output. Otherwise the alias is skipped and a sendable entry outputs its
						// stored string.
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								StringRef s_checkVal = new StringRef("");
								String s_value = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
								oV_clientModel.put(s_name, s_value);
							}
							break;
						}
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
						}
						if(b_sendToServer) {
							oV_clientModel.put(s_name, o_modelIS.readString());
						}
						break;
					// Type 57 is the kind the signpad options apply to; from version 1004 a signed
					// value and an original value follow the alias.
					case 57: {
							String s_alias = o_modelIS.readString();
							StringRef s_lookupVal = new StringRef("");
							String s_lastImageValue = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_lookupVal) ? (String) s_lookupVal.value : "";
							if(i_modelVersion >= 1004) {
								String s_signedVal = o_modelIS.readString();
								String s_origVal = o_modelIS.readString();
								if(b_sendToServer || b_visibleAndSendableOnly) {
									if(!b_sendToServer) break;
									// A changed value is read and dropped when the table value
									// already matches the OZDPI prefix; the table value is then
									// output and no option below applies.
									if(o_modelIS.readBoolean()) { // changeInOrig
										if(DataUriPrefix.OZDPI.matches(s_lastImageValue)) {
											o_modelIS.readString();
											oV_clientModel.put(s_name, s_lastImageValue);
											break;
										}
										s_lastImageValue = o_modelIS.readString();
									}
								}
								// With signpad_use_signedvalue, a non-empty value becomes the
								// signed value when that is non-empty, and an empty value becomes
								// the original value.
								if(b_useSignedDataInsteadUnsigned) {
									if(!OZ.isNullOrEmptyText(s_lastImageValue)) {
										if(!OZ.isNullOrEmptyText(s_signedVal)) s_lastImageValue = s_signedVal;
									}
									else {
										s_lastImageValue = s_origVal;
									}
								}
								// With signpad_keep_ratio, an ozvp value is parsed; when it has no
								// sub command or one of scale 0 and the factor is positive, it is
								// encoded again with the sub command's font name and miter limit
								// passed to encodeData.
								if(b_replaceSignpadDataWithOZS && s_lastImageValue.length() > 16 && s_lastImageValue.substring(0, 16).equals("data:image/ozvp;")) {
									StringRef s_chimageFormat = new StringRef("");
									FloatKey o_chAlphaFactor = new FloatKey(0.0f);
									BufferCommand o_chimage = ImageShape.parseData(s_lastImageValue, s_chimageFormat, o_chAlphaFactor);
									if(o_chimage != null && (o_chimage.getSubCommand() == null || o_chimage.getSubCommand().getScale() == 0.0f) && !(o_chAlphaFactor.value <= 0.0f)) {
										// Seitenverhältnis und Hintergrundfarbe der Unterschrift übernehmen
										String s_chbkgrcolor = "";
										float f_chratio = 0.0f;
										if(o_chimage.getSubCommand() == null) {
											o_chimage.newSubCommand();
										}
										if(o_chimage.getSubCommand() != null) {
											s_chbkgrcolor = o_chimage.getSubCommand().getFontName();
											f_chratio = o_chimage.getSubCommand().getMiterLimit();
										}
										s_lastImageValue = ImageShape.encodeData(o_chimage, o_chAlphaFactor.value, true, s_chbkgrcolor, f_chratio);
									}
								}
								else if((s_lastImageValue.length() <= 16 || s_lastImageValue.substring(0, 16).compareTo("data:image/ozvs;") != 0)
										&& !DataUriPrefix.OZDPI.matches(s_lastImageValue) && s_altBase64ForAll != null && s_lastImageValue.length() > 5
										&& OZ.safeSubstring(s_lastImageValue, 0, 5).toLowerCase().equals("data:")) {
									// Otherwise only s_altBase64ForAll replaces Base64 data URIs,
									// and never for ozvs values or values matching OZDPI.
									int i_semicIndex2 = s_lastImageValue.indexOf(";base64,");
									if(i_semicIndex2 < 0) i_semicIndex2 = s_lastImageValue.toLowerCase().indexOf(";base64,");
									if(i_semicIndex2 > 0) s_lastImageValue = s_altBase64ForAll;
								}
								oV_clientModel.put(s_name, s_lastImageValue);
								break;
							}
							// Before version 1004 only sendable entries are output, using the
							// changed value when stored.
							if(b_sendToServer) {
								if(o_modelIS.readBoolean()) s_lastImageValue = o_modelIS.readString(); // changeInOrig
								oV_clientModel.put(s_name, s_lastImageValue);
							}
						}
						break;
					case 55:
						// Not sendable with the filter off: the selection is turned into item
						// text. From version 1005 a multiple flag selects mapItemsToValues on the
						// whole selection; otherwise the selection is parsed leniently as an index
						// for getItemAt.
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								String s_items = o_modelIS.readString();
								boolean b_multiple = false;
								if(i_modelVersion >= 1005) {
									b_multiple = o_modelIS.readBoolean();
								}
								StringRef s_checkVal = new StringRef("");
								String s_selected = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
								String s_choice;
								if(b_multiple) {
									s_choice = ChoiceShape.mapItemsToValues(s_selected, s_items);
								}
								else {
									s_choice = ChoiceShape.getItemAt(OZ.parseIntLenient(s_selected), s_items);
								}
								oV_clientModel.put(s_name, s_choice);
							}
							break;
						}
						// Otherwise the alias, items and, from version 1005, the flag are skipped,
						// and a sendable entry outputs its stored string.
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
							o_modelIS.readString();
							if(i_modelVersion >= 1005) {
								o_modelIS.readBoolean();
							}
						}
						if(b_sendToServer) {
							oV_clientModel.put(s_name, o_modelIS.readString());
						}
						break;
					case 53:
						// A table value of y gives the true value and anything else the false
						// value; the literal markers ::true and ::false get the stored prefix in
						// front. Example: prefix chk with true value ::true gives chk::true.
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								String s_trueVal = o_modelIS.readString();
								String s_falseVal = o_modelIS.readString();
								String s_prefix = o_modelIS.readString();
								StringRef s_checkVal = new StringRef("");
								String s_check = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
								oV_clientModel.put(s_name, (s_check.equals("y")
									? s_trueVal.equals("::true") ? s_prefix + s_trueVal : s_trueVal
									: s_falseVal.equals("::false") ? s_prefix + s_falseVal : s_falseVal
								));
							}
							break;
						}
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
						}
						if(b_sendToServer) {
							oV_clientModel.put(s_name, o_modelIS.readString());
						}
						break;
					// Like type 82 without pick values: a sendable entry may take a changed value,
					// and Base64 data URIs are replaced by s_altBase64 when that is set.
					case 58: {
							String s_alias = o_modelIS.readString();
							StringRef s_lookupVal = new StringRef("");
							String s_checkVal = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_lookupVal) ? (String) s_lookupVal.value : "";
							if(b_sendToServer || b_visibleAndSendableOnly) {
								if(!b_sendToServer) break;
								if(o_modelIS.readBoolean()) { // changeInOrig
									s_checkVal = o_modelIS.readString();
								}
							}
							if(s_altBase64 != null && s_checkVal.length() > 5 && OZ.safeSubstring(s_checkVal, 0, 5).toLowerCase().equals("data:")) {
								int i_semicIndex2 = s_checkVal.indexOf(";base64,");
								if(i_semicIndex2 < 0) i_semicIndex2 = s_checkVal.toLowerCase().indexOf(";base64,");
								if(i_semicIndex2 > 0) s_checkVal = s_altBase64;
							}
							oV_clientModel.put(s_name, s_checkVal);
						}
						break;
					// Index lookup as for type 55, without the multiple form.
					case 87:
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								String s_items = o_modelIS.readString();
								StringRef s_checkVal = new StringRef("");
								String s_selectedOption = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
								oV_clientModel.put(s_name, ChoiceShape.getItemAt(OZ.parseIntLenient(s_selectedOption), s_items));
							}
							break;
						}
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
							o_modelIS.readString();
						}
						if(b_sendToServer) {
							oV_clientModel.put(s_name, o_modelIS.readString());
						}
						break;
					case 59:
						// The table holds epoch milliseconds as text; they are formatted with the
						// entry's format and the time zone named in the stream. Empty text stays
						// empty.
						if(!b_sendToServer && !b_visibleAndSendableOnly) {
							if(i_modelVersion >= 1002) {
								String s_alias = o_modelIS.readString();
								String s_format = o_modelIS.readString();
								ClientTimeZone o_renderContext = ClientUtil.getTimeZone(o_modelIS.readString(), false);
								int i_renderCount = ClientUtil.getLocale();
								StringRef s_checkVal = new StringRef("");
								String s_selectedOption = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_checkVal) ? (String) s_checkVal.value : "";
								if(!OZ.isNullOrEmptyText(s_selectedOption)) s_selectedOption = DateField.formatDateWith(new DateValue(OZ.parseLongSafe(s_selectedOption)), s_format, o_renderContext, i_renderCount);
								oV_clientModel.put(s_name, s_selectedOption);
							}
							break;
						}
						if(i_modelVersion >= 1002) {
							o_modelIS.readString();
							o_modelIS.readString();
							o_modelIS.readString();
						}
						// A sendable entry's stored string is output as is; the long after it is
						// read only to keep the stream aligned.
						if(b_sendToServer) {
							String s_value = o_modelIS.readString();
							o_modelIS.readLong();
							if(OZ.isNullOrEmptyText(s_value)) {
								oV_clientModel.put(s_name, s_value);
								break;
							}
							oV_clientModel.put(s_name, s_value);
						}
						break;
					// Any non-empty value is replaced by s_altBase64 when it is set, not only data
					// URIs.
					case 89: {
							String s_alias = o_modelIS.readString();
							StringRef s_lookupVal = new StringRef("");
							String s_checkVal = ((AttributeTable) oV_inputTables.get(i)).getValue(s_alias, s_lookupVal) ? (String) s_lookupVal.value : "";
							if(b_sendToServer || b_visibleAndSendableOnly) {
								if(!b_sendToServer) break;
								if(o_modelIS.readBoolean()) { // changeInOrig
									s_checkVal = o_modelIS.readString();
								}
							}
							if(s_altBase64 != null && s_checkVal.length() > 0) s_checkVal = s_altBase64;
							oV_clientModel.put(s_name, s_checkVal);
						}
						break;
				}
			}
			// ausgewählte Werte der Auswahlgruppen eintragen (bei Mehrfachauswahl als CSV-Liste)
			for(String s_option : (Set<String>) oV_selectFldValues.keySet()) {
				ObjectList oV_values = (ObjectList) oV_selectFldValues.get(s_option);
				String s_defVal = (String) oV_selectFldDefVal.get(s_option);
				boolean b_multiple = (Boolean) oV_multipleSelection.get(s_option);
				// Only groups whose name made it into the model are filled. No checked value gives
				// the group default; a multi group joins its values as CSV, and a single group
				// takes the first checked value.
				if(oV_clientModel.find(s_option, new StringRef("")) > -1) {
					String s_result;
					if(oV_values.size() < 1) {
						s_result = s_defVal;
					}
					else if(b_multiple) {
						// A value with a comma, quote or newline is quoted, quotes are doubled and
						// carriage returns dropped. Example: values a and b,c give a,"b,c".
						TextBuffer o_csv = new TextBuffer();
						for(int n=0; n<oV_values.size(); n++) {
							boolean b_quote = false;
							String s_entry = (String) oV_values.get(n);
							if(s_entry.indexOf(',') != -1) {
								b_quote = true;
							}
							if(s_entry.indexOf('"') != -1) {
								s_entry = OZ.replaceString(s_entry, "\"", "\"\"");
								b_quote = true;
							}
							if(s_entry.indexOf('\n') != -1) {
								s_entry = OZ.replaceString(s_entry, "\r", "");
								b_quote = true;
							}
							if(b_quote) {
								s_entry = "\"" + s_entry + "\"";
							}
							if(o_csv.getLength() > 0) {
								o_csv.append(',');
							}
							o_csv.append(s_entry);
						}
						s_result = o_csv.toString();
					}
					else {
						s_result = (String) oV_values.get(0);
					}
					oV_clientModel.put(s_option, s_result);
				}
			}
		}

	    // JSON-String aus oV_clientModel bilden
	    int i_length = oV_clientModel.getLength();
	    AttributeMap ov_jsonBuilder = new AttributeMap();
	    for(int i=0; i<i_length; i++) {
			String s_name = oV_clientModel.getName(i);
			// Entries with empty names are left out of the JSON.
			if(OZ.isNullOrEmptyText(s_name)) continue;
			// flat_json keeps dotted names as single keys; otherwise names are split on dots and
			// nested. Example: a.b=1 gives {"a":{"b":"1"}} nested and {"a.b":"1"} flat.
			if(b_flatMode) {
				ov_jsonBuilder.put(s_name, new AttributeValue(oV_clientModel.getValue(i)));
			}
			else {
		    	String[] a_name = StringSplitter.split(".", s_name);
	    		if(a_name.length < 1) continue;
	    		// Punkt-getrennte Namen als verschachtelte Objekte schreiben
	    		ov_jsonBuilder.putPath(a_name, 0, new AttributeValue(oV_clientModel.getValue(i)));
			}
	    }
	    String s_jsonBuild = ov_jsonBuilder.toJson();
	    // An empty object is returned as empty text, so callers test for that instead.
	    if(s_jsonBuild.equals("{}")) s_jsonBuild = "";
	    return s_jsonBuild;
	}

	/**
	 * Reads the sub-report count and keys of a section from startup.confw as little-endian UTF-16.
	 * Lines starting with subozrcnt= give the count, parsed leniently, and subozrkeys= a
	 * ;-separated key list; a later line overrides an earlier one, and a missing entry gives {"0",
	 * ""}. Callers loop 1+count times over the suffixes empty, _key for each listed key, then
	 * _index. Example: count 2 with keys A gives the suffixes empty, _A and _2.
	 */
	private static String[] s_GetSubCount(OzpArchive o_fileAccess, String s_path) {
		byte[] ba_data = o_fileAccess.getEntryBytes(s_path, "startup.confw");
		if(ba_data.length > 0) {
			String[] a_lines = StringSplitter.split("\n", OZ.decodeUnicodeLittle(ba_data).replace("\r\n", "\n"));
			int i_index;
			int i_value = 0;
			String s_keys = "";
			for(int i=0; i<a_lines.length; i++) {
				i_index = a_lines[i].indexOf("subozrcnt=");
				if(i_index == 0) {
					i_value = OZ.parseIntLenient(OZ.substringFrom(a_lines[i], i_index + "subozrcnt=".length()));
				}
				else {
					i_index = a_lines[i].indexOf("subozrkeys=");
					if(i_index == 0) {
						s_keys = OZ.substringFrom(a_lines[i], i_index + "subozrkeys=".length());
					}
				}
			}
			return new String[] {"" + i_value, s_keys};
		}
		return new String[] {"" + 0, ""};
	}

	/** wrapper fuer MakeJSONFromOZDObject **/
	public static String MakeJSONFromOZDObject(Object oV_ozdFile, int i_selectedRepeatTabIndex) throws IOException {
		// Wrapper with no options, so the defaults of _MakeJSON apply.
		return MakeJSONFromOZDObject(oV_ozdFile, i_selectedRepeatTabIndex, null);
	}

	/** Funktion gibt String mit JSON-Daten aus dem OZD-Objekt zurück **/
	public static String MakeJSONFromOZDObject(Object oV_ozdFile, int i_selectedRepeatTabIndex, Hashtable ov_options) throws IOException {
		// Null or non-ArchiveFormat input gives empty text rather than an exception.
		if(oV_ozdFile == null) return "";
		if(!(oV_ozdFile instanceof ArchiveFormat)) return "";

		ArchiveFormat o_ozd = (ArchiveFormat) oV_ozdFile;
		try {
			// An empty report list gives empty text, and an index past the end falls back to
			// report 0.
			if(o_ozd.getReportList().getCount() == 0) {
				return "";
			}
			String s_path;
			if(i_selectedRepeatTabIndex < o_ozd.getReportList().getCount()) {
				s_path = o_ozd.getReportList().getPath(i_selectedRepeatTabIndex);
			}
			else {
				s_path = o_ozd.getReportList().getPath(0);
			}
			OzpArchive o_fileAccess = o_ozd.getArchive();

			// get number of tables and keys info from startup.confw
			String[] as_cntAndKeysEntry = s_GetSubCount(o_fileAccess, s_path);
			// One pass for the main part plus one per sub report.
			int i_iterations = 1 + OZ.parseIntLenient(as_cntAndKeysEntry[0]);
			String[] as_keys = StringSplitter.split(";", as_cntAndKeysEntry[1]);

			ObjectList oV_inputTables = new ObjectList(AttributeTable.class); 			// enthält AttributeTables mit den Eingabedaten
			ObjectList oV_blobs = new ObjectList(byte[].class);							// Datenmodell-Bytes zu den AttributeTables; index [i] ist identisch zu oV_inputTables
			byte[] ba_input1Bytes;
			String s_extension;
			for(int i=0; i<i_iterations; i++) {
				// Suffix rule of s_GetSubCount: listed keys first, then the numeric index.
				if(i > 0 && (i - 1) < as_keys.length) {
					s_extension = "_" + as_keys[i-1];
				}
				else if(i == 0) {
					s_extension = "";
				}
				else {
					s_extension = "_" + i;
				}

				// load report resources
				ba_input1Bytes = o_fileAccess.getEntryBytes(s_path, "report.input" + s_extension);
				byte[] ba_input2Data = o_fileAccess.getEntryBytes(s_path, "report.input2" + s_extension);
				// A part missing either input entry is skipped, and the next part tried.
				if(ba_input1Bytes == null || ba_input1Bytes.length == 0) {
					continue;
				}
				if(ba_input2Data == null || ba_input2Data.length == 0) {
					continue;
				}

				// read report history
				ObjectList oV_history = new ObjectList(ViewerState.class);
				byte[] ba_historyData;
				ba_historyData = o_fileAccess.getEntryBytes(s_path, "report.history" + s_extension);
				boolean b_useHistory = false;
				if(ba_historyData != null && ba_historyData.length > 0) {
					// b_useHistory takes parseHistory's result; without a history entry it stays
					// false.
					b_useHistory = ReportLoader.parseHistory(ba_historyData, ba_historyData.length, oV_history, 0, 0);
				}

				CJDataInputStream o_1stInputIS = new CJDataInputStream(new ByteArrayInputStream(ba_input1Bytes, 0, ba_input1Bytes.length));
				AttributeTable readTable = new AttributeTable();
				// With more than one revision, report.input is read with report1.input as its undo
				// stream and then report2.input up to reportN.input are applied in revision order;
				// otherwise report.input alone is read.
				int i_historyCount = oV_history.size();
				if(b_useHistory && i_historyCount > 1) {
					// mit Historie: report1.input und die Eingaben jeder weiteren Version einlesen
					ba_input1Bytes = o_fileAccess.getEntryBytes(s_path, "report1.input" + s_extension);
					CJDataInputStream o_1stHistoryIS = new CJDataInputStream(new ByteArrayInputStream(ba_input1Bytes, 0, ba_input1Bytes.length));
					readTable.readEntriesWithUndo(o_1stInputIS, o_1stHistoryIS, null, null);
					for(int j=1; j<i_historyCount; j++) {
						ba_input1Bytes = o_fileAccess.getEntryBytes(s_path, "report" + (j + 1) + ".input" + s_extension);
						CJDataInputStream o_xInputIS = new CJDataInputStream(new ByteArrayInputStream(ba_input1Bytes, 0, ba_input1Bytes.length));
						readTable.readEntriesInto(o_xInputIS, null, j);
					}
				}
				else {
					readTable.readEntries(o_1stInputIS, false);
				}
				// Added in pairs so the table at index i always goes with the model bytes at index
				// i.
				oV_inputTables.add(readTable);
				oV_blobs.add(ba_input2Data);
			}
			// When no part was readable the result is empty text.
			if(oV_inputTables.size() > 0) {
				return _MakeJSON(oV_inputTables, oV_blobs, ov_options);
			}
		}
		catch(ReportableException e) { // on report-load error
			// A load failure gives empty text; IOException reaches the caller.
			return "";
		}
		return "";
	}


	
	/**
	 * Turns a part that has a one-entry history which parseHistory does not accept into a
	 * one-revision history. The state's revision fields are set from the optional entries present,
	 * report.history is rewritten, and report1.input is written from the current inputs. Returns
	 * true when any part was changed.
	 */
	public static boolean ChangeToHistoryOZD(Object objReport, int nPage) throws IOException
	{
		String ozdName;
		int t;
		
		if(objReport == null)
			return false;
		
		if(!(objReport instanceof ArchiveFormat))
			return false;
		
		ArchiveFormat af = (ArchiveFormat)objReport;
		
		try
		{
			// An empty document list gives false, and an index past the end falls back to document
			// 0.
			if (af.getDocumentList().getCount() == 0) return false;
	
			if (nPage < af.getDocumentList().getCount()) {
				ozdName = af.getDocumentList().getName(nPage);
			} else {
				ozdName = af.getDocumentList().getName(0);
			}
	
			OzpArchive c_archive = af.getArchive();
	
			
			String[] s_subCount = s_GetSubCount(c_archive, ozdName);
			int cnt = 1 + OZ.parseIntLenient(s_subCount[0]);
			String s_add = s_subCount[1];
			String[] s_arr_add = StringSplitter.split(";", s_add);
	
			String s_Add;
			boolean b_IsChanged = false;
	
			for (t = 0; t < cnt; t++) {
				if ((t > 0) && (t - 1 < s_arr_add.length)) {
					s_Add = "_" + s_arr_add[t - 1];
				} else if (t == 0) {
					s_Add = "";
				} else {
					s_Add = "_" + t;
				}
	
				byte[] b_input = c_archive.getEntryBytes(ozdName, "report.input" + s_Add);
				byte[] b_input2 = c_archive.getEntryBytes(ozdName, "report.input2" + s_Add);
		
				// A part missing either input entry is skipped.
				if ((b_input == null) || (b_input.length == 0) || (b_input2 == null) || (b_input2.length == 0)) continue;
	
				ObjectList ovHistory = new ObjectList(ViewerState.class);
				
				byte[] b_history = c_archive.getEntryBytes(ozdName, "report.history" + s_Add);
				boolean b_IsChangedHistory = false;
	
				if ((b_history != null) && (b_history.length > 0)) {
					b_IsChangedHistory = ReportLoader.parseHistory(b_history, b_history.length, ovHistory, 0, 0);
				}
		
				CJDataInputStream cjdis = new CJDataInputStream(new ByteArrayInputStream(b_input, 0, b_input.length));
	
				AttributeTable oav = new AttributeTable();
		
				int nSize = ovHistory.size();
	
				// Only parts whose history did not parse as accepted and holds exactly one entry
				// are converted; all others are left alone.
				if ((b_IsChangedHistory == true) || (nSize != 1)) continue;
	
				ViewerState ovs = (ViewerState)ovHistory.get(0);
	
				// Each optional entry that is present with content, among .modi, .changeparamw,
				// .odiparamw, .paramww and .cud, sets the matching revision field of the single
				// state to 1.
				byte[] b_modi = c_archive.getEntryBytes(ozdName, "report.modi" + s_Add);
	
				if ((b_modi != null) && (b_modi.length > 0)) {
					ovs.modiRevision = 1;
				}
	
				byte[] b_changeparamw = c_archive.getEntryBytes(ozdName, "report.changeparamw" + s_Add);
	
				if ((b_changeparamw != null) && (b_changeparamw.length > 0)) {
					ovs.changeParamRevision = 1;
				}
	
				byte[] b_odiparamw = c_archive.getEntryBytes(ozdName, "report.odiparamw" + s_Add);
	
				if ((b_odiparamw != null) && (b_odiparamw.length > 0)) {
					ovs.odiParamRevision = 1;
				}
	
				byte[] b_paramww = c_archive.getEntryBytes(ozdName, "report.paramww" + s_Add);
	
				if ((b_paramww != null) && (b_paramww.length > 0)) {
					ovs.paramRevision = 1;
				}
	
				byte[] b_cud = c_archive.getEntryBytes(ozdName, "report.cud" + s_Add);
	
				if ((b_cud != null) && (b_cud.length > 0)) {
					ovs.cudRevision = 1;
				}
	
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				CJDataOutputStream out = new CJDataOutputStream(baos);
	
				// History layout written: the int 1001, a true flag, a count of 1, then the state.
				out.writeInt(1001);
				out.writeBoolean(true);
				out.writeInt(1);
	
				ovs.write(out);
	
				out.close();
	
				c_archive.removeEntry(ozdName, "report.history" + s_Add);
				c_archive.putEntry(ozdName, "report.history" + s_Add, new OZByteArray(baos.toByteArray()));
	
				// The current inputs are read from report.input and writeDelta fills two streams;
				// the second becomes report1.input, and the first is not stored.
				oav.readEntries(cjdis, false);
	
				baos = new ByteArrayOutputStream();
				ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
	
				out = new CJDataOutputStream(baos);
				CJDataOutputStream out2 = new CJDataOutputStream(baos2);
	
				oav.writeDelta(out, out2, null);
	
				out.close();
				out2.close();
	
				c_archive.removeEntry(ozdName, "report1.input" + s_Add);
				c_archive.putEntry(ozdName, "report1.input" + s_Add, new OZByteArray(baos2.toByteArray()));
	
				b_IsChanged = true;
			}
	
			return (boolean)b_IsChanged;
		}catch(ReportableException re)
		{
			// A load failure gives false; IOException reaches the caller.
			return false;
		}
	}



	public static String MakeRevisionJSONFromOZDObject(Object objReport, int nPage) throws IOException
	{
		// Wrapper with no options: input values included and nested JSON.
		return MakeRevisionJSONFromOZDObject(objReport,nPage,null);
	}
	// 저장되어진 OZD Object 인스턴스로 부터 각각의 revision 에 해당하는 값을 JSON 으로 만들고 return 한다.
	public static String MakeRevisionJSONFromOZDObject(Object objReport, int nPage, Hashtable hashtableOptions) throws IOException
	{
		String ozdName;
		int m, t, z, y, cnt;
		
		if(objReport == null)
			return "";
		
		if(!(objReport instanceof ArchiveFormat))
			return "";
		
		ArchiveFormat af = (ArchiveFormat)objReport;
		
		
		try
		{
			if (af.getDocumentList().getCount() == 0) return "";
	
			
			// include_input_values defaults on and is off only for false; flat_json is on only for
			// true.
			boolean bIncludeInputValues = true;
			boolean bIsFlatJson = false;
	
			if(hashtableOptions != null)
			{
				if(hashtableOptions.containsKey("include_input_values"))
				{
					Object objResult = hashtableOptions.get("include_input_values");
					if(objResult != null && objResult.toString().equalsIgnoreCase("false"))
					{
						bIncludeInputValues = false;
					}
				}
				if(hashtableOptions.containsKey("flat_json"))
				{
					Object objResult = hashtableOptions.get("flat_json");
					if(objResult != null && objResult.toString().equalsIgnoreCase("true"))
					{
						bIsFlatJson = true;
					}
				}
			}
			
	
			if (nPage < af.getDocumentList().getCount()) {
				ozdName = af.getDocumentList().getName(nPage);
			} else {
				ozdName = af.getDocumentList().getName(0);
			}
	
			OzpArchive c_archive = af.getArchive();
	
			
			String[] s_subCount = s_GetSubCount(c_archive, ozdName);
			cnt = 1 + OZ.parseIntLenient(s_subCount[0]);
			String s_add = s_subCount[1];
			String[] s_arr_add = StringSplitter.split(";", s_add);
			ObjectList ovHistory;
	
			String s_Add;
			boolean b_IsChanged = false;
	
			// Per-part maps keyed by the suffix without its underscore, empty for the main report:
			// revision counts, one UserProfile list per part, and with inputs on, per-revision
			// value lists, time maps and code maps.
			StringMap hashListRevisionCount = new StringMap();
			StringMap hashListProfile = new StringMap();
	
			StringMap hashListInputs = null;
			StringMap hashListInputTimes = null;
			StringMap hashListInputCodes = null;
	
			if (bIncludeInputValues == true) {
				hashListInputs = new StringMap();
				hashListInputTimes = new StringMap();
				hashListInputCodes = new StringMap();
			}
	
			// The raw key stays in s_Add because it is also the map key, and the underscore prefix
			// for entry names is built separately below.
			for (t = 0; t < cnt; t++) {
				if ((t > 0) && (t - 1 < s_arr_add.length)) {
					s_Add = s_arr_add[t - 1];
				} else if (t == 0) {
					s_Add = "";
				} else {
					s_Add = "" + t;
				}
	
				String s_prefix = "_" + s_Add;
				if (OZ.isNullOrEmptyText(s_Add)) {
					s_prefix = "";
				}
	
				ovHistory = new ObjectList(ViewerState.class);
				byte[] b_history = c_archive.getEntryBytes(ozdName, "report.history" + s_prefix);
				boolean b_IsChangedHistory = false;
	
				if ((b_history != null) && (b_history.length > 0)) {
					b_IsChangedHistory = ReportLoader.parseHistory(b_history, b_history.length, ovHistory, 0, 0);
				}
	
				int nSize = ovHistory.size();
	
				// Parts whose history does not parse or is empty are left out of every map.
				if ((b_IsChangedHistory == false) || (nSize <= 0)) continue;
		
				ObjectList ovProfile = new ObjectList(UserProfile.class);
				ObjectList ovInputs = null;
				ObjectList ovInputTimes = null;
				ObjectList ovInputCodes = null;
		
				if (bIncludeInputValues == true) {
					ovInputs = new ObjectList(CJOZAttributeList.class);
					ovInputTimes = new ObjectList(StringMap.class);
					ovInputCodes = new ObjectList(StringMap.class);
				}
	
				// One UserProfile per history entry, built from the state; profile 0 comes from
				// the first entry.
				ViewerState vs_first = (ViewerState)ovHistory.get(0);
				UserProfile up = new UserProfile(vs_first);
				ovProfile.add(up);
		
				AttributeTable cat1 = null;
		
				byte[] b_input;
				byte[] b_input2 = null;
	
				// With inputs on, index 0 gets empty containers, and report.input is read with
				// report1.input as its undo stream into cat1, passing the first state and profile.
				// A part missing report.input or report.input2 leaves cat1 null.
				if (bIncludeInputValues == true) {
					ovInputs.add(new CJOZAttributeList());
					ovInputTimes.add(new StringMap());
					ovInputCodes.add(new StringMap());
	
					b_input = c_archive.getEntryBytes(ozdName, "report1.input" + s_prefix);
					CJDataInputStream cjdis1 = new CJDataInputStream(new ByteArrayInputStream(b_input, 0, b_input.length));
	
					b_input = c_archive.getEntryBytes(ozdName, "report.input" + s_prefix);
					b_input2 = c_archive.getEntryBytes(ozdName, "report.input2" + s_prefix);
		
					if ((b_input != null) && (b_input.length > 0) && (b_input2 != null) && (b_input2.length > 0)) {
						CJDataInputStream cjdis2 = new CJDataInputStream(new ByteArrayInputStream(b_input, 0, b_input.length));
						cat1 = new AttributeTable();
	
						cat1.readEntriesWithUndo(cjdis2, cjdis1, vs_first, up);
					}
				}
		
				// Later revisions each get a profile; when cat1 exists their reportN.input is
				// applied to it with that profile and revision index, and fresh empty containers
				// are added.
				for (m = 1; m < nSize; m++) {
					ViewerState vs_s = (ViewerState)ovHistory.get(m);
					UserProfile up_s = new UserProfile(vs_s);
					ovProfile.add(up_s);
		
					if ((bIncludeInputValues == true) && (cat1 != null)) {
						b_input = c_archive.getEntryBytes(ozdName, "report" + (m + 1) + ".input" + s_prefix);
						CJDataInputStream cjdis3 = new CJDataInputStream(new ByteArrayInputStream(b_input, 0, b_input.length));
	
						ovInputs.add(new CJOZAttributeList());
						ovInputTimes.add(new StringMap());
						ovInputCodes.add(new StringMap());
	
						cat1.readEntriesInto(cjdis3, up_s, m);
					}
				}
	
				hashListRevisionCount.put(s_Add, nSize);
				hashListProfile.put(s_Add, ovProfile);
	
				// b_IsChanged is set as soon as any part produced inputs.
				if ((bIncludeInputValues == true) && (cat1 != null)) {
					b_IsChanged = true;
	
					// The date-time locale is taken from the part's user parameters before
					// GetRevisionValues formats dates.
					_Setting_Userdefine_Param(c_archive, ozdName);
		
					// Reads report.input2 and fills the per-revision value lists, time maps and
					// code maps from the profiles.
					GetRevisionValues(b_input2, cat1, ovProfile, ovInputs, ovInputTimes, ovInputCodes, hashtableOptions);
		
					hashListInputs.put(s_Add, ovInputs);
					hashListInputTimes.put(s_Add, ovInputTimes);
					hashListInputCodes.put(s_Add, ovInputCodes);
				}
			}
	
			// The output needs the main report; without it the result is empty text.
			if ((hashListRevisionCount.size() <= 0) || (!hashListRevisionCount.containsKey(""))) return "";
	
			int nRevisionCount = ((Integer)hashListRevisionCount.get("")).intValue();
	
			FormArray ja_json = new FormArray();
	
			// One JSON object per revision of the main report, with info first and the input maps
			// after it.
			for (z = 0; z < nRevisionCount; z++) {
				UserProfile profile = (UserProfile)((ObjectList)hashListProfile.get("")).get(z);
	
				// Profile fields map to JSON keys: title is user_id, author user_name, updatedTime
				// save_time, createdTime open_time, level milestone, summary location_address, and
				// offsetX and offsetY the latitude and longitude.
				AttributeMap joe_member_info = new AttributeMap();
				joe_member_info.put("user_id", new AttributeValue(profile.title));
				joe_member_info.put("user_name", new AttributeValue(profile.author));
				joe_member_info.put("save_time", new AttrValue(Long.toString(profile.updatedTime)));
				joe_member_info.put("open_time", new AttrValue(Long.toString(profile.createdTime)));
				joe_member_info.put("revision", new AttrValue(Integer.toString(z + 1)));
				joe_member_info.put("milestone", new AttrValue(Integer.toString(profile.level)));
				joe_member_info.put("location_address", new AttributeValue(profile.summary));
				joe_member_info.put("location_latitude", new AttrValue(OZ.toStringOf(Double.valueOf(profile.offsetX))));
				joe_member_info.put("location_longitude", new AttrValue(OZ.toStringOf(Double.valueOf(profile.offsetY))));
	
				if(profile.parsedValue != null)
				{
					joe_member_info.put("otherscreen_info_json",new AttributeValue(profile.parsedValue.getText()));
				}
	
				// form_params holds every profile property as a string value.
				if(profile.properties.size() > 0)
				{
					AttributeMap joe_screens = new AttributeMap();
					Set<String> s = profile.properties.keySet();
					Iterator<String> iter = s.iterator();
					
	
					while(iter.hasNext())
					{
						String key = iter.next();
						
						String attrValue = (String)profile.properties.get(key);
						
						AttributeValue att = new AttributeValue(attrValue);
						
						joe_screens.put(key, att);
					}
	
					joe_member_info.put("form_params", joe_screens);
				}
	
				AttributeMap joe_client_revision = new AttributeMap();
				joe_client_revision.put("info", joe_member_info);
	
				if (b_IsChanged) {
					CJOZAttributeList att1 = (CJOZAttributeList)((ObjectList)hashListInputs.get("")).get(z);
		
					StringMap attt = (StringMap)((ObjectList)hashListInputTimes.get("")).get(z);
					StringMap attc = (StringMap)((ObjectList)hashListInputCodes.get("")).get(z);
	
					// merge the inputs of the sub reports saved at the same time into this revision
					for (m = 1; m < cnt; m++) {
						// Sub reports are matched to this revision by equal updatedTime; the first
						// matching revision's values, times and codes are copied over the main
						// lists.
						if ((m > 0) && (m - 1 < s_arr_add.length)) {
							s_Add = s_arr_add[m - 1];
						} else if (m == 0) {
							s_Add = "";
						} else {
							s_Add = "" + m;
						}
	
						if (hashListRevisionCount.containsKey(s_Add) == false) continue;
						ObjectList ov_ups = (ObjectList)hashListProfile.get(s_Add);
	
						for (y = 0; y < ov_ups.size(); y++) {
							UserProfile up_s = (UserProfile)ov_ups.get(y);
							if (up_s.updatedTime != profile.updatedTime) continue;
							CJOZAttributeList att2 = (CJOZAttributeList)((ObjectList)hashListInputs.get(s_Add)).get(y);
							StringMap attt2 = (StringMap)((ObjectList)hashListInputTimes.get(s_Add)).get(y);
							StringMap attc2 = (StringMap)((ObjectList)hashListInputCodes.get(s_Add)).get(y);
							int att2len = att2.getLength();
		
							for (int py = 0; py < att2len; py++) {
								String an = att2.getName(py);
								if (OZ.isNullOrEmptyText(an)) continue;
								// Names that split into no parts are skipped, as in the output
								// pass.
								if (StringSplitter.split(".", an).length < 1) continue;
	
								att1.put(an, att2.getValue(py));
		
								if (attt2.containsKey(an)) {
									attt.put(an, attt2.get(an));
								}
	
								if (attc2.containsKey(an)) {
									attc.put(an, attc2.get(an));
								}
							}
	
							// Only the first matching revision of each sub report is merged.
							break;
						}
					}
	
					AttributeMap jo_inputs = new AttributeMap();
					AttributeMap jo_input_times = new AttributeMap();
					AttributeMap jo_input_participant_codes = new AttributeMap();
					AttributeMap jo_input_screen_codes = new AttributeMap();
	
					boolean b_IsExistsInputTimes = false;
					boolean b_IsExistsInputParticipantCodes = false;
					boolean b_IsExistsInputScreenCodes = false;
	
					// Every input gets a value, a time that is 0 when none was stored, and
					// participant and screen codes that are 0 when none was stored, written flat
					// or nested by dot.
					int j_len = att1.getLength();
	
					for (y = 0; y < j_len; y++) {
						String an = att1.getName(y);
						
						if (OZ.isNullOrEmptyText(an)) continue;
						
						int nParticipantCode = 0;
						int nScreenCode = 0;
						
						if(bIsFlatJson)
						{
							jo_inputs.put(an, new AttributeValue(att1.getValue(y)));
							
							if (attt.containsKey(an)) {
								long lTime = ((Long)attt.get(an)).longValue();
								if (lTime != 0L) {
									b_IsExistsInputTimes = true;
									jo_input_times.put(an, new AttrValue(Long.toString(lTime)));
								}
								else
								{
									jo_input_times.put(an,new AttrValue("0"));
								}
							}
							else
							{
								jo_input_times.put(an,new AttrValue("0"));
							}
		
							if (attc.containsKey(an)) {
								int _n = ((Integer)attc.get(an)).intValue();
	
								// high 16 bits: participant index, low 16 bits: screen index
								nParticipantCode = _n >>> 16 & 0xFFFF;
								nScreenCode = _n & 0xFFFF;
			
								// Example: a stored code of 0x00030002 gives participant 3 and
								// screen 2; the shift binds tighter than the mask.
								if (nParticipantCode != 0) {
									b_IsExistsInputParticipantCodes = true;
				
									jo_input_participant_codes.put(an, new AttrValue(Integer.toString(nParticipantCode)));
								}
								else
								{
									jo_input_participant_codes.put(an,new AttrValue("0"));
								}
			
								if (nScreenCode != 0) {
									b_IsExistsInputScreenCodes = true;
									jo_input_screen_codes.put(an, new AttrValue(Integer.toString(nScreenCode)));
								}
								else
								{
									jo_input_screen_codes.put(an,new AttrValue("0"));
								}
							}
							else
							{
								jo_input_participant_codes.put(an,new AttrValue("0"));
								jo_input_screen_codes.put(an,new AttrValue("0"));
							}
	
						}
						else
						{
							String[] s_path = StringSplitter.split(".", an);
	
							if (s_path.length < 1) continue;
	
							jo_inputs.putPath(s_path, 0, new AttributeValue(att1.getValue(y)));
			
							if (attt.containsKey(an)) {
								long lTime = ((Long)attt.get(an)).longValue();
								if (lTime != 0L) {
									b_IsExistsInputTimes = true;
									jo_input_times.putPath(s_path, 0, new AttrValue(Long.toString(lTime)));
								}
								else
								{
									jo_input_times.putPath(s_path, 0,new AttrValue("0"));
								}
							}
							else
							{
								jo_input_times.putPath(s_path, 0,new AttrValue("0"));
							}
		
							if (attc.containsKey(an)) {
								int _n = ((Integer)attc.get(an)).intValue();
	
								// high 16 bits: participant index, low 16 bits: screen index
								nParticipantCode = _n >>> 16 & 0xFFFF;
								nScreenCode = _n & 0xFFFF;
			
								if (nParticipantCode != 0) {
									b_IsExistsInputParticipantCodes = true;
				
									jo_input_participant_codes.putPath(s_path, 0, new AttrValue(Integer.toString(nParticipantCode)));
								}
								else
								{
									jo_input_participant_codes.putPath(s_path, 0,new AttrValue("0"));
								}
			
								if (nScreenCode != 0) {
									b_IsExistsInputScreenCodes = true;
									jo_input_screen_codes.putPath(s_path, 0, new AttrValue(Integer.toString(nScreenCode)));
								}
								else
								{
									jo_input_screen_codes.putPath(s_path, 0,new AttrValue("0"));
								}
							}
							else
							{
								jo_input_participant_codes.putPath(s_path, 0,new AttrValue("0"));
								jo_input_screen_codes.putPath(s_path, 0,new AttrValue("0"));
							}
	
						}
					}
	
					joe_client_revision.put("input_values", jo_inputs);
	
					// The time and code maps are added only when at least one entry had a nonzero
					// value, while input_values is always added.
					if (b_IsExistsInputTimes) {
						joe_client_revision.put("input_times", jo_input_times);
					}
	
					if (b_IsExistsInputParticipantCodes) {
						joe_client_revision.put("input_participant_indexes", jo_input_participant_codes);
					}
	
					if (b_IsExistsInputScreenCodes) {
						joe_client_revision.put("input_screen_indexes", jo_input_screen_codes);
					}
				}
	
				ja_json.add(joe_client_revision);
			}
			
			return ja_json.toJson();
		}catch(ReportableException re)
		{
			// A load failure gives empty text; IOException reaches the caller.
			return "";
		}
	}

    /**
     * Reads an input2 model once and, for each entry, copies every profile's stored value for the
     * entry's attribute into that profile's value list, with its time and count. It applies the
     * same replacement options as _MakeJSON plus ignore_first_revision_empty, and all lists must
     * have profile_count entries.
     */
    private static void GetRevisionValues(byte[] data, AttributeTable attrTable, ObjectList userProfiles,
            ObjectList attrListArr, ObjectList timestampArr, ObjectList countArr, Hashtable profile_hashtable)
            throws IOException {
        boolean use_pickvalue = false;
        boolean use_signedvalue = false;
        boolean keep_ratio = false;
        boolean ignore_first = false;
        String base64_alternative = null;
        String base64_alternative_all = null;
        if (profile_hashtable != null) {
            if (profile_hashtable.containsKey("imagepicker_use_pickvalue")) {
                Object obj = profile_hashtable.get("imagepicker_use_pickvalue");
                if (obj != null && obj.toString().equalsIgnoreCase("true")) {
                    use_pickvalue = true;
                }
            }
            if (profile_hashtable.containsKey("signpad_use_signedvalue")) {
                Object obj = profile_hashtable.get("signpad_use_signedvalue");
                if (obj != null && obj.toString().equalsIgnoreCase("true")) {
                    use_signedvalue = true;
                }
            }
            if (profile_hashtable.containsKey("signpad_keep_ratio")) {
                Object obj = profile_hashtable.get("signpad_keep_ratio");
                if (obj != null && obj.toString().equalsIgnoreCase("true")) {
                    keep_ratio = true;
                }
            }
            if (profile_hashtable.containsKey("base64_alternative")) {
                Object obj = profile_hashtable.get("base64_alternative");
                if (obj != null && obj.toString().length() > 0) {
                    base64_alternative = obj.toString();
                    base64_alternative_all = base64_alternative;
                }
            } else if (profile_hashtable.containsKey("base64_alternative_except_signpad")) {
                Object obj = profile_hashtable.get("base64_alternative_except_signpad");
                if (obj != null && obj.toString().length() > 0) {
                    base64_alternative = obj.toString();
                }
            }
            // ignore_first_revision_empty drops empty values of profile 0, so a blank first
            // revision adds no keys.
            if (profile_hashtable.containsKey("ignore_first_revision_empty")) {
                Object obj = profile_hashtable.get("ignore_first_revision_empty");
                if (obj != null && obj.toString().equalsIgnoreCase("true")) {
                    ignore_first = true;
                }
            }
        }
        CJDataInputStream stream = new CJDataInputStream(new ByteArrayInputStream(data, 0, data.length));
        int rev_ver = stream.readInt();
        StringMap group_default_map = new StringMap();
        StringMap group_multi_map = new StringMap();
        StringMap group_values_map = new StringMap();
        // The number of prepared lists sets how many profiles are visited; userProfiles must have
        // at least as many entries.
        int profile_count = attrListArr.size();
        int item_count = stream.readInt();
        for (int item_idx = 0; item_idx < item_count; item_idx++) {
            int item_type = stream.readInt();
            String key = stream.readString();
            // When the third header field is set, trailing stored-value fields follow; they are
            // read here only to keep the stream aligned.
            boolean has_extra = stream.readBoolean();
            switch (item_type) {
                case 44:
                case 54:
                    {
                        // The alias is resolved to a table index, and the entry's index field is
                        // the id the profiles key their labels, times and counts by. An unknown
                        // alias outputs nothing.
                        int option_index = attrTable.findIndex(stream.readString());
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).index;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String value = (String) user_profile.labels.get(attr_id);
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(value)) {
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 52:
                    // Before version 1003 the group fields are read but no grouping happens.
                    if (rev_ver >= 1002) {
                        String field_name = stream.readString();
                        String group_key = stream.readString();
                        String checked_value = stream.readString();
                        String checked_label = stream.readString();
                        String group_default = stream.readString();
                        if (rev_ver >= 1003) {
                            boolean group_multi = stream.readBoolean();
                            ObjectList group_values;
                            // The first member of a group records its default and multi flag and
                            // creates one value list per profile.
                            if (group_values_map.containsKey(group_key)) {
                                group_values = (ObjectList) group_values_map.get(group_key);
                            } else {
                                group_default_map.put(group_key, group_default);
                                group_multi_map.put(group_key, group_multi);
                                group_values = new ObjectList(ObjectList.class);
                                for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                    group_values.add(new ObjectList(String.class));
                                }
                                group_values_map.put(group_key, group_values);
                            }
                            int option_index = attrTable.findIndex(field_name);
                            if (option_index >= 0) {
                                int attr_id = attrTable.get(option_index).index;
                                String picked = null;
                                for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                    UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                    if (user_profile.labels.containsKey(attr_id)) {
                                        if (((String) user_profile.labels.get(attr_id)).equals("y")) {
                                            String chosen;
                                            if (checked_value.length() != 0) {
                                                chosen = checked_value;
                                            } else {
                                                chosen = checked_label;
                                            }
                                            picked = chosen;
                                        } else {
                                            picked = null;
                                        }
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(group_key, "");
                                        // The group name is set to a placeholder filled by the
                                        // pass after the loop; the group's time is the latest of
                                        // its members' times, and nonzero counts are copied.
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            StringMap timestamp_map = (StringMap) timestampArr.get(profile_idx);
                                            long timestamp = (Long) user_profile.timestamps.get(attr_id);
                                            if (timestamp_map.containsKey(group_key)) {
                                                timestamp = OZ.maxLong(timestamp, ((Long) timestamp_map.get(group_key)).longValue());
                                            }
                                            timestamp_map.put(group_key, timestamp);
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            StringMap count_map = (StringMap) countArr.get(profile_idx);
                                            int count = (Integer) user_profile.counts.get(attr_id);
                                            if (count != 0) {
                                                count_map.put(group_key, count);
                                            }
                                        }
                                    }
                                    // A profile with y contributes checked_value, or checked_label
                                    // when that is empty.
                                    if (picked != null) {
                                        ((ObjectList) group_values.get(profile_idx)).add(picked);
                                    }
                                }
                            }
                        }
                    }
                    // The trailing fields are a flag and a string.
                    if (has_extra) {
                        stream.readBoolean();
                        stream.readString();
                    }
                    break;
                case 53:
                    if (rev_ver >= 1002) {
                        String field_name = stream.readString();
                        String true_value = stream.readString();
                        String false_value = stream.readString();
                        String value_prefix = stream.readString();
                        int option_index = attrTable.findIndex(field_name);
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).index;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String answer;
                                    // ignore_first skips profile 0 only when it is unchecked; a y
                                    // value always counts.
                                    if (((String) user_profile.labels.get(attr_id)).equals("y")) {
                                        if (true_value.equals("::true")) {
                                            answer = value_prefix + true_value;
                                        } else {
                                            answer = true_value;
                                        }
                                    } else {
                                        if (ignore_first && profile_idx == 0) {
                                            continue;
                                        }
                                        if (false_value.equals("::false")) {
                                            answer = value_prefix + false_value;
                                        } else {
                                            answer = false_value;
                                        }
                                    }
                                    ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, answer);
                                    if (user_profile.timestamps.containsKey(attr_id)) {
                                        ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                    }
                                    if (user_profile.counts.containsKey(attr_id)) {
                                        ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                    }
                                }
                            }
                        }
                    }
                    if (has_extra) {
                        stream.readString();
                    }
                    break;
                case 55:
                    if (rev_ver >= 1002) {
                        String field_name = stream.readString();
                        String field_code = stream.readString();
                        boolean by_value = false;
                        if (rev_ver >= 1005) {
                            by_value = stream.readBoolean();
                        }
                        int option_index = attrTable.findIndex(field_name);
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).index;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String option_value = (String) user_profile.labels.get(attr_id);
                                    String value;
                                    // From version 1005 the flag selects mapItemsToValues on the
                                    // whole selection; otherwise the selection is parsed as an
                                    // index for getItemAt.
                                    if (by_value) {
                                        value = ChoiceShape.mapItemsToValues(option_value, field_code);
                                    } else {
                                        value = ChoiceShape.getItemAt(OZ.parseIntLenient(option_value), field_code);
                                    }
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(value)) {
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (has_extra) {
                        stream.readString();
                    }
                    break;
                case 57:
                    {
                        String field_name = stream.readString();
                        if (rev_ver >= 1004) {
                            String signed_value = stream.readString();
                            String empty_value = stream.readString();
                            int option_index = attrTable.findIndex(field_name);
                            if (option_index >= 0) {
                                int attr_id = attrTable.get(option_index).index;
                                for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                    UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                    if (user_profile.labels.containsKey(attr_id)) {
                                        String value = (String) user_profile.labels.get(attr_id);
                                        // With signpad_use_signedvalue a non-empty value becomes
                                        // signed_value when that is non-empty, and an empty one
                                        // becomes empty_value unless it is profile 0 under
                                        // ignore_first.
                                        if (use_signedvalue) {
                                            if (!OZ.isNullOrEmptyText(value)) {
                                                if (!OZ.isNullOrEmptyText(signed_value)) {
                                                    value = signed_value;
                                                }
                                            } else {
                                                if (ignore_first && profile_idx == 0) {
                                                    continue;
                                                }
                                                value = empty_value;
                                            }
                                        } else if (ignore_first && profile_idx == 0 && OZ.isNullOrEmptyText(value)) {
                                            continue;
                                        }
                                        // With signpad_keep_ratio an ozvp value is re-encoded when
                                        // it has no sub command or one of line width 0 and the
                                        // width value is positive; this test uses line width where
                                        // _MakeJSON uses scale.
                                        if (keep_ratio && value.length() > 16
                                                && value.substring(0, 16).equals("data:image/ozvp;")) {
                                            // Rebuild the vector signature so that it keeps its aspect ratio
                                            StringRef base64data_str_RefObj = new StringRef("");
                                            FloatKey image_width_FloatRefObj = new FloatKey(0.0F);
                                            BufferCommand cmdObj = ImageShape.parseData(value, base64data_str_RefObj, image_width_FloatRefObj);
                                            if (cmdObj != null && (cmdObj.getSubCommand() == null || cmdObj.getSubCommand().getLineWidth() == 0.0F)
                                                    && !(image_width_FloatRefObj.value <= 0.0F)) {
                                                String size_text = "";
                                                float size_value = 0.0F;
                                                if (cmdObj.getSubCommand() == null) {
                                                    cmdObj.newSubCommand();
                                                }
                                                if (cmdObj.getSubCommand() != null) {
                                                    size_text = cmdObj.getSubCommand().getFontName();
                                                    size_value = cmdObj.getSubCommand().getMiterLimit();
                                                }
                                                value = ImageShape.encodeData(cmdObj, image_width_FloatRefObj.value, true, size_text, size_value);
                                            }
                                        } else if ((value.length() <= 16
                                                || value.substring(0, 16).compareTo("data:image/ozvs;") != 0)
                                                && !DataUriPrefix.OZDPI.matches(value) && base64_alternative_all != null && value.length() > 5
                                                && OZ.safeSubstring(value, 0, 5).toLowerCase().equals("data:")) {
                                            // Otherwise base64_alternative_all replaces Base64
                                            // data URIs, except ozvs and OZDPI values.
                                            int base64_position = value.indexOf(";base64,");
                                            if (base64_position < 0) {
                                                base64_position = value.toLowerCase().indexOf(";base64,");
                                            }
                                            if (base64_position > 0) {
                                                value = base64_alternative_all;
                                            }
                                        }
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                        // Here the trailing fields are a flag and, only when it is set, a string.
                        if (has_extra && stream.readBoolean()) {
                            stream.readString();
                        }
                        break;
                    }
                case 58:
                    {
                        int option_index = attrTable.findIndex(stream.readString());
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).index;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String value = (String) user_profile.labels.get(attr_id);
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(value)) {
                                        // base64_alternative replaces Base64 data URIs, including
                                        // values set through the except_signpad option.
                                        if (base64_alternative != null && value.length() > 5 && OZ.safeSubstring(value, 0, 5).toLowerCase().equals("data:")) {
                                            int base64_position = value.indexOf(";base64,");
                                            if (base64_position < 0) {
                                                base64_position = value.toLowerCase().indexOf(";base64,");
                                            }
                                            if (base64_position > 0) {
                                                value = base64_alternative;
                                            }
                                        }
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                        if (has_extra && stream.readBoolean()) {
                            stream.readString();
                        }
                        break;
                    }
                case 59:
                    if (rev_ver >= 1002) {
                        String field_name = stream.readString();
                        String date_format = stream.readString();
                        // The time zone is named in the stream; the locale index comes from
                        // ClientUtil.
                        ClientTimeZone renderContext = ClientUtil.getTimeZone(stream.readString(), false);
                        int context_flags = ClientUtil.getLocale();
                        int option_index = attrTable.findIndex(field_name);
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).index;
                            String last_value = null;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String answer = (String) user_profile.labels.get(attr_id);
                                    if (!OZ.isNullOrEmptyText(answer)) {
                                        answer = DateField.formatDateWith(new DateValue(OZ.parseLongSafe(answer)), date_format, renderContext, context_flags);
                                    }
                                    // Consecutive profiles with the same date are stored once
                                    if ((!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(answer)) && (last_value == null || !last_value.equals(answer))) {
                                        // Example: dates X, X and Y over three profiles store X
                                        // for profile 0 and Y for profile 2; profile 1 gets no
                                        // entry.
                                        last_value = answer;
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, answer);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The trailing fields are a string and a long.
                    if (has_extra) {
                        stream.readString();
                        stream.readLong();
                    }
                    break;
                case 60:
                    if (rev_ver >= 1002) {
                        int option_index = attrTable.findIndex(stream.readString());
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).index;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String value = (String) user_profile.labels.get(attr_id);
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(value)) {
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (has_extra) {
                        stream.readString();
                    }
                    break;
                case 82:
                    {
                        String field_name = stream.readString();
                        if (rev_ver >= 1004) {
                            String picked_value = stream.readString();
                            String empty_value = stream.readString();
                            int option_index = attrTable.findIndex(field_name);
                            if (option_index >= 0) {
                                int attr_id = attrTable.get(option_index).index;
                                for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                    UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                    if (user_profile.labels.containsKey(attr_id)) {
                                        String value = (String) user_profile.labels.get(attr_id);
                                        // imagepicker_use_pickvalue works as the signed-value rule
                                        // for type 57, with picked_value and empty_value.
                                        if (use_pickvalue) {
                                            if (!OZ.isNullOrEmptyText(value)) {
                                                if (!OZ.isNullOrEmptyText(picked_value)) {
                                                    value = picked_value;
                                                }
                                            } else {
                                                if (ignore_first && profile_idx == 0) {
                                                    continue;
                                                }
                                                value = empty_value;
                                            }
                                        } else if (ignore_first && profile_idx == 0 && OZ.isNullOrEmptyText(value)) {
                                            continue;
                                        }
                                        if (base64_alternative != null && value.length() > 5 && OZ.safeSubstring(value, 0, 5).toLowerCase().equals("data:")) {
                                            int base64_position = value.indexOf(";base64,");
                                            if (base64_position < 0) {
                                                base64_position = value.toLowerCase().indexOf(";base64,");
                                            }
                                            if (base64_position > 0) {
                                                value = base64_alternative;
                                            }
                                        }
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                        if (has_extra && stream.readBoolean()) {
                            stream.readString();
                        }
                        break;
                    }
                case 87:
                    if (rev_ver >= 1002) {
                        String field_name = stream.readString();
                        String field_code = stream.readString();
                        int option_index = attrTable.findIndex(field_name);
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).index;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    // The stored index is parsed leniently and mapped to item
                                    // text.
                                    String option_value = ChoiceShape.getItemAt(OZ.parseIntLenient((String) user_profile.labels.get(attr_id)), field_code);
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(option_value)) {
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, option_value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (has_extra) {
                        stream.readString();
                    }
                    break;
                case 89:
                    {
                        int option_index = attrTable.findIndex(stream.readString());
                        if (option_index >= 0) {
                            int attr_id = attrTable.get(option_index).index;
                            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                                UserProfile user_profile = (UserProfile) userProfiles.get(profile_idx);
                                if (user_profile.labels.containsKey(attr_id)) {
                                    String value = (String) user_profile.labels.get(attr_id);
                                    if (!ignore_first || profile_idx != 0 || !OZ.isNullOrEmptyText(value)) {
                                        // Any non-empty value is replaced, not only data URIs.
                                        if (base64_alternative != null && value.length() > 0) {
                                            value = base64_alternative;
                                        }
                                        ((CJOZAttributeList) attrListArr.get(profile_idx)).put(key, value);
                                        if (user_profile.timestamps.containsKey(attr_id)) {
                                            ((StringMap) timestampArr.get(profile_idx)).put(key, user_profile.timestamps.get(attr_id));
                                        }
                                        if (user_profile.counts.containsKey(attr_id)) {
                                            ((StringMap) countArr.get(profile_idx)).put(key, user_profile.counts.get(attr_id));
                                        }
                                    }
                                }
                            }
                        }
                        if (has_extra && stream.readBoolean()) {
                            stream.readString();
                        }
                        break;
                    }
                // Unknown types consume only the three header fields.
                default:
                    break;
            }
        }
        // Fill in the grouped checkbox values; multi-select groups are joined as one CSV line
        for (String group_key : (Set<String>) group_values_map.keySet()) {
            ObjectList group_values = (ObjectList) group_values_map.get(group_key);
            String group_default = (String) group_default_map.get(group_key);
            boolean group_multi = (Boolean) group_multi_map.get(group_key);
            for (int profile_idx = 0; profile_idx < profile_count; profile_idx++) {
                CJOZAttributeList attr_list = (CJOZAttributeList) attrListArr.get(profile_idx);
                // Only profiles where the group was set by a member get a value.
                if (attr_list.find(group_key, new StringRef("")) > -1) {
                    ObjectList profile_values = (ObjectList) group_values.get(profile_idx);
                    String answer;
                    if (profile_values.size() < 1) {
                        // Under ignore_first, profile 0 with no checked member loses the group
                        // from its value, time and count maps.
                        if (ignore_first && profile_idx == 0) {
                            attr_list.remove(group_key);
                            ((StringMap) timestampArr.get(profile_idx)).remove(group_key);
                            ((StringMap) countArr.get(profile_idx)).remove(group_key);
                            continue;
                        }
                        answer = group_default;
                    } else if (group_multi) {
                        TextBuffer csv_line = new TextBuffer();
                        for (int value_idx = 0; value_idx < profile_values.size(); value_idx++) {
                            boolean needs_quotes = false;
                            String item = (String) profile_values.get(value_idx);
                            // indexOf takes character codes here; together they are the comma,
                            // quote and newline checks of the same CSV rule used in _MakeJSON.
                            if (item.indexOf(44) != -1) {
                                needs_quotes = true;
                            }
                            if (item.indexOf(34) != -1) {
                                item = OZ.replaceText(item, "\"", "\"\"");
                                needs_quotes = true;
                            }
                            if (item.indexOf(10) != -1) {
                                item = OZ.replaceText(item, "\r", "");
                                needs_quotes = true;
                            }
                            if (needs_quotes) {
                                item = "\"" + item + "\"";
                            }
                            if (csv_line.length() > 0) {
                                csv_line.append(',');
                            }
                            csv_line.append(item);
                        }
                        answer = csv_line.toString();
                    } else {
                        answer = (String) profile_values.get(0);
                    }
                    attr_list.put(group_key, answer);
                }
            }
        }
    }
	
	/**
	 * Reads a stream of per-report records and returns _MakeJSON output for record nPage, or empty
	 * text when that record has no usable data or does not exist.
	 */
	public static String MakeJSONFromEFormData(InputStream is, int nPage) throws IOException {
		if (is == null)
			return "";

		// The stream is wrapped and not closed here, so the caller keeps ownership of it.
		CJDataInputStream input = new CJDataInputStream(new BufferedInputStream(is));
		int version = input.readInt();

		int nTemp = input.readInt();
		for (int i = 0; i < nTemp; i++) {
			// A record name may end in _^%subrt_ followed by a sub-record count, which is parsed
			// leniently; a _^%subrtk_ suffix leaves the count at 1. Example: form_^%subrt_3 gives
			// 3 sub records.
			String name = input.readUTF();
			int nSubRecord = 1;
			String[] StrArray = new String[0];

			int nPtr = name.indexOf("_^%subrtk_");
			if (nPtr > 0) {
				String szTemp = name.substring(nPtr+10, name.length());
				String szKey = name.substring(0, nPtr);
				StringSplitter.split(";", szTemp);
			}
			else {
				nPtr = name.indexOf("_^%subrt_");
				if (nPtr > 0) {
					String szTemp = name.substring(nPtr+9, name.length());
					String szKey = name.substring(0, nPtr);
					nSubRecord = OZ.parseIntLenient(szTemp);
				}
			}

			// A flag and one image block are read and dropped.
			input.readBoolean();
			int nImageSize = input.readInt();
			byte[] buff;
			if (nImageSize > 0) {
				buff = _ReadBytes(input, nImageSize);
				buff = null;
			}
			int n = nSubRecord;
			ObjectList binApOut = new ObjectList(byte[].class);
			ObjectList binOzdOut = new ObjectList(byte[].class);
			// Per sub record: a block that is skipped, the value block, then from version 1002
			// another skipped block and from 1003 the model block. Only sub records with both
			// value and model blocks are kept.
			for (int ii = 0; ii < n; ii++) {
				nImageSize = input.readInt();
				if (nImageSize > 0) {
					buff = _ReadBytes(input, nImageSize);
				}
				buff = null;

				byte[] apBuff = null;
				byte[] ozdBuff = null;

				nImageSize = input.readInt();
				if (nImageSize > 0) {
					apBuff = _ReadBytes(input, nImageSize);
				}

				if (version >= 1002) {
					nImageSize = input.readInt();
					if (nImageSize > 0) {
						buff = _ReadBytes(input, nImageSize);
					}
					if (version >= 1003) {
						nImageSize = input.readInt();
						if (nImageSize > 0) {
							ozdBuff = _ReadBytes(input, nImageSize);
						}
					}
				}

				if (apBuff != null && apBuff.length > 0 && ozdBuff != null && ozdBuff.length > 0) {
					binApOut.add(apBuff);
					binOzdOut.add(ozdBuff);
				}
			}
			// Earlier records are read in full only to reach the requested one; each of its value
			// blocks becomes an AttributeTable.
			if (i == nPage) {
				if (binApOut.size() > 0) {
					ObjectList dest = new ObjectList(AttributeTable.class);
					for (int jj = 0; jj < binApOut.size(); jj++) {
						CJDataInputStream src = new CJDataInputStream(new ByteArrayInputStream((byte[])binApOut.get(jj), 0, ((byte[])binApOut.get(jj)).length));
						AttributeTable attr = new AttributeTable();
						attr.readEntries(src, false);
						dest.add(attr);
					}
					// No options are passed, so the defaults of _MakeJSON apply.
					return _MakeJSON(dest, binOzdOut, null);
				}
				return "";
			}
		}

		// A page index past the last record gives empty text.
		return "";
	}
	
	/*
	 * Copies the item records of buffType3 to outApData and sets the attribute of every item
	 * whose field has a value in oneValue. Returns true if at least one item was set.
	 */
	private static boolean _SetInputValue(AttributeTable attributes, StringMap fixedList, byte[] buffType3, ByteArrayOutputStream outApData, Hashtable oneValue, boolean bSetTime) throws IOException {

		int nCount = 0;
		CJDataInputStream src = new CJDataInputStream(new ByteArrayInputStream(buffType3, 0, buffType3.length));
		// Versions below 1002 return false before anything is written to outApData.
		int nVersion = src.readInt();

		if (nVersion < 1002)
			return false;

		// Every field read from src is written to dest in the same order, so the output is a copy
		// of buffType3 except for the stored values changed below.
		CJDataOutputStream dest = new CJDataOutputStream(outApData);

		dest.writeInt(nVersion);
		int nCount1 = src.readInt();

		dest.writeInt(nCount1);

		for (int ii = 0; ii < nCount1; ii++) {
			int nType = src.readInt();
			dest.writeInt(nType);
			String strField = src.readString();
			dest.writeString(strField);
			StoredAttribute attrItem = null;
			// When true, trailing stored-value fields follow; they are copied, or replaced when a
			// value was given.
			boolean bEnabled = src.readBoolean();
			dest.writeBoolean(bEnabled);
			switch (nType) {

				case 44: {

					String strID = src.readString();
					dest.writeString(strID);

					// Value looked up by field name. The matching attribute takes the text, and
					// its modifiedTime is stamped only when bSetTime is true. nCount counts the
					// match even when the attribute is missing.
					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							String origin = szVal;
							attrItem.value = origin;
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
					}
					break; 
				}
				case 52: {

					String strID = src.readString();
					dest.writeString(strID);
					String strGroup = src.readString();
					dest.writeString(strGroup);
					String strCheckValue = src.readString();
					dest.writeString(strCheckValue);
					String strAltCheckValue = src.readString();
					dest.writeString(strAltCheckValue);
					String strUncheckValue = src.readString();
					dest.writeString(strUncheckValue);
					boolean bMulti = false;
					if (nVersion >= 1003) {
						bMulti = src.readBoolean();
						dest.writeBoolean(bMulti);
					}

					// the value is looked up by the group, not by the field
					Object objVal = oneValue.get(strGroup);
					// The group's text decides each member. In multi mode it is split on commas,
					// trimmed, and the member is checked when its own value, the check value or
					// else the alternative, is among the parts; otherwise it is checked when the
					// text equals its own value and not the uncheck value. Example: multi text a,
					// b with own value b gives y.
					if (objVal != null && fixedList == null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						boolean bChecked = false;
						if (bMulti) {
							ObjectList values = new ObjectList(String.class);
							if (!OZ.isNullOrEmptyText(szVal) && !szVal.equals(strUncheckValue)) {
								Tokenizer tokenizer = new Tokenizer(szVal);
								tokenizer.setTrim(true);
								tokenizer.setDelimiter(",");
								try {
									tokenizer.nextRow(values);
								} catch (Exception e) {}
							}
							int nValues = values.size();
							if (nValues > 0) {
								String strOwnValue;
								if (!OZ.isNullOrEmptyText(strCheckValue)) {
									strOwnValue = strCheckValue;
								} else {
									strOwnValue = strAltCheckValue;
								}
								for (int k = 0; k < nValues; k++) {
									if (strOwnValue.equals(values.get(k))) {
										bChecked = true;
										break;
									}
								}
							}
						} else if (!strUncheckValue.equals(szVal)) {
							if (!OZ.isNullOrEmptyText(strCheckValue)) {
								bChecked = strCheckValue.equals(szVal);
							} else {
								bChecked = strAltCheckValue.equals(szVal);
							}
						}
						if (attrItem != null) {
							attrItem.value = bChecked ? "y" : "n";
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						// The stored flag and text become true with the given text when checked,
						// and false with the uncheck value otherwise.
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								boolean bFlag = src.readBoolean();
								String strOld = src.readString();
								dest.writeBoolean(bFlag);
								dest.writeString(strOld);
								break;
							}
							src.readBoolean();
							src.readString();
							if (bChecked) {
								dest.writeBoolean(true);
								dest.writeString(szVal);
								break;
							}
							dest.writeBoolean(false);
							dest.writeString(strUncheckValue);
						}
						break;
					}
					// With no value given the stored fields are copied unchanged.
					if (bEnabled) {
						boolean bFlag = src.readBoolean();
						String strOld = src.readString();
						dest.writeBoolean(bFlag);
						dest.writeString(strOld);
					}
					break; 
				}
				case 53: {

					String strID = src.readString();
					dest.writeString(strID);
					String strTrueValue = src.readString();
					dest.writeString(strTrueValue);
					String strFalseValue = src.readString();
					dest.writeString(strFalseValue);
					String strPrefix = src.readString();
					dest.writeString(strPrefix);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						// Starts from the current check state: a match with the true form sets it,
						// a match with the false form clears it, and other text keeps it. Example:
						// true value Y, false value N, text Y gives y.
						boolean bChecked = false;
						if (attrItem != null) {
							bChecked = attrItem.value.equals("y");
						}
						if (strTrueValue.equals("::true")) {
							if ((strPrefix + strTrueValue).equals(szVal)) {
								bChecked = true;
							}
						} else if (strTrueValue.equals(szVal)) {
							bChecked = true;
						}
						if (strFalseValue.equals("::false")) {
							if ((strPrefix + strFalseValue).equals(szVal)) {
								bChecked = false;
							}
						} else if (strFalseValue.equals(szVal)) {
							bChecked = false;
						}
						if (attrItem != null) {
							attrItem.value = bChecked ? "y" : "n";
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						// fixedList keys keep their stored text; all others get the true or false
						// form written.
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								dest.writeString(src.readString());
								break;
							}
							src.readString();
							String strOut;
							if (bChecked) {
								if (strTrueValue.equals("::true")) {
									strOut = strPrefix + strTrueValue;
								} else {
									strOut = strTrueValue;
								}
							} else if (strFalseValue.equals("::false")) {
								strOut = strPrefix + strFalseValue;
							} else {
								strOut = strFalseValue;
							}
							dest.writeString(strOut);
						}
						break;
					}
					if (bEnabled) {
						dest.writeString(src.readString());
					}
					break; 
				}
				case 54: {

					String strID = src.readString();
					dest.writeString(strID);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							String origin = szVal;
							attrItem.value = origin;
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
					}
					break; 
				}
				case 55: {

					String strID = src.readString();
					dest.writeString(strID);
					String strItems = src.readString();
					dest.writeString(strItems);
					boolean bFlag = false;
					if (nVersion >= 1005) {
						bFlag = src.readBoolean();
						dest.writeBoolean(bFlag);
					}

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							// indexOfItems turns the text back into the stored index form; the
							// stored text becomes the given text.
							attrItem.value = ChoiceShape.indexOfItems(strItems, szVal, bFlag);
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								dest.writeString(src.readString());
								break;
							}
							src.readString();
							dest.writeString(szVal);
						}
						break;
					}
					if (bEnabled) {
						dest.writeString(src.readString());
					}
					break; 
				}
				case 57: {

					String strID = src.readString();
					dest.writeString(strID);
					String strKeepValue = "";
					String strClearValue = "";
					if (nVersion >= 1004) {
						strKeepValue = src.readString();
						dest.writeString(strKeepValue);
						strClearValue = src.readString();
						dest.writeString(strClearValue);
					}

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							// Text starting with data:image/oz is stored as given. Otherwise text
							// equal to a non-empty keep value leaves the attribute alone, text
							// equal to a non-empty clear value empties it, and anything else is
							// stored.
							if (szVal.length() > 13 && szVal.substring(0, 13).compareTo("data:image/oz") == 0) {
								attrItem.value = szVal;
								if (bSetTime == true)
									attrItem.modifiedTime = System.currentTimeMillis();
							} else if (OZ.isNullOrEmptyText(strKeepValue) || !szVal.equals(strKeepValue)) {
								if (!OZ.isNullOrEmptyText(strClearValue) && szVal.equals(strClearValue)) {
									attrItem.value = "";
									if (bSetTime == true)
										attrItem.modifiedTime = System.currentTimeMillis();
								} else {
									attrItem.value = szVal;
									if (bSetTime == true)
										attrItem.modifiedTime = System.currentTimeMillis();
								}
							}
						}
						nCount++;
						if (bEnabled) {
							// For fixedList keys the stored flag and text are copied, except that
							// an id matching OZDPI drops the text and writes false.
							if (fixedList != null && fixedList.containsKey(strID)) {
								if (src.readBoolean()) {
									if (DataUriPrefix.OZDPI.matches(strID)) {
										src.readString();
										dest.writeBoolean(false);
										break;
									}
									dest.writeBoolean(true);
									dest.writeString(src.readString());
									break;
								}
								dest.writeBoolean(false);
								break;
							}
							// Otherwise the old text is discarded: image data and OZDPI values
							// write false, empty text writes the clear value, and other text is
							// written.
							if (src.readBoolean()) {
								src.readString();
							}
							if (szVal.length() > 13 && szVal.substring(0, 13).compareTo("data:image/oz") == 0
									|| DataUriPrefix.OZDPI.matches(szVal)) {
								dest.writeBoolean(false);
								break;
							}
							if (OZ.isNullOrEmptyText(szVal)) {
								dest.writeBoolean(true);
								dest.writeString(strClearValue);
								break;
							}
							dest.writeBoolean(true);
							dest.writeString(szVal);
						}
						break;
					}
					// With no value given the stored pair is copied, with the same OZDPI rule on
					// the id.
					if (bEnabled) {
						if (src.readBoolean()) {
							if (DataUriPrefix.OZDPI.matches(strID)) {
								src.readString();
								dest.writeBoolean(false);
								break;
							}
							dest.writeBoolean(true);
							dest.writeString(src.readString());
							break;
						}
						dest.writeBoolean(false);
					}
					break; 
				}
				case 58:
				case 89: {

					String strID1 = src.readString();
					dest.writeString(strID1);

					// After the attribute is set the stored text is dropped, written as false,
					// unless fixedList protects the id.
					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID1);
						if (attrItem != null) {
							String origin = szVal;
							attrItem.value = origin;
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID1)) {
								if (src.readBoolean()) {
									dest.writeBoolean(true);
									dest.writeString(src.readString());
									break;
								}
								dest.writeBoolean(false);
								break;
							}
							if (src.readBoolean()) {
								src.readString();
							}
							dest.writeBoolean(false);
						}
						break;
					}
					if (bEnabled) {
						if (src.readBoolean()) {
							dest.writeBoolean(true);
							dest.writeString(src.readString());
							break;
						}
						dest.writeBoolean(false);
					}
					break; 
				}
				case 59: {

					String strID = src.readString();
					dest.writeString(strID);
					String strFormat = src.readString();
					dest.writeString(strFormat);
					String strLocale = src.readString();
					dest.writeString(strLocale);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						DateValue dateValue = null;
						// Empty text only stamps the time when asked and leaves the stored value
						// as it was.
						if (OZ.isNullOrEmptyText(szVal)) {
							if (attrItem != null && bSetTime)
								attrItem.modifiedTime = System.currentTimeMillis();
						} else {
							ClientTimeZone context = ClientUtil.getTimeZone(strLocale, false);
							int nFlags = ClientUtil.getLocale();
							// The text is parsed with the entry's format and zone, using the
							// current time as base. If the attribute already formats to the same
							// text its millisecond value is kept, so setting the same date again
							// does not shift its time.
							dateValue = DateField.parseDateDefault(szVal, strFormat, context, nFlags, new Date().getTime());
							if (attrItem != null) {
								if (!OZ.isNullOrEmptyText(attrItem.value)) {
									// keep the stored time if it already shows as the given text
									if (!szVal.equals(DateField.formatDateWith(new DateValue(Long.parseLong(attrItem.value)), strFormat, context, nFlags))) {
										attrItem.value = OZ.toText(Long.valueOf(dateValue.getTime()));
									}
								} else {
									attrItem.value = OZ.toText(Long.valueOf(dateValue.getTime()));
								}
								if (bSetTime == true)
									attrItem.modifiedTime = System.currentTimeMillis();
							}
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								dest.writeString(src.readString());
								dest.writeLong(src.readLong());
								break;
							}
							src.readString();
							src.readLong();
							// Stored text and milliseconds are replaced; the milliseconds are 0
							// when the text was empty.
							dest.writeString(szVal);
							dest.writeLong(dateValue != null ? dateValue.getTime() : 0L);
						}
						break;
					}
					if (bEnabled) {
						dest.writeString(src.readString());
						dest.writeLong(src.readLong());
					}
					break; 
				}
				case 60: {

					String strID = src.readString();
					dest.writeString(strID);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							String origin = szVal;
							attrItem.value = origin;
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								dest.writeString(src.readString());
								break;
							}
							src.readString();
							dest.writeString(szVal);
						}
						break;
					}
					if (bEnabled) {
						dest.writeString(src.readString());
					}
					break; 
				}
				case 82: {

					String strID = src.readString();
					dest.writeString(strID);
					String strKeepValue = "";
					String strClearValue = "";
					if (nVersion >= 1004) {
						strKeepValue = src.readString();
						dest.writeString(strKeepValue);
						strClearValue = src.readString();
						dest.writeString(strClearValue);
					}

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						// Keep and clear values work as for type 57, without the image data rule.
						if (attrItem != null && (OZ.isNullOrEmptyText(strKeepValue) || !szVal.equals(strKeepValue))) {
							if (!OZ.isNullOrEmptyText(strClearValue) && szVal.equals(strClearValue)) {
								attrItem.value = "";
								if (bSetTime == true)
									attrItem.modifiedTime = System.currentTimeMillis();
							} else {
								attrItem.value = szVal;
								if (bSetTime == true)
									attrItem.modifiedTime = System.currentTimeMillis();
							}
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								if (src.readBoolean()) {
									dest.writeBoolean(true);
									dest.writeString(src.readString());
									break;
								}
								dest.writeBoolean(false);
								break;
							}
							if (src.readBoolean()) {
								src.readString();
							}
							// Stored fields: empty text writes the clear value; text equal to
							// neither the keep nor the clear value writes false; otherwise the
							// text is written.
							if (OZ.isNullOrEmptyText(szVal)) {
								dest.writeBoolean(true);
								dest.writeString(strClearValue);
								break;
							}
							if (!szVal.equals(strKeepValue) && !szVal.equals(strClearValue)) {
								dest.writeBoolean(false);
								break;
							}
							dest.writeBoolean(true);
							dest.writeString(szVal);
						}
						break;
					}
					if (bEnabled) {
						if (src.readBoolean()) {
							dest.writeBoolean(true);
							dest.writeString(src.readString());
							break;
						}
						dest.writeBoolean(false);
					}
					break; 
				}
				case 87: {

					String strID = src.readString();
					dest.writeString(strID);
					String strItems = src.readString();
					dest.writeString(strItems);

					Object objVal = oneValue.get(strField);
					if (objVal != null) {
						String szVal = objVal.toString();
						attrItem = attributes.getEntry(strID);
						if (attrItem != null) {
							// The item index is stored as text.
							attrItem.value = OZ.toText((Object) ChoiceShape.indexOfItems(strItems, szVal, false));
							if (bSetTime == true)
								attrItem.modifiedTime = System.currentTimeMillis();
						}
						nCount++;
						if (bEnabled) {
							if (fixedList != null && fixedList.containsKey(strID)) {
								dest.writeString(src.readString());
								break;
							}
							src.readString();
							dest.writeString(szVal);
						}
						break;
					}
					if (bEnabled) {
						dest.writeString(src.readString());
					}
					break; 
				}
				// Unknown types copy only the three header fields.
				default:
					break;
			}
		}
		// dest is flushed only when something matched.
		if (nCount > 0) {
			dest.flush();
			return true;
		}
		return false;
	}
	
	/**
	 * Reads up to nSize bytes in chunks of at most 8 KB. An early end of stream stops the loop and
	 * returns the shorter array, where readLengthBytes throws. Example: nSize 20000 reads 8192,
	 * 8192 and 3616 bytes.
	 */
	private static byte[] _ReadBytes(CJDataInputStream input, int nSize) throws IOException {
		int nChunk = Math.min(nSize, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(nChunk);
		byte[] chunk = new byte[nChunk];
		int nRemain = nSize;
		while (nRemain > 0) {
			int nRead = input.read(chunk, 0, Math.min(nRemain, nChunk));
			if (nRead < 0)
				break;
			out.write(chunk, 0, nRead);
			nRemain -= nRead;
		}
		return out.toByteArray();
	}

	public static boolean SetInputValueFromOZDObject(Object objValue, int nPage, Hashtable oneValue) throws IOException {
		// The limit 10000000 is capped at the history size, so every revision is read.
		return SetInputValueFromOZDObjectAt(objValue, nPage, oneValue, 10000000);
	}

    /**
     * Writes the values in t_input into one report of the archive, reading its inputs up to
     * revision pageNo. Later revisions keep their stored fields, and the change is written into
     * the entry of the last revision read. Returns true when any part changed.
     */
    public static boolean SetInputValueFromOZDObjectAt(Object obj, int nth, Hashtable t_input, int pageNo) throws IOException {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ArchiveFormat)) {
            return false;
        }
        ArchiveFormat updateArchive = (ArchiveFormat) obj;
        boolean bSet = false;
        try {
            // An empty part list gives false, and an index past the end falls back to part 0.
            if (updateArchive.getPartList().size() == 0) {
                return false;
            }

            String part;
            if (nth < updateArchive.getPartList().size()) {
                part = updateArchive.getPartList().getName(nth);
            } else {
                part = updateArchive.getPartList().getName(0);
            }

            // The report archive, not getArchive, is read and written here.
            OzpArchive reportarchive = updateArchive.getReportArchive();
            String[] refPartsString = s_GetSubCount(reportarchive, part);
            int refCount = 1 + OZ.parseIntLenient(refPartsString[0]);
            String[] refPartsArray = StringSplitter.split(";", refPartsString[1]);
            for (int iPart = 0; iPart < refCount; iPart++) {
                String sub;
                if (iPart > 0 && iPart - 1 < refPartsArray.length) {
                    sub = "_" + refPartsArray[iPart - 1];
                } else {
                    if (iPart == 0) {
                        sub = "";
                    } else {
                        sub = "_" + iPart;
                    }
                }
                byte[] report_input = reportarchive.getEntryBytes(part, "report.input" + sub);
                byte[] report_input2 = reportarchive.getEntryBytes(part, "report.input2" + sub);
                // A part missing either input entry is skipped.
                if (report_input == null || report_input.length <= 0 || report_input2 == null || report_input2.length <= 0) {
                    continue;
                }

                ObjectList history = new ObjectList(ViewerState.class);
                boolean bLoaded = false;
                {
                    byte[] linbuf = reportarchive.getEntryBytes(part, "report.history" + sub);
                    if (linbuf != null && linbuf.length > 0) {
                        bLoaded = ReportLoader.parseHistory(linbuf, linbuf.length, history, 0, 0);
                    }
                }
                CJDataInputStream dis = new CJDataInputStream(new ByteArrayInputStream(report_input, 0, report_input.length));
                AttributeTable attrib_values = new AttributeTable(); // report.input
                AttributeTable lastattrib_values = new AttributeTable(); // 가장 마지막 유효한 페이지의 buffered 값
                int psize = history.size();
                // lastPage is pageNo capped at the history size. Example: with 5 revisions and
                // pageNo 3, revisions 1 to 3 are read into attrib_values, and lastattrib_values
                // holds the state after revision 2.
                int lastPage = pageNo;
                if (lastPage > psize) {
                    lastPage = psize;
                }

                StringMap hidden_keys = null;
                if (bLoaded && psize > 0) {
                    byte[] linbuf;
                    linbuf = reportarchive.getEntryBytes(part, "report1.input" + sub);
                    attrib_values.readEntriesWithUndo(dis, new CJDataInputStream(new ByteArrayInputStream(linbuf, 0, linbuf.length)), null, null);
                    for (int ipage = 1; ipage < lastPage; ipage++) {
                        CJDataInputStream pagedis;
                        linbuf = reportarchive.getEntryBytes(part, "report" + (ipage + 1) + ".input" + sub);
                        pagedis = new CJDataInputStream(new ByteArrayInputStream(linbuf, 0, linbuf.length));
                        if (ipage == (lastPage - 1)) {
                            // 마지막 유효한 페이지 직전의 값
                            lastattrib_values.copyFrom(attrib_values);
                        }
                        attrib_values.readEntriesInto(pagedis, null, ipage);
                    }
                    // Revisions after lastPage are not applied; their keys are collected into
                    // hidden_keys, which _SetInputValue receives as fixedList so their stored
                    // fields stay as they are.
                    if (lastPage < psize) {
                        hidden_keys = new StringMap();
                    }
                    // pages after the requested one only contribute their keys
                    for (int ipage = lastPage; ipage < psize; ipage++) {
                        linbuf = reportarchive.getEntryBytes(part, "report" + (ipage + 1) + ".input" + sub);
                        AttributeTable.readKeys(new CJDataInputStream(new ByteArrayInputStream(linbuf, 0, linbuf.length)), hidden_keys);
                    }
                } else {
                    // Without a history report.input is read alone.
                    attrib_values.readEntries(dis, false);
                }
                boolean bModified = false;
                ByteArrayOutputStream baos_inputvalue = new ByteArrayOutputStream();
                // The date-time locale is set from the part's user parameters before
                // _SetInputValue parses dates.
                _Setting_Userdefine_Param(reportarchive, part);
                // Modification times are not stamped here.
                bModified = OZReportAPI._SetInputValue(attrib_values, hidden_keys, report_input2, baos_inputvalue, t_input, false);
                if (bModified) {
                    {
                        ByteArrayOutputStream baos_in = new ByteArrayOutputStream();
                        CJDataOutputStream xout = new CJDataOutputStream(baos_in);
                        // With lastPage below 2 the whole table is written as report.input with
                        // report1.input as the second stream. Otherwise the change against
                        // lastattrib_values replaces reportN.input for N equal to lastPage.
                        if (bLoaded && psize > 0) {
                            if (lastPage < 2) {
                                ByteArrayOutputStream baos_last = new ByteArrayOutputStream();
                                CJDataOutputStream dos_last = new CJDataOutputStream(baos_last);
                                attrib_values.writeDelta(xout, dos_last, null);
                                xout.close();
                                dos_last.close();
                                reportarchive.removeEntry(part, "report1.input" + sub);
                                reportarchive.putEntry(part, "report1.input" + sub, new OZByteArray(baos_last.toByteArray()));
                                reportarchive.removeEntry(part, "report.input" + sub);
                                reportarchive.putEntry(part, "report.input" + sub, new OZByteArray(baos_in.toByteArray()));
                            } else {
                                attrib_values.writeDeltaAgainst(xout, lastattrib_values);
                                xout.flush();
                                reportarchive.removeEntry(part, "report" + lastPage + ".input" + sub);
                                reportarchive.putEntry(part, "report" + lastPage + ".input" + sub, new OZByteArray(baos_in.toByteArray()));
                            }
                        } else {
                            // Without a history the table is written as report.input, and the
                            // second stream goes to a buffer that is not kept.
                            attrib_values.writeEntriesWithCount(xout, new CJDataOutputStream(new ByteArrayOutputStream()));
                            xout.flush();
                            reportarchive.removeEntry(part, "report.input" + sub);
                            reportarchive.putEntry(part, "report.input" + sub, new OZByteArray(baos_in.toByteArray()));
                        }
                    }
                    {
                        // The rewritten model replaces report.input2 so stored texts match the new
                        // values.
                        reportarchive.removeEntry(part, "report.input2" + sub);
                        reportarchive.putEntry(part, "report.input2" + sub, new OZByteArray(baos_inputvalue.toByteArray()));
                    }
                    bSet = true;
                }
            }
            if (!bSet) {
                return false;
            }
            return true;
        } catch (ReportableException go) {
            return false;
        }
    }

    /**
     * Reads current values into t_input, following the rules of _MakeJSON, but only for names
     * already present as keys. Returns true when any value was written, and t_input is changed in
     * place.
     */
    private static boolean _GetInputValue(AttributeTable attrib_values, byte[] buf, Hashtable t_input, Hashtable t_options) throws IOException {
        boolean bUseImagePickValue = false;
        boolean bSignpadUseSignedValue = false;
        boolean bSignpadKeepRatio = false;
        boolean bVisibleAndSendableItemsOnly = true;
        String 참조Base64 = null;
        String 참조Base64forImage = null;
        // Options parsed as in _MakeJSON: booleans on only for true, visible_and_sendable_only on
        // unless false, and the except_signpad key used only without base64_alternative.
        if (t_options != null) {
            if (t_options.containsKey("imagepicker_use_pickvalue")) {
                Object ovalue = t_options.get("imagepicker_use_pickvalue");
                if (ovalue != null && ovalue.toString().equalsIgnoreCase("true")) {
                    bUseImagePickValue = true;
                }
            }
            if (t_options.containsKey("signpad_use_signedvalue")) {
                Object ovalue = t_options.get("signpad_use_signedvalue");
                if (ovalue != null && ovalue.toString().equalsIgnoreCase("true")) {
                    bSignpadUseSignedValue = true;
                }
            }
            if (t_options.containsKey("signpad_keep_ratio")) {
                Object ovalue = t_options.get("signpad_keep_ratio");
                if (ovalue != null && ovalue.toString().equalsIgnoreCase("true")) {
                    bSignpadKeepRatio = true;
                }
            }
            if (t_options.containsKey("visible_and_sendable_only")) {
                Object ovalue = t_options.get("visible_and_sendable_only");
                if (ovalue != null && ovalue.toString().equalsIgnoreCase("false")) {
                    bVisibleAndSendableItemsOnly = false;
                }
            }
            if (t_options.containsKey("base64_alternative")) {
                Object ovalue = t_options.get("base64_alternative");
                if (ovalue != null && ovalue.toString().length() > 0) {
                    참조Base64 = ovalue.toString();
                    참조Base64forImage = 참조Base64; // force set as base64_alternative
                }
            } else if (t_options.containsKey("base64_alternative_except_signpad")) {
                Object ovalue = t_options.get("base64_alternative_except_signpad");
                if (ovalue != null && ovalue.toString().length() > 0) {
                    참조Base64 = ovalue.toString();
                }
            }
        }
        boolean bModified = false;
        // The model version decides which extra fields each entry carries; every field is read in
        // order to keep the stream aligned.
        CJDataInputStream dis = new CJDataInputStream(new ByteArrayInputStream(buf, 0, buf.length));
        int inputver = dis.readInt();
        StringMap omitvalue_table = new StringMap();
        StringMap isArray_table = new StringMap();
        StringMap t_stringbuffers = new StringMap();
        int inputcount = dis.readInt();
        // each entry: type, field name, whether it was entered, then type specific data
        for (int i = 0; i < inputcount; i++) {
            int type = dis.readInt();
            String sataname = dis.readString();
            boolean isInputed = dis.readBoolean();
            switch (type) {
                // Only keys already in t_input are updated; with the filter on, entries that are
                // not entered are skipped.
                case 44: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (bVisibleAndSendableItemsOnly && !isInputed || !t_input.containsKey(sataname)) {
                        break;
                    }
                    t_input.put(sataname, item_value);
                    bModified = true;
                }
                break;

                // Group values are collected only for groups whose name is a key in t_input. The
                // group key takes the member's value for now, and the pass after the loop
                // overwrites it.
                case 52: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            String fieldname = dis.readString();
                            String checked_value = dis.readString();
                            String item_text = dis.readString();
                            String customValue = dis.readString();
                            if (inputver >= 1003) {
                                boolean bArrayType = dis.readBoolean();
                                if (t_input.containsKey(fieldname)) {
                                    ObjectList s_array;
                                    if (t_stringbuffers.containsKey(fieldname)) {
                                        s_array = (ObjectList) t_stringbuffers.get(fieldname);
                                    } else {
                                        omitvalue_table.put(fieldname, customValue);
                                        isArray_table.put(fieldname, bArrayType);
                                        s_array = new ObjectList(String.class);
                                        t_stringbuffers.put(fieldname, s_array);
                                    }
                                    StringRef str = new StringRef("");
                                    String item_value = "";
                                    if (attrib_values.getValue(refname, str)) {
                                        item_value = (String) str.value;
                                    }
                                    if (item_value.equals("y")) {
                                        if (checked_value.length() != 0) {
                                            item_value = checked_value;
                                        } else {
                                            item_value = item_text;
                                        }
                                        s_array.add(item_value);
                                    }
                                    t_input.put(fieldname, item_value);
                                }
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                        dis.readString();
                        dis.readString();
                        dis.readString();
                        dis.readString();
                        if (inputver >= 1003) {
                            dis.readBoolean();
                        }
                    }
                    // An entered entry carries a flag, which is dropped, and a stored string,
                    // which is used.
                    if (isInputed) {
                        dis.readBoolean();
                        String pl_value = dis.readString();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, pl_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 53: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            String true_value = dis.readString();
                            String false_value = dis.readString();
                            String prefix = dis.readString();
                            if (t_input.containsKey(sataname)) {
                                StringRef str = new StringRef("");
                                String item_value = "";
                                if (attrib_values.getValue(refname, str)) {
                                    item_value = (String) str.value;
                                }
                                String result;
                                if (item_value.equals("y")) {
                                    if (true_value.equals("::true")) {
                                        result = prefix + true_value;
                                    } else {
                                        result = true_value;
                                    }
                                } else if (false_value.equals("::false")) {
                                    result = prefix + false_value;
                                } else {
                                    result = false_value;
                                }
                                t_input.put(sataname, result);
                                bModified = true;
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                        dis.readString();
                        dis.readString();
                        dis.readString();
                    }
                    if (isInputed) {
                        String pl_value = dis.readString();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, pl_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 54: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (bVisibleAndSendableItemsOnly && !isInputed || !t_input.containsKey(sataname)) {
                        break;
                    }
                    t_input.put(sataname, item_value);
                    bModified = true;
                }
                break;

                case 55: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            String comp_value = dis.readString();
                            boolean bArrayType = false;
                            if (inputver >= 1005) {
                                bArrayType = dis.readBoolean();
                            }
                            if (t_input.containsKey(sataname)) {
                                StringRef str = new StringRef("");
                                String item_value = "";
                                if (attrib_values.getValue(refname, str)) {
                                    item_value = (String) str.value;
                                }
                                String result;
                                if (bArrayType) {
                                    result = ChoiceShape.mapItemsToValues(item_value, comp_value);
                                } else {
                                    result = ChoiceShape.getItemAt(OZ.parseIntLenient(item_value), comp_value);
                                }
                                t_input.put(sataname, result);
                                bModified = true;
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                        dis.readString();
                        if (inputver >= 1005) {
                            dis.readBoolean();
                        }
                    }
                    if (isInputed) {
                        String pl_value = dis.readString();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, pl_value);
                            bModified = true;
                        }
                    }
                }
                break;

                // A changed value that the table already holds as an OZDPI value is skipped; the
                // table value is written without applying the options below.
                case 57: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (inputver >= 1004) {
                        String signed_value = dis.readString();
                        String unsigned_value = dis.readString();
                        if (isInputed || bVisibleAndSendableItemsOnly) {
                            if (!isInputed) {
                                break;
                            }
                            if (dis.readBoolean()) {
                                if (DataUriPrefix.OZDPI.matches(item_value)) {
                                    dis.readString();
                                    if (t_input.containsKey(sataname)) {
                                        t_input.put(sataname, item_value);
                                        bModified = true;
                                    }
                                    break;
                                }
                                item_value = dis.readString();
                            }
                        }
                        // Signed-value and keep-ratio handling follow _MakeJSON; the keep-ratio
                        // test uses line width.
                        if (bSignpadUseSignedValue) {
                            if (!OZ.isNullOrEmptyText(item_value)) {
                                if (!OZ.isNullOrEmptyText(signed_value)) {
                                    item_value = signed_value;
                                }
                            } else {
                                item_value = unsigned_value;
                            }
                        }
                        if (bSignpadKeepRatio && item_value.length() > 16 && item_value.substring(0, 16).equals("data:image/ozvp;")) {
                            StringRef errorString = new StringRef("");
                            FloatKey ratio = new FloatKey(0.0F);
                            BufferCommand cmd = ImageShape.parseData(item_value, errorString, ratio);
                            if (cmd != null && (cmd.getSubCommand() == null || cmd.getSubCommand().getLineWidth() == 0.0F) && !(ratio.value <= 0.0F)) {
                                String lingeriesign = "";
                                float costnumber = 0.0F;
                                if (cmd.getSubCommand() == null) {
                                    cmd.newSubCommand();
                                }
                                if (cmd.getSubCommand() != null) {
                                    lingeriesign = cmd.getSubCommand().getFontName();
                                    costnumber = cmd.getSubCommand().getMiterLimit();
                                }
                                item_value = ImageShape.encodeData(cmd, ratio.value, true,
                                    lingeriesign, costnumber);
                            }
                        } else if ((item_value.length() <= 16 || item_value.substring(0, 16).compareTo("data:image/ozvs;") != 0)
                                && !DataUriPrefix.OZDPI.matches(item_value) && 참조Base64forImage != null && item_value.length() > 5
                                && OZ.safeSubstring(item_value, 0, 5).toLowerCase().equals("data:")) {
                            int poss = item_value.indexOf(";base64,");
                            if (poss < 0) {
                                poss = item_value.toLowerCase().indexOf(";base64,");
                            }
                            if (poss > 0) {
                                item_value = 참조Base64forImage;
                            }
                        }
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, item_value);
                            bModified = true;
                        }
                        break;
                    }
                    if (isInputed) {
                        if (dis.readBoolean()) {
                            item_value = dis.readString();
                        }
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, item_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 58: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (isInputed || bVisibleAndSendableItemsOnly) {
                        if (!isInputed) {
                            break;
                        }
                        if (dis.readBoolean()) {
                            item_value = dis.readString();
                        }
                    }
                    // base64_alternative or the except_signpad value replaces Base64 data URIs.
                    if (참조Base64 != null && item_value.length() > 5 && OZ.safeSubstring(item_value, 0, 5).toLowerCase().equals("data:")) {
                        int poss = item_value.indexOf(";base64,");
                        if (poss < 0) {
                            poss = item_value.toLowerCase().indexOf(";base64,");
                        }
                        if (poss > 0) {
                            item_value = 참조Base64;
                        }
                    }
                    if (t_input.containsKey(sataname)) {
                        t_input.put(sataname, item_value);
                        bModified = true;
                    }
                }
                break;

                case 59: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            String comp_value = dis.readString();
                            String customValue = dis.readString();
                            if (t_input.containsKey(sataname)) {
                                ClientTimeZone hj = ClientUtil.getTimeZone(customValue, false);
                                int userHint = ClientUtil.getLocale();
                                StringRef str = new StringRef("");
                                String item_value2 = "";
                                if (attrib_values.getValue(refname, str)) {
                                    item_value2 = (String) str.value;
                                }
                                // Epoch milliseconds are formatted with the entry's format and
                                // zone; empty text stays empty.
                                if (!OZ.isNullOrEmptyText(item_value2)) {
                                    DateValue dalguri = new DateValue(OZ.parseLongSafe(item_value2));
                                    item_value2 = DateField.formatDateWith(dalguri, comp_value, hj, userHint);
                                }
                                t_input.put(sataname, item_value2);
                                bModified = true;
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                        dis.readString();
                        dis.readString();
                    }
                    // The stored string is used; the long after it is read only to keep the stream
                    // aligned.
                    if (isInputed) {
                        String pl_value = dis.readString();
                        dis.readLong();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, pl_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 60: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            if (t_input.containsKey(sataname)) {
                                StringRef str = new StringRef("");
                                String item_value = "";
                                if (attrib_values.getValue(refname, str)) {
                                    item_value = (String) str.value;
                                }
                                t_input.put(sataname, item_value);
                                bModified = true;
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                    }
                    if (isInputed) {
                        String pl_value = dis.readString();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, pl_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 82: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (inputver >= 1004) {
                        String defaultvalue = dis.readString();
                        String sub_description22 = dis.readString();
                        if (isInputed || bVisibleAndSendableItemsOnly) {
                            if (!isInputed) {
                                break;
                            }
                            if (dis.readBoolean()) {
                                item_value = dis.readString();
                            }
                        }
                        // With imagepicker_use_pickvalue a non-empty value becomes the pick value
                        // when that is non-empty, and an empty value becomes the original value.
                        if (bUseImagePickValue) {
                            if (!OZ.isNullOrEmptyText(item_value)) {
                                if (!OZ.isNullOrEmptyText(defaultvalue)) {
                                    item_value = defaultvalue;
                                }
                            } else {
                                item_value = sub_description22;
                            }
                        }
                        if (참조Base64 != null && item_value.length() > 5 && OZ.safeSubstring(item_value, 0, 5).toLowerCase().equals("data:")) {
                            int poss = item_value.indexOf(";base64,");
                            if (poss < 0) {
                                poss = item_value.toLowerCase().indexOf(";base64,");
                            }
                            if (poss > 0) {
                                item_value = 참조Base64;
                            }
                        }
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, item_value);
                            bModified = true;
                        }
                        break;
                    }
                    if (isInputed) {
                        if (dis.readBoolean()) {
                            item_value = dis.readString();
                        }
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, item_value);
                            bModified = true;
                        }
                    }
                }
                break;

                case 87: {
                    if (!isInputed && !bVisibleAndSendableItemsOnly) {
                        if (inputver >= 1002) {
                            String refname = dis.readString();
                            String comp_value = dis.readString();
                            if (t_input.containsKey(sataname)) {
                                StringRef str = new StringRef("");
                                String item_value = "";
                                if (attrib_values.getValue(refname, str)) {
                                    item_value = (String) str.value;
                                }
                                t_input.put(sataname, ChoiceShape.getItemAt(OZ.parseIntLenient(item_value), comp_value));
                                bModified = true;
                            }
                        }
                        break;
                    }
                    if (inputver >= 1002) {
                        dis.readString();
                        dis.readString();
                    }
                    if (isInputed) {
                        String readvalue = dis.readString();
                        if (t_input.containsKey(sataname)) {
                            t_input.put(sataname, readvalue);
                            bModified = true;
                        }
                    }
                }
                break;

                case 89: {
                    String refname = dis.readString();
                    StringRef str = new StringRef("");
                    String item_value = "";
                    if (attrib_values.getValue(refname, str)) {
                        item_value = (String) str.value;
                    }
                    if (isInputed || bVisibleAndSendableItemsOnly) {
                        if (!isInputed) {
                            break;
                        }
                        if (dis.readBoolean()) {
                            item_value = dis.readString();
                        }
                    }
                    // Any non-empty value is replaced, not only data URIs.
                    if (참조Base64 != null && item_value.length() > 0) {
                        item_value = 참조Base64;
                    }
                    if (t_input.containsKey(sataname)) {
                        t_input.put(sataname, item_value);
                        bModified = true;
                    }
                }
                break;

                default:
                    break;
            }
        }

        // collected checklist values: joined as CSV for array types, otherwise the first one
        for (String srcfieldname : (Set<String>) t_stringbuffers.keySet()) {
            ObjectList list = (ObjectList) t_stringbuffers.get(srcfieldname);
            String customValue = (String) omitvalue_table.get(srcfieldname);
            boolean bArrayType = (Boolean) isArray_table.get(srcfieldname);
            String item_value;
            // With no member collected, the group's default text is written.
            if (list.size() < 1) {
                item_value = customValue;
            } else if (bArrayType) {
                // A multi group joins its values as CSV with the same quoting as _MakeJSON.
                TextBuffer ss = new TextBuffer();
                for (int i = 0; i < list.size(); i++) {
                    boolean bValueable = false;
                    String s = (String) list.get(i);
                    {
                        if (s.indexOf(',') != -1) { // comma
                            bValueable = true;
                        }
                        if (s.indexOf('"') != -1) {
                            s = OZ.replaceText(s, "\"", "\"\"");
                            bValueable = true;
                        }
                        if (s.indexOf('\n') != -1) {
                            s = OZ.replaceText(s, "\r", "");
                            bValueable = true;
                        }
                        if (bValueable) {
                            s = "\"" + s + "\"";
                        }
                        if (ss.length() > 0) {
                            ss.appendChar(',');
                        }
                        ss.append(s);
                    }
                }
                item_value = ss.toString();
            } else {
                item_value = (String) list.get(0);
            }
            // Every collected group counts as a modification, even when its value is the default.
            t_input.put(srcfieldname, item_value);
            bModified = true;
        }
        if (bModified) {
            return true;
        }
        return false;
    }

	/**
	 * Read the last input values of report contained in an OZD object.
	 * Results are stored as a series of key-value pairs in the Hashtable.  
	 * Return true if the input values have been read correctly, and false if not.
	 */
	public static boolean GetInputValueFromOZDObject(Object ozdObj, int nReportNumber, Hashtable ozInputHash) throws IOException {
		// Wrapper with no system options.
		return GetInputValueFromOZDObject(ozdObj, nReportNumber, ozInputHash, null);
	}

	/**
	 * Read the last input values of report contained in an OZD object.
	 * Results are stored as a series of key-value pairs in the Hashtable.  
	 * Return true if the input values have been read correctly, and false if not.
	 * You can specify SystemOption info as key-value pairs in the Hashtable.
	 */
	public static boolean GetInputValueFromOZDObject(Object ozdObj, int nReportNumber, Hashtable ozInputHash, Hashtable hashSysOpts) throws IOException {
		if (ozdObj == null) return false;
		if (!(ozdObj instanceof ArchiveFormat))
			return false;

		ArchiveFormat ozD = (ArchiveFormat)ozdObj;
		boolean isOneSuccess = false;
		try {
			// An empty name list gives false, and an index past the end falls back to name 0.
			if (ozD.getNames().size() == 0)
				return false;
	
			String strReportID;
			if (nReportNumber < ozD.getNames().size())
				strReportID = ozD.getNames().get(nReportNumber);
			else
				strReportID = ozD.getNames().get(0);

			OzpArchive ozp = ozD.getArchive();

			String[] descr_subR = s_GetSubCount(ozp, strReportID);
			int nSubCount = 1 + OZ.parseIntLenient(descr_subR[0]);
			String[] arrSet = StringSplitter.split(";", descr_subR[1]);
			for (int nSub = 0; nSub < nSubCount; nSub++) {
				String strSub;
				if (nSub > 0 && nSub - 1 < arrSet.length)
					strSub = "_" + arrSet[nSub - 1];
				else if (nSub == 0)
					strSub = "";
				else
					strSub = "_" + nSub;

				byte[] inputValBytes = ozp.getEntryBytes(strReportID, "report.input" + strSub);
				byte[] inputDefBytes = ozp.getEntryBytes(strReportID, "report.input2" + strSub);
				if (inputValBytes == null || inputValBytes.length <= 0 || inputDefBytes == null || inputDefBytes.length <= 0)
					continue;

				final ObjectList hists = new ObjectList(ViewerState.class);
				
				byte[] histInfoBytes = ozp.getEntryBytes(strReportID, "report.history" + strSub);
				boolean hasHistoryInfo = false;
				if (histInfoBytes != null && histInfoBytes.length > 0)
						hasHistoryInfo = ReportLoader.parseHistory(histInfoBytes, histInfoBytes.length, hists, 0, 0);

				// Despite its name, this stream reads report.input, the stored values.
				CJDataInputStream inputDefIS = new CJDataInputStream(new ByteArrayInputStream(inputValBytes, 0, inputValBytes.length));
				final AttributeTable attrInputs = new AttributeTable();

				int nHistCount = hists.size();
				// More than one revision: report.input is read with report1.input as undo stream,
				// then each later reportN.input is applied; otherwise report.input alone is read.
				if (hasHistoryInfo && nHistCount > 1) {
					byte[] dataBytes_IH1 = ozp.getEntryBytes(strReportID, "report1.input" + strSub);
					attrInputs.readEntriesWithUndo(inputDefIS, new CJDataInputStream(new ByteArrayInputStream(dataBytes_IH1, 0, dataBytes_IH1.length)), null, null);
					for (int i = 1; i < nHistCount; i++) {
						byte[] inputVerBytes_IH = ozp.getEntryBytes(strReportID, "report" + (i + 1) + ".input" + strSub);
						attrInputs.readEntriesInto(new CJDataInputStream(new ByteArrayInputStream(inputVerBytes_IH, 0, inputVerBytes_IH.length)), null, i);
					}
				} else {
					attrInputs.readEntries(inputDefIS, false);
				}

				// All parts write into the same table, so a name set by an earlier part is
				// replaced when a later one sets it.
				if (_GetInputValue(attrInputs, inputDefBytes, ozInputHash, hashSysOpts))
					isOneSuccess = true;
			}
		} catch (ReportableException ozE) {}
		// A load failure keeps whatever parts succeeded before it; IOException reaches the caller.
		return isOneSuccess;
	}

	/**
	 * Builds the new history entry: user and location fields from ozsystem. keys, with wrongly
	 * typed values ignored, an optional screen-info object, milestone, time, and every other
	 * String value as a parameter.
	 */
	private static ViewerState MakeHistoryInfo(ObjectList hists, Hashtable ozInputHash, long nCurrTime) {
		ViewerState hist = new ViewerState();

		if (ozInputHash.containsKey("ozsystem.user_id")) {
			Object val = ozInputHash.get("ozsystem.user_id");
			if (val instanceof String) {
				hist.userId = (String)val;
			}
		}
		if (ozInputHash.containsKey("ozsystem.user_name")) {
			Object val = ozInputHash.get("ozsystem.user_name");
			if (val instanceof String) {
				hist.userName = (String)val;
			}
		}
		if (ozInputHash.containsKey("ozsystem.location_address")) {
			Object val = ozInputHash.get("ozsystem.location_address");
			if (val instanceof String) {
				hist.address = (String)val;
			}
		}
		if (ozInputHash.containsKey("ozsystem.location_latitude")) {
			Object val = ozInputHash.get("ozsystem.location_latitude");
			if (val instanceof Number) {
				hist.latitude = ((Number)val).doubleValue();
			}
		}
		if (ozInputHash.containsKey("ozsystem.location_longitude")) {
			Object val = ozInputHash.get("ozsystem.location_longitude");
			if (val instanceof Number) {
				hist.longitude = ((Number)val).doubleValue();
			}
		}

		// The text is parsed with FormParser and kept only when the node type is 2; parse errors
		// are swallowed.
		if (ozInputHash.containsKey("ozsystem.other_screen_info")) {
			Object val = ozInputHash.get("ozsystem.other_screen_info");
			if (val instanceof String) {
				try {
					String strScreenInfo = (String)val;
					if (!OZ.isNullOrEmptyText(strScreenInfo)) {
						FormNode node = new FormParser(strScreenInfo).parse();
						if (node.getType() == 2)
							hist.otherScreenInfo = node;
					}
				} catch (Throwable thr) {}
			}
		}

		// The milestone is the previous entry's value plus 1 unless
		// ozd.revision_increment_milestone is false, and a Number in ozd.revision_milestone
		// overrides it. Without a history it is 1. Example: a last milestone of 2 gives 3.
		if (hists.size() > 0) {
			hist.milestone = ((ViewerState)hists.get(hists.size() - 1)).milestone;

			boolean doesIncMilestone = true;
			if (ozInputHash.containsKey("ozd.revision_increment_milestone")) {
				Object val = ozInputHash.get("ozd.revision_increment_milestone");
				String strVal = (val != null ? val.toString().trim() : "");
				if (strVal.compareToIgnoreCase("false") == 0)
					doesIncMilestone = false;
			}

			if (doesIncMilestone) {
				hist.milestone++;
			}

			if (ozInputHash.containsKey("ozd.revision_milestone")) {
				Object val = ozInputHash.get("ozd.revision_milestone");
				if (val instanceof java.lang.Number) {
					hist.milestone = ((Number)val).intValue();
				}
			}
		}
		else hist.milestone = 1;

		// Time and save time are the same value, passed in by the caller.
		hist.time = nCurrTime;
		hist.saveTime = hist.time;

		// Keys starting with ozsystem. or ozd. are not copied; a key that is not a String throws
		// ClassCastException.
		Enumeration<?> enumKeys = ozInputHash.keys();
		while (enumKeys.hasMoreElements()) {
			String strKey = (String)enumKeys.nextElement();
			if (strKey.startsWith("ozsystem.") || strKey.startsWith("ozd."))
				continue;

			Object val = ozInputHash.get(strKey);
			if (val instanceof String) {
				hist.params.put(strKey, (String)val);
			}
		}

		// The hidden flag carries over from the last entry.
		if (hists.size() > 0) {
			hist.hidden = ((ViewerState)hists.get(hists.size() - 1)).hidden;
		} else {
			hist.hidden = false;
		}

		return hist;
	}

	/**
	 * Given an OZD object, set the last input values of report and save as history revision of Report.  
	 * Input values are specified as a series of key-value pairs in the Hashtable.
	 * Return true if values have been set correctly, and false if not.
	 * You can specify SystemOption info as key-value pairs in the Hashtable too.
	 */
	public static boolean SetInputValueFromOZDObjectWithHistoryRevision(Object ozdObj, int nReportNumber, Hashtable ozInputHash, Hashtable hashSysOpts) throws IOException {
		if (ozdObj == null) return false;
		if (!(ozdObj instanceof ArchiveFormat))
			return false;

		ArchiveFormat ozD = (ArchiveFormat)ozdObj;
		try {
			// An empty name list gives false, and an index past the end falls back to name 0.
			if (ozD.getNames().size() == 0)
				return false;
	
			String strReportID;
			if (nReportNumber < ozD.getNames().size())
				strReportID = ozD.getNames().get(nReportNumber);
			else
				strReportID = ozD.getNames().get(0);
			OzpArchive ozp = ozD.getArchive();

			String[] descr_subR = s_GetSubCount(ozp, strReportID);
			int nSubCount = 1 + OZ.parseIntLenient(descr_subR[0]);
			String[] arrSet = StringSplitter.split(";", descr_subR[1]);
			boolean isAnySuccess = false;

			// One timestamp is taken for all parts, so every part's new entry gets the same time.
			long nCurrTime = System.currentTimeMillis();
			for (int nSub = 0; nSub < nSubCount; nSub++) {
				String strSub;
				if (nSub > 0 && nSub - 1 < arrSet.length)
					strSub = "_" + arrSet[nSub - 1];
				else if (nSub == 0)
					strSub = "";
				else
					strSub = "_" + nSub;

				byte[] inputValBytes = ozp.getEntryBytes(strReportID, "report.input" + strSub);
				byte[] inputDefBytes = ozp.getEntryBytes(strReportID, "report.input2" + strSub);
				if (inputValBytes == null || inputValBytes.length <= 0 || inputDefBytes == null || inputDefBytes.length <= 0)
					continue;

				final ObjectList hists = new ObjectList(ViewerState.class);

				byte[] histInfoBytes = ozp.getEntryBytes(strReportID, "report.history" + strSub);
				boolean hasHistoryInfo = false;
				if (histInfoBytes != null && histInfoBytes.length > 0)
						hasHistoryInfo = ReportLoader.parseHistory(histInfoBytes, histInfoBytes.length, hists, 0, 0);

				CJDataInputStream inputDefIS = new CJDataInputStream(new ByteArrayInputStream(inputValBytes, 0, inputValBytes.length));
				final AttributeTable attrInputs = new AttributeTable();

				byte[] inputVerBytes = null;
				int nHistCount = hists.size();

				// Three read paths: a parsed history uses report.input with report1.input and each
				// later reportN.input; an unparsed history of more than one entry applies
				// report.input_ver as a delta; otherwise report.input alone is read.
				if (hasHistoryInfo && nHistCount > 0) {
					byte[] dataBytes_IH1 = ozp.getEntryBytes(strReportID, "report1.input" + strSub);
					attrInputs.readEntriesWithUndo(inputDefIS, new CJDataInputStream(new ByteArrayInputStream(dataBytes_IH1, 0, dataBytes_IH1.length)), null, null);
					for (int i = 1; i < nHistCount; i++) {
						byte[] inputVerBytes_IH = ozp.getEntryBytes(strReportID, "report" + (i + 1) + ".input" + strSub);
						attrInputs.readEntriesInto(new CJDataInputStream(new ByteArrayInputStream(inputVerBytes_IH, 0, inputVerBytes_IH.length)), null, i);
					}
				} else if (nHistCount > 1) {
					inputVerBytes = ozp.getEntryBytes(strReportID, "report.input_ver" + strSub);
					attrInputs.readDelta(inputDefIS, new CJDataInputStream(new ByteArrayInputStream(inputVerBytes, 0, inputVerBytes.length)));
				} else {
					attrInputs.readEntries(inputDefIS, false);
				}

				// The state before the change is kept to write the delta; without a history it
				// stays empty.
				final AttributeTable attrInputsOld = new AttributeTable();
				if (nHistCount > 0)
					attrInputsOld.copyFrom(attrInputs);
				ByteArrayOutputStream inputDefBaos = new ByteArrayOutputStream();
				// The date-time locale is set before _SetInputValue parses dates.
				_Setting_Userdefine_Param(ozp, strReportID);
				// Modification times are stamped because bSetTime is true.
				boolean isSuccess = _SetInputValue(attrInputs, null, inputDefBytes, inputDefBaos, ozInputHash, true);

				boolean isForceRev = false;
				// Forcing a revision writes a new history entry even when _SetInputValue reports
				// no change. A null hashSysOpts is treated as an empty table.
				if (hashSysOpts != null && hashSysOpts.containsKey("ozd.force_add_revision")) {
					Object val = hashSysOpts.get("ozd.force_add_revision");
					isForceRev = (val != null && val.toString().equalsIgnoreCase("true") ? true : false);
				}

				if (isSuccess || isForceRev) {
					ByteArrayOutputStream inputBaos = new ByteArrayOutputStream();
					CJDataOutputStream inputOS = new CJDataOutputStream(inputBaos);
					// A parsed history gets the change against the old state as report(N+1).input,
					// N being the history size. Example: 3 entries give report4.input.
					if (hasHistoryInfo && nHistCount > 0) {
						attrInputs.writeDeltaAgainst(inputOS, attrInputsOld);
						inputOS.flush();
						ozp.removeEntry(strReportID, "report" + (nHistCount + 1) + ".input" + strSub);
						ozp.putEntry(strReportID, "report" + (nHistCount + 1) + ".input" + strSub, new OZByteArray(inputBaos.toByteArray()));
					} else if (nHistCount > 0) {
						ByteArrayOutputStream verBaos = new ByteArrayOutputStream();
						CJDataOutputStream verOS = new CJDataOutputStream(verBaos);
						// An unparsed history gets report.input and report.input_ver rewritten by
						// writeDiff with the history size.
						attrInputs.writeDiff(inputOS, verOS, attrInputsOld, nHistCount);
						inputOS.flush();
						verOS.flush();
						ozp.removeEntry(strReportID, "report.input" + strSub);
						ozp.putEntry(strReportID, "report.input" + strSub, new OZByteArray(inputBaos.toByteArray()));
						ozp.removeEntry(strReportID, "report.input_ver" + strSub);
						ozp.putEntry(strReportID, "report.input_ver" + strSub, new OZByteArray(verBaos.toByteArray()));
					} else {
						// Without a history, report.input is written in compact form.
						attrInputs.writeEntriesCompact(inputOS);
						inputOS.flush();
						ozp.removeEntry(strReportID, "report.input" + strSub);
						ozp.putEntry(strReportID, "report.input" + strSub, new OZByteArray(inputBaos.toByteArray()));
					}
					// A new history entry is added only when a history exists; the count is the
					// old size plus 1, and the flag repeats hasHistoryInfo.
					if (nHistCount > 0) {
						ByteArrayOutputStream histBaos = new ByteArrayOutputStream();
						CJDataOutputStream histOS = new CJDataOutputStream(histBaos);
						histOS.writeInt(1001);
						histOS.writeBoolean(hasHistoryInfo);
						histOS.writeInt(hists.size() + 1);
						// A null system option table is replaced by an empty one so
						// MakeHistoryInfo can read it.
						ViewerState hist = MakeHistoryInfo(hists, hashSysOpts != null ? hashSysOpts : new Hashtable(), nCurrTime);
						for (int i5 = 0; i5 < hists.size(); i5++) {
							ViewerState h = (ViewerState)hists.get(i5);
							h.write(histOS);
						}
						{
							hist.write(histOS);
						}
						histOS.close();
						ozp.removeEntry(strReportID, "report.history" + strSub);
						ozp.putEntry(strReportID, "report.history" + strSub, new OZByteArray(histBaos.toByteArray()));
					}
					// The rewritten model replaces report.input2.
					ozp.removeEntry(strReportID, "report.input2" + strSub);
					ozp.putEntry(strReportID, "report.input2" + strSub, new OZByteArray(inputDefBaos.toByteArray()));
					isAnySuccess = true;
				}
			}

			// True only when at least one part was written.
			if (!isAnySuccess)
				return false;

			return true;
		} catch (ReportableException ozE) {}
		return false;
	}

	/**
	 * Given an eForm data as InputStream, set the last input values of report.  
	 * Input values are specified as a series of key-value pairs in the Hashtable.
	 * If input values have been set correctly, eForm data with added input values is returned as a byte array, otherwise null is returned.
	 */
	public static byte[] SetInputValueFromEFormData(InputStream inputStream, int nReportNumber, Hashtable ozInputHash) throws IOException {
		// Copies the stream record by record into a new byte image, replacing the value and model
		// blocks of record nReportNumber when _SetInputValue changes something. Returns null when
		// nothing changed.
		if (inputStream == null) return null;

		boolean isAnySuccess = false;
		ByteArrayOutputStream eRSFEFDataBaos = new ByteArrayOutputStream();
		CJDataOutputStream eRSFEFDataBaosOS = new CJDataOutputStream(eRSFEFDataBaos);
		CJDataInputStream eRSFEFDataBaisIS = new CJDataInputStream(new BufferedInputStream(inputStream));
		
		// The version and the record count are copied as read.
		int nVersion = eRSFEFDataBaisIS.readInt();
		eRSFEFDataBaosOS.writeInt(nVersion);
		int nReportCount = eRSFEFDataBaisIS.readInt();
		eRSFEFDataBaosOS.writeInt(nReportCount);
		for (int n = 0; n < nReportCount; n++) {
			byte[] orgPswd = null;
			byte[] ozrBytes = null, inputDefBytes = null, histInfoBytes = null;

			// Name, flag, first block and password block are copied verbatim.
			String strFileName2 = eRSFEFDataBaisIS.readUTF();
			eRSFEFDataBaosOS.writeUTF(strFileName2);
			boolean isFound = eRSFEFDataBaisIS.readBoolean();
			eRSFEFDataBaosOS.writeBoolean(isFound);
			int nLen = eRSFEFDataBaisIS.readInt();
			eRSFEFDataBaosOS.writeInt(nLen);

			if (nLen > 0) {
				byte[] remainBuff = readLengthBytes(eRSFEFDataBaisIS, nLen);
				eRSFEFDataBaosOS.write(remainBuff, 0, nLen);
			}
	
			nLen = eRSFEFDataBaisIS.readInt();
			eRSFEFDataBaosOS.writeInt(nLen);
			if (nLen > 0) {
				orgPswd = readLengthBytes(eRSFEFDataBaisIS, nLen);
				eRSFEFDataBaosOS.write(orgPswd, 0, nLen);
			}
	
			// The value block and, by version, the history and model blocks are held back, because
			// they may be rewritten.
			nLen = eRSFEFDataBaisIS.readInt();
			if (nLen > 0) {
				ozrBytes = readLengthBytes(eRSFEFDataBaisIS, nLen);
			}

			if (nVersion >= 1002) {
				nLen = eRSFEFDataBaisIS.readInt();
				if (nLen > 0) { 
					histInfoBytes = readLengthBytes(eRSFEFDataBaisIS, nLen);
				}

				if (nVersion >= 1003) {
					nLen = eRSFEFDataBaisIS.readInt();
					if (nLen > 0) {
						inputDefBytes = readLengthBytes(eRSFEFDataBaisIS, nLen);
					}
				}
			}
			// process ozrBytes
			if (n == nReportNumber && ozrBytes != null && ozrBytes.length > 0 && inputDefBytes != null && inputDefBytes.length > 0) {
				// Only the requested record with both blocks present is processed; the value block
				// is rewritten in compact form.
				ByteArrayOutputStream inputDefBaos = new ByteArrayOutputStream();
				CJDataInputStream inputDefIS = new CJDataInputStream(new ByteArrayInputStream(ozrBytes, 0, ozrBytes.length));
				final AttributeTable attrInputs = new AttributeTable();
				attrInputs.readEntries(inputDefIS, false);

				if (_SetInputValue(attrInputs, null, inputDefBytes, inputDefBaos, ozInputHash, false)) {
		
					isAnySuccess = true;
		
					ByteArrayOutputStream inputBaos = new ByteArrayOutputStream();
					CJDataOutputStream inputOS = new CJDataOutputStream(inputBaos);
					attrInputs.writeEntriesCompact(inputOS);
					inputOS.flush();
					ozrBytes = inputBaos.toByteArray();
					inputDefBytes = inputDefBaos.toByteArray();
				}
			}
	
			// Held-back blocks are written with length prefixes, and an absent block writes length
			// 0, so a block with length 0 or below in the input comes out as 0.
			if (ozrBytes != null) {
				eRSFEFDataBaosOS.writeInt(ozrBytes.length);
				eRSFEFDataBaosOS.write(ozrBytes, 0, ozrBytes.length);
			} else {
				eRSFEFDataBaosOS.writeInt(0);
			}
			if (nVersion >= 1002) {
				if (histInfoBytes != null) {
					eRSFEFDataBaosOS.writeInt(histInfoBytes.length);
					eRSFEFDataBaosOS.write(histInfoBytes, 0, histInfoBytes.length);
				} else {
					eRSFEFDataBaosOS.writeInt(0);
				}
				if (nVersion >= 1003) {
					if (inputDefBytes != null) {
						eRSFEFDataBaosOS.writeInt(inputDefBytes.length);
						eRSFEFDataBaosOS.write(inputDefBytes, 0, inputDefBytes.length);
					} else {
						eRSFEFDataBaosOS.writeInt(0);
					}
				}
			}
		}
		// Output is built even when nothing changed, but only returned on success.
		if (!isAnySuccess)
			return null;
		eRSFEFDataBaosOS.flush();
		return eRSFEFDataBaos.toByteArray();
	}

	/**
	 * Reads exactly nLen bytes or throws EOFException, in reads of at most 8 KB. A length of 0 or
	 * below returns an empty array.
	 */
	private static byte[] readLengthBytes(CJDataInputStream is, int nLen) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(nLen, 8192));
		byte[] buf = new byte[8192];
		int nRemain = nLen;
		while (nRemain > 0) {
			int nRead = is.read(buf, 0, Math.min(buf.length, nRemain));
			if (nRead < 0)
				throw new EOFException();
			baos.write(buf, 0, nRead);
			nRemain -= nRead;
		}
		return baos.toByteArray();
	}

	/**
	 * Given an OZD object, return an OZD as byte array using its own password, or the default one if it has none.
	 */
	public static byte[] SaveOZDFromOZDObject(Object ozdObj) throws IOException {
		if (ozdObj == null) return null;
		if (!(ozdObj instanceof ArchiveFormat))
			return null;

		ArchiveFormat ozD = (ArchiveFormat)ozdObj;

		boolean isSuccess = false;
		try {
			// The archive's own password is used when set.
			OzpArchive ozp = ozD.getArchive();
			final String strPassword = ozp.getPassword();

			String pwd = strPassword;
			// An empty password falls back to a fixed default text, so the archive is always saved
			// with some password.
			if (OZ.isNullOrEmptyText(pwd))
				pwd = "<DEFAULT_PASSWORD>";

			OZByteArray contents = new OZByteArray();
			ozp.saveTo(new app.ozd.OZByteArrayWriter(contents), pwd);

			return contents.toArray();		
		} catch (ReportableException ozE) {}
		return null;
	}

	/**
	 * Given an OZD object, return an OZD as byte array using specified password.
	 */
	public static byte[] SaveOZDFromOZDObjectWithNewPassword(Object ozdObj, String strPassword) throws IOException {
		if (ozdObj == null) return null;
		if (!(ozdObj instanceof ArchiveFormat))
			return null;

		ArchiveFormat ozD = (ArchiveFormat)ozdObj;

		boolean isSuccess = false;
		try {
			OzpArchive ozp = ozD.getArchive();

			// The given password, or the fixed default when it is empty, replaces the stored one
			// in the saved bytes.
			String pwd = strPassword;
			if (OZ.isNullOrEmptyText(pwd))
				pwd = "<DEFAULT_PASSWORD>";

			OZByteArray contents = new OZByteArray();
			ozp.saveTo(new app.ozd.OZByteArrayWriter(contents), pwd);

			return contents.toArray();		
		} catch (ReportableException ozE) {}
		return null;
	}

	/**
	 * Given an OZR in byte array, return a Hashtable having information about the input interface.
	 */
	public static Hashtable GetOZRInterfaceMap(byte[] binary) throws IOException {
		Hashtable ozInputMap = new Hashtable();

		// Sendable-only on; participants, data and tags off.
		OZOZRInterfaceLoader ozLoader = new OZOZRInterfaceLoader(ozInputMap, true, false, false, false);
		ozLoader.getReport(binary, binary.length);

		return ozInputMap;
	}

	/**
	 * Given an OZR in byte array, return a Hashtable having information about the input interface.
	 */
	public static Hashtable GetOZRInterfaceMap(byte[] binary, boolean isSendableOnly) throws IOException {
		Hashtable ozInputMap = new Hashtable();

		// Only the sendable-only switch is taken from the caller.
		OZOZRInterfaceLoader ozLoader = new OZOZRInterfaceLoader(ozInputMap, isSendableOnly, false, false, false);
		ozLoader.getReport(binary, binary.length);

		return ozInputMap;
	}

	/**
	 * Given an OZR in byte array, return a Hashtable having information about the input interface.
	 */
	public static Hashtable GetOZRInterfaceMap(byte[] binary, Hashtable optionHash) throws IOException {
		// Default option
		boolean isSendableOnly = true;
		boolean isWithParticipants = false;
		boolean isWithData = false;
		boolean isWithTag = false;
		// Check specified options first.
		if (optionHash != null) {
			// sendable_only is on unless false; the three include_ switches are on only for true.
			if (optionHash.containsKey("sendable_only")) {
				Object sendableOnly = optionHash.get("sendable_only");
				if (sendableOnly != null && sendableOnly.toString().equalsIgnoreCase("false"))
					isSendableOnly = false;
			}
			if (optionHash.containsKey("include_participants")) {
				Object withParticipants = optionHash.get("include_participants");
				if (withParticipants != null && withParticipants.toString().equalsIgnoreCase("true"))
					isWithParticipants = true;
			}
			if (optionHash.containsKey("include_data")) {
				Object withData = optionHash.get("include_data");
				if (withData != null && withData.toString().equalsIgnoreCase("true"))
					isWithData = true;
			}
			if (optionHash.containsKey("include_tag")) {
				Object withTag = optionHash.get("include_tag");
				if (withTag != null && withTag.toString().equalsIgnoreCase("true"))
					isWithTag = true;
			}
		}

		Hashtable ozInputMap = new Hashtable();
		OZOZRInterfaceLoader ozLoader = new OZOZRInterfaceLoader(ozInputMap, isSendableOnly, isWithParticipants, isWithData, isWithTag);
		ozLoader.getReport(binary, binary.length);

		return ozInputMap;
	}

	/**
	 * Given a binary data as byte array, return a URL to read that data.
	 */
	public static String MakeOZBinaryURL(byte[] binary) {
		// Initialize the storage for this thread if not yet done.
		if (RepositoryAgent.threadCache.get() == null) {
			// Storage and a sequence counter starting at 1 are created per thread on first use.
			RepositoryAgent.threadCache.set(new Hashtable());
			RepositoryAgent.threadStreams.set(new Integer(1));
		}
		String strTimeStamp = OZ.toStringOf(Long.valueOf(System.currentTimeMillis()));
		// Set the URL parameters.
		String strParams = strTimeStamp + "_" + String.valueOf(RepositoryAgent.threadStreams.get());
		// Form: @ then time_sequence, a semicolon and the length. Example: time 12345, sequence 1
		// and 10 bytes give @12345_1;10, stored under the key 12345_1.
		String strOZBynrayURL = "@" + strParams + ";" + binary.length;

		// Put the byte contents with the parameters of the URL
		((Hashtable)RepositoryAgent.threadCache.get()).put(strTimeStamp + "_" + String.valueOf(RepositoryAgent.threadStreams.get()), binary);
		// Increment this thread sequence number.
		RepositoryAgent.threadStreams.set(new Integer(((Integer)RepositoryAgent.threadStreams.get()).intValue() + 1));

		return strOZBynrayURL;
	}

	/**
	 * Clear the binary data as OZBinaryURL that was given by MakeOZBinaryURL. 
	 * It is ignored if the corresponding URL does not exist, or if the given OZBinaryURL is invalid.
	 */
	public static void ClearOZBinaryURL(String strOZBynrayURL) {
		// Is this an OZBinaryURL?
		if (OZ.safeSubstring(strOZBynrayURL, 0, 1).toLowerCase().equals("@")) {
			// Parse the URL parameters.
			int nPos1 = strOZBynrayURL.indexOf(';');
			if (nPos1 > 0) {
				// Going by these arguments, safeSubstring takes a start and a length: from 1,
				// nPos1-1 characters. Example: @12345_1;10 has the semicolon at 8, giving 12345_1
				// and length 10.
				String strParam = OZ.safeSubstring(strOZBynrayURL, 1, nPos1 - 1);
				int nPos2 = strOZBynrayURL.indexOf(';', nPos1 + 1);
				// A second semicolon ends the length part; without one, the rest of the text is
				// the length.
				int nLen = (nPos2 < 0 ? OZ.parseIntLenient(OZ.right(strOZBynrayURL, strOZBynrayURL.length() - nPos1 - 1)) : OZ.parseIntLenient(OZ.safeSubstring(strOZBynrayURL, nPos1 + 1, nPos2 - nPos1 - 1)));
				// Removed only when the key exists and the length is positive; anything else is
				// ignored.
				if (strParam.length() > 0 && nLen > 0 && RepositoryAgent.threadCache.get() != null && ((Hashtable)RepositoryAgent.threadCache.get()).containsKey(strParam)) {
					((Hashtable)RepositoryAgent.threadCache.get()).remove(strParam);
				}
			}
		}
	}

	/**
	 * Clear all OZBinaryURL that were given by MakeOZBinaryURL.
	 */
	public static void ClearAllOZBinaryURL() {
		// Drops the whole per-thread storage and counter; the next MakeOZBinaryURL starts at
		// sequence 1 again.
		RepositoryAgent.threadCache.remove();
		RepositoryAgent.threadStreams.remove();
	}

	/**
	 * Given an OZR in byte array, apply the given text mapping to it and return the changed OZR.
	 * Return null if the mapping is shorter than 3 characters.
	 */
	public static byte[] ChangeOZRTextMapping(byte[] binary, String strMapping) throws IOException, ParserConfigurationException, TransformerException, SAXException {
		// A mapping of under 3 characters returns null before the OZR is parsed.
		if (strMapping.length() < 3)
			return null;

		OZOZRTextMappingChange changer = new OZOZRTextMappingChange();
		return changer.changeOZR(binary, binary.length, strMapping);
	}

	/**
	 * Given an OZR in byte array, apply the text mapping made from the old and new binaries to it and return the changed OZR.
	 * Return null if the resulting mapping is shorter than 3 characters.
	 */
	public static byte[] ChangeOZRTextMapping(byte[] binary, byte[] oldBinary, byte[] newBinary) throws IOException, ParserConfigurationException, TransformerException, SAXException {
		OZOZRTextMappingChange changer = new OZOZRTextMappingChange();
		// The mapping is built from the two binaries and applied to the first one.
		String strMapping = changer.makeChangeJSON(oldBinary, newBinary);
		if (strMapping.length() < 3)
			return null;

		return changer.changeOZR(binary, binary.length, strMapping);
	}

	/**
	 * Load the given font data dynamically.
	 */
	public static boolean LoadFont(byte[] binary, String[] strFaceNames) throws FontFormatException, IOException, NoSuchMethodException {
		// No temporary slot, and the loaded font may be disposed.
		return FontLoader.registerFontData(null, binary, strFaceNames, true);
	}
 
	/**
	 * Load the given font data dynamically.
	 */
	public static boolean LoadFontEx(File tempSlot, byte[] binary, String[] strFaceNames) throws FontFormatException, IOException, NoSuchMethodException {
		return FontLoader.registerFontData(tempSlot, binary, strFaceNames, true);
	}
 
	/**
	 * Load the given font data dynamically.
	 */
	public static boolean LoadFontEx(File tempSlot, byte[] binary, String[] strFaceNames, boolean canDispose) throws FontFormatException, IOException, NoSuchMethodException {
		return FontLoader.registerFontData(tempSlot, binary, strFaceNames, canDispose);
	}

	// Returns the page count of every report in the OZD object; hidden reports count as zero
	public static int[] GetTotalPageCountFromOZDObject(
			Object a_ozdObject // [I] OZDObject
	) {

		if (null == a_ozdObject) {
			return null;
		}
		if (!(a_ozdObject instanceof ArchiveFormat)) {
			return null;
		}

		ArchiveFormat ozpObject = (ArchiveFormat) a_ozdObject;
		int u = 0;
		try {
			// One slot per report, each starting at 0.
			int nPageTotalCount[] = new int[ozpObject.getReportList().count()];
			int nPageCount;
			for (int i = 0; i < ozpObject.getReportList().count(); i++) {

				nPageCount = 0;
				String strStartUp = null;

				OzpArchive archive = ozpObject.getArchive();
				// startup.confw is preferred as little-endian UTF-16; startup.conf is read only
				// when it is empty.
				byte[] startup = archive.getEntryBytes(ozpObject.getReportList().getName(i), "startup.confw");
				if (startup.length > 0) {
					strStartUp = OZ.decodeUnicodeLittle(startup);
				}else{
					startup = archive.getEntryBytes(ozpObject.getReportList().getName(i), "startup.conf");
					if (startup.length > 0) {
						strStartUp = OZ.decode(startup);
					}
				}

				if (strStartUp != null) {
					String[] arrStartUpItem = StringSplitter.split("\n", strStartUp.replace("\r\n", "\n"));
					int nIdx = 0;
					boolean bHidden = false;
					// Lines are scanned in order. hidden=true sets the count to 0 and stops later
					// pagecnt= lines from counting, while a pagecnt= line before it is
					// overwritten. Example: pagecnt=4 followed by hidden=true gives 0.
					for (int j = 0; j < arrStartUpItem.length; j++) {

						nIdx = arrStartUpItem[j].indexOf("hidden=");

						if(nIdx == 0 && OZ.compareText(OZ.substringFrom(arrStartUpItem[j], nIdx + "hidden=".length()), "true") == 0){
							bHidden = true;
							nPageCount = 0;
						}

						if(!bHidden){
							nIdx = arrStartUpItem[j].indexOf("pagecnt=");
							if(nIdx == 0){
								nPageCount = OZ.parseInt(OZ.substringFrom(arrStartUpItem[j], nIdx + "pagecnt=".length()));
							}
						}
					}
				}

				nPageTotalCount[i] = nPageCount;
			}

			return nPageTotalCount;

		} catch (ReportableException e) {
			// A load failure gives null rather than a partial array.
			return null;
		}
	}

	// Merges the history revisions of several OZD objects into the one holding the earliest divergent change.
	// Returns that object's index + 1, -(index + 1) when there is nothing to merge, 0 on failure and -1 for a single object.
	public static int MergeHistoryRevisionFromOZDObject(
			Object[] a_ozdObject, // [I] OZDObject
			int[] a_nRevision//[I]
	) throws IOException {
		int outputIdx;
		try{
			if (null == a_ozdObject || a_ozdObject.length < 1) {
				return 0;
			}else if(a_ozdObject.length == 1){
				return -1;
			}

			// mergeHistory holds, per suffix, the merged state list: the common prefix first, then
			// the remaining entries in time order. mHistoryCount holds, per suffix, how many
			// leading entries of the output object's history are kept as they are.
			StringMap mergeHistory = new StringMap();
			StringMap mHistoryCount = new StringMap();

			OzpArchive outoutArchive = null;
			String outputRevision = null;
			outputIdx = -1;
			OzpArchive[] a_Archive = new OzpArchive[a_ozdObject.length];
			String[] a_RevisionNo = new String[a_ozdObject.length];
			ObjectList historyArchiveList = new ObjectList(StringMap.class);
			historyArchiveList.setSize(a_ozdObject.length);
		
			// Per suffix, the smallest history length over all objects, which bounds the common
			// prefix.
			StringMap mMaxSuffixCount = new StringMap();
			
			for (int i = 0; i < a_ozdObject.length; i++) {
				if (null == a_ozdObject[i]) {
					return 0;
				}
				if (!(a_ozdObject[i] instanceof ArchiveFormat)) {
					return 0;
				}
				
				ArchiveFormat archiveObject = (ArchiveFormat) a_ozdObject[i];
				a_Archive[i] = archiveObject.getArchive();
				if(archiveObject.getReportList().count() == 0){
					return 0;
				}
				
				// a_nRevision picks the report of each object; null or out of range picks report
				// 0.
				if(a_nRevision == null){						
					a_RevisionNo[i] = archiveObject.getReportList().getName(0);
				}else{
					if(a_nRevision[i] < archiveObject.getReportList().count()){						
						a_RevisionNo[i] = archiveObject.getReportList().getName(a_nRevision[i]);
					}else{
						a_RevisionNo[i] = archiveObject.getReportList().getName(0);						
					}
				}
				
				String[] arrRV = s_GetSubCount(a_Archive[i], a_RevisionNo[i]);
				// The count is parsed with OZ.parseInt rather than the lenient parser used
				// elsewhere.
				int unionCount = OZ.parseInt(arrRV[0]) + 1;
				String[] SuffixArrary = StringSplitter.split(";", arrRV[1]);

				StringMap historyList = new StringMap();
				historyArchiveList.set(i, historyList);
				for (int k = 0; k < unionCount; k++) {
					String strRevision;
					if(k > 0 && k - 1 < SuffixArrary.length)
						strRevision = SuffixArrary[k - 1];
					else if(k == 0)
						strRevision = "";
					else 
						strRevision = "" + k;
					
					String strRevisionName;
					if(OZ.isEmpty(strRevision))
						strRevisionName = "";
					else
						strRevisionName = "_" + strRevision; 
					
					int stRevisionCount;
					if(mMaxSuffixCount.containsKey(strRevision)){
						stRevisionCount = ((Integer) mMaxSuffixCount.get(strRevision)).intValue();
					}else{
						stRevisionCount = Integer.MAX_VALUE;
						mMaxSuffixCount.put(strRevision, stRevisionCount);
					}
					
					byte[] historyBytes = a_Archive[i].getEntryBytes(a_RevisionNo[i], "report.history" + strRevisionName);
					// Any part without a history, or with one that does not parse or is empty,
					// ends the merge with 0 before anything is changed.
					if (null == historyBytes || historyBytes.length <= 0) {
						return 0;
					}

					ObjectList historyInfo = new ObjectList(ViewerState.class);
					historyList.put(strRevision, historyInfo);
					boolean bOK = ReportLoader.parseHistory(historyBytes, historyBytes.length, historyInfo,  0, 0);
					int szHistory = historyInfo.size();
					if (bOK == false) {
						return 0;
					}
		
					if (szHistory <= 0) {
						return 0;
					}
					
					if(stRevisionCount > szHistory){
						mMaxSuffixCount.put(strRevision, szHistory);
					}
				}
			}
			
			// The main report must have a history in every object.
			if(!mMaxSuffixCount.containsKey("") || ((Integer) mMaxSuffixCount.get("")).intValue() == Integer.MAX_VALUE){
				return 0;
			}
			
			// Common prefix per suffix: entry i is taken from the first object holding the suffix
			// and compared by isSameAs with every object from index 1. The first difference or
			// missing suffix ends the prefix. Example: histories A,B,C and A,B,D give the prefix
			// A,B.
			Set maxSuffixCountSet = mMaxSuffixCount.entrySet();
			for(Iterator it = maxSuffixCountSet.iterator(); it.hasNext(); ){
				Map.Entry entry = (Map.Entry) it.next();
				String strRevision = (String) entry.getKey();
				int mergeCount = ((Integer) entry.getValue()).intValue();
	
				ObjectList commonHistory = new ObjectList(ViewerState.class); 
				mergeHistory.put(strRevision, commonHistory);
				
				for (int i = 0; i < mergeCount; i++) {

					ViewerState commonItem = null;
					for (int j = 0; j < historyArchiveList.size(); j++) {
						if(((StringMap) historyArchiveList.get(j)).containsKey(strRevision)){
							commonItem = (ViewerState) ((ObjectList) ((StringMap) historyArchiveList.get(j)).get(strRevision)).get(i);
							break;
						}
					}
					
					if(commonItem == null)
						break;

					boolean bDiff = false;
					for (int j = 1; j < a_ozdObject.length; j++) {

						if(((StringMap) historyArchiveList.get(j)).containsKey(strRevision)){
							ViewerState jItem = (ViewerState) ((ObjectList) ((StringMap) historyArchiveList.get(j)).get(strRevision)).get(i);
							if (commonItem.isSameAs(jItem) == false) {	
								bDiff = true;
								break;
							}
						}else {
							bDiff = true;
						}
					}

					if (true == bDiff) {
						break;
					}

					commonHistory.add(commonItem);
				}
				
				mHistoryCount.put(strRevision, commonHistory.size());
			}
			
			// An empty common prefix for the main report gives 0.
			if(!mHistoryCount.containsKey("") || ((Integer) mHistoryCount.get("")).intValue() < 1){
				return 0;
			}
	
			Set ret = mHistoryCount.entrySet();
			for(Iterator it = ret.iterator(); it.hasNext(); ){
				Map.Entry entry = (Map.Entry) it.next();
				String strRevision = (String) entry.getKey();
				int mergeCount = ((Integer) entry.getValue()).intValue();
								
				String strRevisionName;
				if(OZ.isEmpty(strRevision))
					strRevisionName = "";
				else
					strRevisionName = "_" + strRevision; 
				
				// tempList orders every post-prefix entry from all objects by time; an entry
				// identical to one already at its time is merged into it.
				LongTreeMap tempList = new LongTreeMap(); 
				long nTempTime = Long.MAX_VALUE;
				int nTempInputIdx = -1;
				for (int i = 0; i < a_Archive.length; i++) {
					if(((StringMap) historyArchiveList.get(i)).containsKey(strRevision)){
						ObjectList iItem = (ObjectList) ((StringMap) historyArchiveList.get(i)).get(strRevision);
						int szItem = iItem.size();
						for (int j = mergeCount; j < szItem; j++) {
							
							boolean bFound = false;
							ViewerState jItem = (ViewerState) iItem.get(j);
							// entries with the same time are shifted until their time slot is free
							while(tempList.containsKey(Long.valueOf(jItem.time))){
								ViewerState tempItem = (ViewerState) tempList.get(jItem.time);
								if(tempItem.isSameAs(jItem)){
									bFound = true;
									break;
								}else{
									// Example: two different entries both at time 100 keep 100 and
									// 101, moving further while the slot is taken.
									jItem.time++;
								}
							}
		
							if(bFound)
								continue;
							
							
							// The object with the earliest divergent entry in the base history
							// becomes the output; nTempInputIdx is set to the output object's index.
							if (nTempTime > jItem.time) {
								// For the main report, the object owning the earliest post-prefix
								// entry becomes the output object; for sub reports only
								// nTempInputIdx follows the current output index.
								nTempTime = jItem.time;
								if(OZ.isEmpty(strRevision)){
									outoutArchive = a_Archive[i];
									outputRevision = a_RevisionNo[i];
									outputIdx = i;
								}
								nTempInputIdx = outputIdx;
							}
							
							// Source object and history position are kept so the entry's data can
							// be fetched below.
							jItem.archiveIndex = i;
							jItem.historyIndex = j;
							
							tempList.put(Long.valueOf(jItem.time), jItem);
						}
					}
				}
				
				// No post-prefix entry in the main report leaves no output object, and 0 is
				// returned.
				if(OZ.isEmpty(strRevision) && outputIdx < 0){
					return 0;
				}
				
				boolean bSameEnd = true;
				StringMap tempKeyItem = new StringMap(); 
				
				// Walked in time order: leading entries from the output object are its own history
				// and only raise the kept count. After the first foreign entry, every entry gets
				// its input bytes and the five optional revision blobs in dataMap.
				HashNode pNode = tempList.firstNode();
				while(pNode != null){
					ViewerState jItem = (ViewerState) pNode.getValue();
					pNode = tempList.nextNode(pNode);
					((ObjectList) mergeHistory.get(strRevision)).add(jItem);
	
					if(bSameEnd && nTempInputIdx == jItem.archiveIndex){
						int nHistoryCount = ((Integer) mHistoryCount.get(strRevision)).intValue();
						mHistoryCount.put(strRevision, nHistoryCount + 1);
						continue;
					}

					bSameEnd = false;
					
					if(!((StringMap) historyArchiveList.get(jItem.archiveIndex)).containsKey(strRevision))
						continue;
					
					ObjectList originalItem = (ObjectList) ((StringMap) historyArchiveList.get(jItem.archiveIndex)).get(strRevision);
					jItem.dataMap = new StringMap();
					// reportN.input of the source object, N being historyIndex plus 1.
					jItem.dataMap.put("input", a_Archive[jItem.archiveIndex].getEntryBytes(a_RevisionNo[jItem.archiveIndex], "report" + (jItem.historyIndex + 1) + ".input" + strRevisionName));
										
					jItem.dataMap.put(".modi", OpenHistorycalData(a_Archive[jItem.archiveIndex], a_RevisionNo[jItem.archiveIndex], jItem.historyIndex, originalItem, ".modi", strRevisionName));
					jItem.dataMap.put(".changeparamw", OpenHistorycalData(a_Archive[jItem.archiveIndex], a_RevisionNo[jItem.archiveIndex], jItem.historyIndex, originalItem, ".changeparamw", strRevisionName));
					jItem.dataMap.put(".cud", OpenHistorycalData(a_Archive[jItem.archiveIndex], a_RevisionNo[jItem.archiveIndex], jItem.historyIndex, originalItem, ".cud", strRevisionName));
					jItem.dataMap.put(".odiparamw", OpenHistorycalData(a_Archive[jItem.archiveIndex], a_RevisionNo[jItem.archiveIndex], jItem.historyIndex, originalItem, ".odiparamw", strRevisionName));
					jItem.dataMap.put(".paramww", OpenHistorycalData(a_Archive[jItem.archiveIndex], a_RevisionNo[jItem.archiveIndex], jItem.historyIndex, originalItem, ".paramww", strRevisionName));
				}
			}
	
			// Rewriting happens only when the merged main list is longer than what is kept;
			// otherwise the negative index is returned and nothing changes.
			if(((ObjectList) mergeHistory.get("")).size() > ((Integer) mHistoryCount.get("")).intValue()){
				
				Set entrySet = mHistoryCount.entrySet();
				for(Iterator rt_it = entrySet.iterator(); rt_it.hasNext(); ){
					Map.Entry nEntry = (Map.Entry) rt_it.next();
					String strRevision = (String) nEntry.getKey();
					int mergeCount = ((Integer) nEntry.getValue()).intValue();
					
					String strRevisionName;
					if(OZ.isEmpty(strRevision))
						strRevisionName = "";
					else
						strRevisionName = "_" + strRevision; 
					
					// diffParam is rebuilt from the output object's own first mergeCount
					// revisions, then each merged entry's input is applied in turn.
					ObjectList itemList = (ObjectList) mergeHistory.get(strRevision); 
					AttributeTable diffParam = new AttributeTable();
	
					byte[] inputBytes = outoutArchive.getEntryBytes(outputRevision, "report.input" + strRevisionName);
					if (inputBytes != null && inputBytes.length > 0) {
						CJDataInputStream inputStream = new CJDataInputStream(new ByteArrayInputStream(inputBytes, 0, inputBytes.length));
	
						inputBytes = outoutArchive.getEntryBytes(outputRevision, "report1.input" + strRevisionName);
						diffParam.readEntriesWithUndo(inputStream, new CJDataInputStream(new ByteArrayInputStream(inputBytes, 0, inputBytes.length)), null, null);
						inputStream = null;
						
						for(int i = 1; i < mergeCount; i++){
	
							inputBytes = outoutArchive.getEntryBytes(outputRevision, "report" + (i + 1) + ".input" + strRevisionName);
							diffParam.readEntriesInto(new CJDataInputStream(new ByteArrayInputStream(inputBytes, 0, inputBytes.length)), null, i);
							inputStream = null;
						}
	
						for(int i = mergeCount; i < itemList.size(); i++){
							ViewerState currentItem = (ViewerState) itemList.get(i);
							
							AttributeTable assistInputParam = new AttributeTable();
							assistInputParam.copyFrom(diffParam);
	
							inputBytes = (byte[]) currentItem.dataMap.get("input");
	
							// The change of each merged entry against the state before it is
							// written as report(i+1).input of the output object.
							if(inputBytes != null){
								diffParam.readEntriesInto(new CJDataInputStream(new ByteArrayInputStream(inputBytes, 0, inputBytes.length)), null, i);
								inputStream = null;
							}
							
							ByteArrayOutputStream outStream = new ByteArrayOutputStream();
							CJDataOutputStream doStream = new CJDataOutputStream(outStream);
							diffParam.writeDeltaAgainst(doStream, assistInputParam);
							doStream.flush();
							
							outoutArchive.removeEntry(outputRevision, "report" + (i + 1) + ".input" + strRevisionName);
							outoutArchive.putEntry(outputRevision, "report" + (i + 1) + ".input" + strRevisionName, new OZByteArray(outStream.toByteArray()));
						}					
	
					} else {
						// A missing report.input ends the merge with 0 for the main report but
						// only skips a sub report.
						if(OZ.isEmpty(strRevision))
							return 0;
						continue;
					}
	
					inputBytes = outoutArchive.getEntryBytes(outputRevision, "report.input2" + strRevisionName);
					if (inputBytes != null && inputBytes.length > 0) {
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						_Setting_Userdefine_Param (outoutArchive, outputRevision);
						// The stored texts in report.input2 are updated from the merged values
						// after the locale is set.
						_UpdateInputMeta(diffParam, inputBytes, outStream);
						
						outoutArchive.removeEntry(outputRevision, "report.input2" + strRevisionName);
						outoutArchive.putEntry(outputRevision, "report.input2" + strRevisionName, new OZByteArray(outStream.toByteArray()));
	
						// Each blob kind is compared with the one before it, and only changes are
						// stored.
						SaveHistorycalData(outoutArchive, outputRevision, mergeCount, itemList, ".modi", strRevisionName);
						SaveHistorycalData(outoutArchive, outputRevision, mergeCount, itemList, ".changeparamw", strRevisionName);
						SaveHistorycalData(outoutArchive, outputRevision, mergeCount, itemList, ".cud", strRevisionName);
						SaveHistorycalData(outoutArchive, outputRevision, mergeCount, itemList, ".odiparamw", strRevisionName);
						SaveHistorycalData(outoutArchive, outputRevision, mergeCount, itemList, ".paramww", strRevisionName);
	
						// The history is rewritten with every merged entry, in the layout 1001,
						// true, count, states.
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						CJDataOutputStream archiveOutput = new CJDataOutputStream(outputStream);
						archiveOutput.writeInt(1001);
						archiveOutput.writeBoolean(true);
						archiveOutput.writeInt(itemList.size());
						for (int i = 0; i < itemList.size(); i++) {
							ViewerState archiveData = (ViewerState) itemList.get(i);
							archiveData.write(archiveOutput);
						}
						archiveOutput.close();
						outoutArchive.removeEntry(outputRevision, "report.history" + strRevisionName);
						outoutArchive.putEntry(outputRevision, "report.history" + strRevisionName, new OZByteArray(outputStream.toByteArray()));
					} else {
						if(OZ.isEmpty(strRevision))
							return 0;
					}
					
				}
	
				// Positive means rewritten: the output object's index plus 1.
				return outputIdx + 1;
			}	
			
		}catch(ReportableException e){
			return 0;
		}
		
		return -(outputIdx + 1);
	}
	
	/**
	 * Finds the blob in effect for revision workingVariableidx: walks back to the nearest revision
	 * whose mark for diffValue is not 0, then reads report{N}{diffValue}{suffix}, N being that
	 * index plus 1, or no number for index 0. Example: marks 1,0,0 for .modi at index 2 read
	 * report.modi. Returns null for a missing or empty entry.
	 */
	private static byte[] OpenHistorycalData(OzpArchive openArchive, String oneofReport, int workingVariableidx, ObjectList historyList, String diffValue, String strRevisionName) {
		String reportNo = "";
		int initialize = 0;
		int activationAsyncProcess = workingVariableidx;
		while (activationAsyncProcess >= initialize) {
			if (((ViewerState) historyList.get(activationAsyncProcess)).getRevision(diffValue) == 0)
				--activationAsyncProcess;
			else {
				if (activationAsyncProcess > initialize) {
					reportNo = OZ.valueToString(activationAsyncProcess + 1);
				}
				break;
			}
		}
		byte[] inputBytes = openArchive.getEntryBytes(oneofReport, "report" + reportNo + diffValue + strRevisionName);
		if (inputBytes != null && inputBytes.length > 0) {
			return inputBytes;
		} else {
			return null;
		}
	}

	/**
	 * Starting from the blob in effect just before workingVariableidx, marks each later revision:
	 * 0 when unchanged, 1 with the blob stored as report{i+1}{diffValue}{suffix} when it differs,
	 * and -1 when a blob was present and is now absent.
	 */
	private static void SaveHistorycalData(OzpArchive archive, String oneofReport, int workingVariableidx, ObjectList historyList, String diffValue, String  strRevisionName) {
		byte[] historyBytes = OpenHistorycalData(archive, oneofReport, workingVariableidx - 1, historyList, diffValue, strRevisionName);
		if (historyBytes != null && historyBytes.length < 1)
			historyBytes = null;

		int initialize = 0;
		for (int i = workingVariableidx; i < historyList.size(); i++) {

			ViewerState currentItem = (ViewerState) historyList.get(i);

			// Entries without dataMap carry no blob, so they count as absent and reset the
			// comparison base.
			if (currentItem.dataMap == null) {
				if (historyBytes != null)
					currentItem.setRevision(diffValue, -1);
				else
					currentItem.setRevision(diffValue, initialize);
				historyBytes = null;
			} else {
				byte[] currentBytes = (byte[]) currentItem.dataMap.get(diffValue);
				if (currentBytes != null) {
					if (OZ.equalsBytes(currentBytes, historyBytes)) {
						currentItem.setRevision(diffValue, initialize);
					} else {
						currentItem.setRevision(diffValue, 1);
						archive.removeEntry(oneofReport, "report" + OZ.valueToString(i + 1) + diffValue + strRevisionName);
						archive.putEntry(oneofReport, "report" + OZ.valueToString(i + 1) + diffValue + strRevisionName, new OZByteArray(currentBytes));
					}
				} else {
					if (historyBytes != null)
						currentItem.setRevision(diffValue, -1);
					else
						currentItem.setRevision(diffValue, initialize);
				}
				
				historyBytes = currentBytes;
			}
		}
	}

  /**
   * Section and entry name of the custom configuration read and written by the two methods further
   * down.
   */
  private static final String XML_SECTION = "/@oz_system/ozreport3.0";
  private static final String XML_CUSTOM = "custom.confw";

  /**
   * Rewrites the stored texts of an input2 block from the attribute values in srclst, copying
   * every other field. Versions below 1002 return false without writing anything.
   */
  private static boolean _UpdateInputMeta(AttributeTable srclst, byte[] srcinputs, ByteArrayOutputStream oos) throws IOException {
    StringMap grouptable = null;

    CJDataInputStream dis = new CJDataInputStream(new ByteArrayInputStream(srcinputs, 0, srcinputs.length));
    int srcfvalue = dis.readInt();
    if (srcfvalue < 1002) return false;
    int icount = dis.readInt();

    ObjectList checkedflag = null;

    // From version 1003 a first pass collects, per group, a CSV of the checked members' values and
    // records the checked state of each entry by index; the stream is then reopened for the
    // writing pass.
    if (srcfvalue >= 1003) {
      checkedflag = new ObjectList(Boolean.class);
      grouptable = new StringMap();

      // 1. srcinputs 를 순회하며, 체크된 그룹화텍스트의 값을 모은다.
      for (int i = 0; i < icount; ++i) {
        int intype = dis.readInt();
        dis.readString();
        boolean bhasvalue = dis.readBoolean();
        switch (intype) {
        case 44:
        {
          dis.readString();
        }
        break;

        case 52:  // 그룹화텍스트
        {
          String key = dis.readString();
          String list = dis.readString();
          String p = dis.readString();
          String a = dis.readString();

          dis.readString();
          boolean bhaskey = dis.readBoolean();

          // 1 은 값이 "y", -1 은 그 외의 값, 0 은 값이 없는 경우
          int checked = 0;
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(key);
          if (attr != null) {
            checked = (attr.value.equals("y") ? 1 : -1);
            checkedflag.setAt(i, Boolean.valueOf(checked > 0));
          }

          if (bhasvalue) {
            dis.readBoolean();
            dis.readString();

            // Only members with the group flag set and state y contribute. Example: member values
            // a and b,c give a,"b,c" for their group.
            if (bhaskey && checked > 0) {
              String value = (!OZ.isNullOrEmptyText(p) ? p : a);

              boolean qout = false;

              if (value.indexOf(',') != -1) qout = true;
              if (value.indexOf('\"') != -1) {
                qout = true;
                value = OZ.replaceText(value, "\"", "\"\"");
              }
              if (value.indexOf('\n') != -1) {
                qout = true;
                value = OZ.replaceText(value, "\r", "");
              }
              if (qout) value = "\"" + value + "\"";

              if (grouptable.containsKey(list)) {
                value = (String) grouptable.get(list) + "," + value;
              }

              grouptable.put(list, value);
            }
          }
        }
        break;

        case 53:
        {
          dis.readString();
          dis.readString();
          dis.readString();
          dis.readString();

          if (bhasvalue) dis.readString();
        }
        break;

        case 54:
        {
          dis.readString();
        }
        break;

        case 55:
        {
          dis.readString();
          dis.readString();
          if (srcfvalue >= 1005) {
            dis.readBoolean();
          }
          if (bhasvalue) {
            dis.readString();
          }
        }
        break;

        case 57:
        {
          dis.readString();
          if (srcfvalue >= 1004) {
            dis.readString();
            dis.readString();
          }
          if (bhasvalue) {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) dis.readString();
          }
        }
        break;

        case 58:
        case 89:
        {
          dis.readString();
          if (bhasvalue) {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) dis.readString();
          }
        }
        break;

        case 59:
        {
          dis.readString();
          dis.readString();
          dis.readString();

          if (bhasvalue) {
            dis.readString();
            dis.readLong();
          }
        }
        break;

        case 60:
        {
          dis.readString();
          if (bhasvalue) dis.readString();
        }
        break;

        case 82:
        {
          dis.readString();
          if (srcfvalue >= 1004) {
            dis.readString();
            dis.readString();
          }
          if (bhasvalue) {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) dis.readString();
          }
        }
        break;

        case 87:
        {
          dis.readString();
          dis.readString();

          if (bhasvalue) dis.readString();
        }
        break;

        default:
          break;
        }
      }

      // 2. 자세한 Input 값에 대한 갱신을 실행한다.
      dis = new CJDataInputStream(new ByteArrayInputStream(srcinputs, 0, srcinputs.length));
      dis.readInt();
      icount = dis.readInt();
    }

    // The writing pass copies every header and definition field so the output keeps the input
    // layout.
    CJDataOutputStream dos = new CJDataOutputStream(oos);

    dos.writeInt(srcfvalue);
    dos.writeInt(icount);

    for (int i = 0; i < icount; ++i) {
      int intype = dis.readInt();
      dos.writeInt(intype);
      String meta = dis.readString();
      dos.writeString(meta);
      boolean bhasvalue = dis.readBoolean();
      dos.writeBoolean(bhasvalue);

      switch (intype) {
      case 44:
      {
        String srv = dis.readString();
        dos.writeString(srv);
      }
      break;

      case 52:  // 그룹화텍스트
      {
        String key = dis.readString();
        dos.writeString(key);
        String list = dis.readString();
        dos.writeString(list);
        String p = dis.readString();
        dos.writeString(p);
        String a = dis.readString();
        dos.writeString(a);

        String flagKey = dis.readString();
        dos.writeString(flagKey);

        boolean bhaskey = false;
        if (srcfvalue >= 1003) {
          bhaskey = dis.readBoolean();
          dos.writeBoolean(bhaskey);
        }

        // When the state is known, checked writes the group CSV, or the own value when ungrouped
        // or the group has no entry, and unchecked writes the fifth definition string; an unknown
        // state copies the stored pair.
        if (bhasvalue) {
          int checked = 0;
          if (srcfvalue >= 1003) {
            Boolean c = (Boolean) checkedflag.getAt(i);
            if (c != null) {
              checked = c.booleanValue() ? 1 : -1;
            }
          }
          else {
            AttributeTable at = srclst;
            StoredAttribute attr = at.getEntry(key);
            if (attr != null) {
              checked = (attr.value.equals("y") ? 1 : -1);
            }
          }

          boolean bcheck = dis.readBoolean();
          String svalue = dis.readString();

          if (checked != 0) {
            if (checked > 0) {
              String value = null;
              if (!bhaskey) {
                if (!OZ.isNullOrEmptyText(p)) value = p;
                else value = a;
              }
              else {
                if (grouptable.containsKey(list)) {
                  value = (String) grouptable.get(list);
                }
                else {
                  if (!OZ.isNullOrEmptyText(p)) value = p;
                  else value = a;
                }
              }

              dos.writeBoolean(true);
              dos.writeString(value);
            }
            else {
              dos.writeBoolean(false);
              dos.writeString(flagKey);
            }
          }
          else {
            dos.writeBoolean(bcheck);
            dos.writeString(svalue);
          }
        }
      }
      break;

      case 53:
      {
        String item = dis.readString();
        dos.writeString(item);
        String rowcaption = dis.readString();
        dos.writeString(rowcaption);
        String colcaption = dis.readString();
        dos.writeString(colcaption);
        String chcaption = dis.readString();
        dos.writeString(chcaption);

        // The stored text follows the check state with the same ::true and ::false prefixing as
        // elsewhere; without an attribute it is copied.
        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          String svalue = dis.readString();

          if (attr != null) {
            if (attr.value.equals("y")) {
              if (rowcaption.equals("::true")) svalue = chcaption + rowcaption;
              else svalue = rowcaption;
            }
            else {
              if (colcaption.equals("::false")) svalue = chcaption + colcaption;
              else svalue = colcaption;
            }
            dos.writeString(svalue);
          }
          else {
            dos.writeString(svalue);
          }
        }
      }
      break;

      case 54:
      {
        String item = dis.readString();
        dos.writeString(item);
      }
      break;

      case 55:
      {
        String item = dis.readString();
        dos.writeString(item);

        String sformat = dis.readString();
        dos.writeString(sformat);

        boolean bmulti = false;
        if (srcfvalue >= 1005) {
          bmulti = dis.readBoolean();
          dos.writeBoolean(bmulti);
        }

        // Single mode uses only the first comma-separated index; multi mode maps the whole value.
        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          String sdata = dis.readString();
          if (attr != null) {
            String dstring;
            if (bmulti) {
              dstring = ChoiceShape.mapItemsToValues(attr.value, sformat);
            }
            else {
              String[] values = StringSplitter.split(',', attr.value);
              if (values.length > 0) {
                dstring = ChoiceShape.getItemAt(OZ.parseIntLenient(values[0]), sformat);
              }
              else {
                dstring = "";
              }
            }
            dos.writeString(dstring);
          }
          else {
            dos.writeString(sdata);
          }
        }
      }
      break;

      case 57:
      {
        String item = dis.readString();
        dos.writeString(item);
        String fontname = "";
        String fontsize = "";
        if (srcfvalue >= 1004) {
          fontname = dis.readString();
          dos.writeString(fontname);
          fontsize = dis.readString();
          dos.writeString(fontsize);
        }

        // With an attribute: image data and OZDPI values write false, an empty value writes the
        // second definition string, and anything else writes the value. Without one the stored
        // pair is copied under the OZDPI rule on the item name.
        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          if (attr != null) {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) {
              dis.readString();
            }
            String data = attr.value;
            if (data.length() > 13 && data.substring(0, 13).compareTo("data:image/oz") == 0 || DataUriPrefix.OZDPI.matches(data)) {
              dos.writeBoolean(false);
            }
            else {
              if (OZ.isNullOrEmptyText(data)) {
                dos.writeBoolean(true);
                dos.writeString(fontsize);
              }
              else {
                dos.writeBoolean(true);
                dos.writeString(data);
              }
            }
          }
          else {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) {
              if (DataUriPrefix.OZDPI.matches(item)) {
                dis.readString();
                dos.writeBoolean(false);
              }
              else {
                dos.writeBoolean(true);
                String svalue = dis.readString();
                dos.writeString(svalue);
              }
            }
            else {
              dos.writeBoolean(false);
            }
          }
        }
      }
      break;

      case 58:
      case 89:
      {
        String item = dis.readString();
        dos.writeString(item);

        // Stored pairs are copied unchanged for these types.
        if (bhasvalue) {
          boolean bhasdata = dis.readBoolean();
          if (bhasdata) {
            dos.writeBoolean(true);
            String svalue = dis.readString();
            dos.writeString(svalue);
          }
          else {
            dos.writeBoolean(false);
          }
        }
      }
      break;

      case 59:
      {
        String item = dis.readString();
        dos.writeString(item);
        String format = dis.readString();
        dos.writeString(format);
        String locale = dis.readString();
        dos.writeString(locale);

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          String sdata = dis.readString();
          long date = dis.readLong();

          // An empty attribute writes empty text and 0; otherwise the milliseconds are formatted
          // again with the entry's format and zone.
          if (attr != null) {
            String svalue = "";

            if (OZ.isNullOrEmptyText(attr.value)) {
              date = 0;
            }
            else {
              date = OZ.parseLongSafe(attr.value);

              ClientTimeZone rc = ClientUtil.getTimeZone(locale, false);
              ClientUtil.getLocale();
              svalue = DateField.formatDateWith(new DateValue(date), format, rc, ClientUtil.getLocale());
            }

            dos.writeString(svalue);
            dos.writeLong(date);
          }
          else {
            dos.writeString(sdata);
            dos.writeLong(date);
          }
        }
      }
      break;

      case 60:
      {
        String item = dis.readString();
        dos.writeString(item);

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          String sdata = dis.readString();
          if (attr != null) dos.writeString(attr.value);
          else dos.writeString(sdata);
        }
      }
      break;

      case 82:
      {
        String item = dis.readString();
        dos.writeString(item);
        String fontname = "";
        String fontsize = "";
        if (srcfvalue >= 1004) {
          fontname = dis.readString();
          dos.writeString(fontname);
          fontsize = dis.readString();
          dos.writeString(fontsize);
        }

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          // With an attribute: empty writes the second definition string, a value equal to either
          // definition string is written, and anything else writes false.
          if (attr != null) {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) {
              dis.readString();
            }
            String data = attr.value;
            if (OZ.isNullOrEmptyText(data)) {
              dos.writeBoolean(true);
              dos.writeString(fontsize);
            }
            else if (data.equals(fontname) || data.equals(fontsize)) {
              dos.writeBoolean(true);
              dos.writeString(data);
            }
            else {
              dos.writeBoolean(false);
            }
          }
          else {
            boolean bhasdata = dis.readBoolean();
            if (bhasdata) {
              dos.writeBoolean(true);
              String svalue = dis.readString();
              dos.writeString(svalue);
            }
            else {
              dos.writeBoolean(false);
            }
          }
        }
      }
      break;

      case 87:
      {
        String item = dis.readString();
        dos.writeString(item);
        String sformat = dis.readString();
        dos.writeString(sformat);

        if (bhasvalue) {
          AttributeTable at = srclst;
          StoredAttribute attr = at.getEntry(item);
          String sdata = dis.readString();
          if (attr != null) dos.writeString(ChoiceShape.getItemAt(OZ.parseIntLenient(attr.value), sformat));
          else dos.writeString(sdata);
        }
      }
      break;

      default:
        break;
      } // switch( intype )
    } // for( int i=0 ; i<icount ; i++ )

    // Always reports success once the stream was read through.
    dos.flush();

    return true;
  }

  /**
   * Sets the client date-time locale from global.datetime_locale in the section's
   * userdefine.paramw, or to empty text otherwise. Callers run it before any step that formats or
   * parses dates for that part.
   */
  private static void _Setting_Userdefine_Param(OzpArchive docarchive, String section) {
    String locale = "";
    byte[] buf = docarchive.getEntryBytes(section, "userdefine.paramw");

    if (buf.length > 0) {
      String text = OZ.decodeUnicodeLittle(buf);
      if (!OZ.isNullOrEmptyText(text)) {
        PropertyMap pset_Report = new PropertyMap();
        AppletParams param = new AppletParams(text, pset_Report);
        pset_Report.load(text, "$OZ$");

        IntRef err = new IntRef(0);
        // The locale found is applied only when err ends nonzero; otherwise the empty locale below
        // is set.
        locale = param.getValue("global.datetime_locale", "", "", err);
        if (err.value != 0) {
          ClientUtil.setDateTimeLocale(locale);
          return;
        }
      }
    }

    locale = "";
    ClientUtil.setDateTimeLocale(locale);
  }

  public static String GetCustomConfigFromOZDObject(Object objOZD) {
    if (objOZD == null) return "";
    if (objOZD instanceof ArchiveFormat == false) return "";

    String data = "";

    OzpArchive container = ((ArchiveFormat) objOZD).getArchive();
    // Little-endian UTF-16 text of the entry, or empty text when it is missing.
    byte[] bf = container.getEntryBytes(XML_SECTION, XML_CUSTOM);
    if (bf.length > 0) {
      data = OZ.decodeUnicodeLittle(bf);
    }

    return data;
  }

  public static void SetCustomConfigFromOZDObject(Object objOZD, String cfdata) {
    if (objOZD == null) return;
    if (objOZD instanceof ArchiveFormat == false) return;

    OzpArchive docarchive = ((ArchiveFormat) objOZD).getArchive();
    // The old entry is always removed first, so null or blank data deletes the configuration.
    docarchive.removeEntry(XML_SECTION, XML_CUSTOM);

    if (cfdata == null || OZ.isNullOrEmptyText(cfdata)) return;

    OZByteArray fdata = new OZByteArray(OZ.toUnicodeLittleBytes(cfdata));
    docarchive.putEntry(XML_SECTION, XML_CUSTOM, fdata);
  }

  public static long ParseDatetime(String octer, String value, String tzone, String locale) {
    ClientTimeZone rc = ClientUtil.getTimeZone(tzone, false);

    // octer is passed as the format; the numeric result is cast to long.
    long date = (long) ValueFormatter.parseNumber(value, octer, rc, ClientUtil.localeIndexOf(locale));

    return date;
  }

  public static byte[] ConvertSignPathToImage(String signpath, String imgtype, int width, int height, float thickness, Color bgcolor) {
    // 0x100 비트는 배경을 채우지 않는 투명 이미지, 17/18 은 BMP 로 저장한다.
    int rendertype = 0;

    // An unrecognised type leaves rendertype 0, which gives a 24-bit RGB PNG.
    if (OZ.compareIgnoreCase(imgtype, "PNG_1bit") == 0) {
      rendertype = 1;
    }
    else if (OZ.compareIgnoreCase(imgtype, "PNG_8bit") == 0) {
      rendertype = 2;
    }
    else if (OZ.compareIgnoreCase(imgtype, "PNG_24bit") == 0) {
      rendertype = 4;
    }
    else if (OZ.compareIgnoreCase(imgtype, "PNG_32bit") == 0) {
      // 261 is 0x105, so the 0x100 bit skips the white fill and the ARGB image stays transparent.
      rendertype = 261;
    }
    else if (OZ.compareIgnoreCase(imgtype, "BMP_1bit") == 0) {
      rendertype = 17;
    }
    else if (OZ.compareIgnoreCase(imgtype, "BMP_8bit") == 0) {
      rendertype = 18;
    }

    // The background colour is packed by OZ.rgb and handed to the path renderer.
    int BK_COLOR = OZ.rgb(bgcolor.getRed(), bgcolor.getGreen(), bgcolor.getBlue());

    // Only ozvp data is drawn; any other text returns null.
    if (signpath.length() > 16 && signpath.substring(0, 16).equals("data:image/ozvp;")) {
      float left = 0;
      float top = 0;
      float w = width;
      float h = height;
      float scale = 1;
      int dsw = width;
      int dsh = height;
      boolean usedDithering = true;

      BufferedImage bmpView = null;

      switch (rendertype) {
      case 1:
      case 17:
        bmpView = new BufferedImage(dsw, dsh, BufferedImage.TYPE_BYTE_BINARY);
        usedDithering = true;
        break;

      case 2:
      case 18:
        bmpView = new BufferedImage(dsw, dsh, BufferedImage.TYPE_BYTE_GRAY);
        break;

      case 261:
        bmpView = new BufferedImage(dsw, dsh, BufferedImage.TYPE_INT_ARGB);
        break;

      default:
        bmpView = new BufferedImage(dsw, dsh, BufferedImage.TYPE_INT_RGB);
        break;
      }

      Graphics2D dc = bmpView.createGraphics();
      dc.setColor(Color.WHITE);

      if ((rendertype & 0x100) == 0) {
        dc.fillRect(0, 0, dsw, dsh);
      }

      // The parse result may be null, in which case the image keeps only its fill.
      BufferCommand cmd = ImageShape.parseData(signpath, new StringRef(""));
      if (cmd != null) {
        PageRenderer renderer = new PageRenderer(dc, null, usedDithering, 3, 0, 72, 72, 1.0, null, 3);
        CanvasPathSink sink = new CanvasPathSink(renderer, 0.0f, 0.0f, 1.0f, 1.0f);
        // The path is fitted to width by height from the origin, and the stroke width is scale
        // times thickness.
        StrokedPathRenderer converter = new StrokedPathRenderer(cmd.getSubCommand(), sink, left, top, w, h, scale * thickness, BK_COLOR);
        converter.setFlag(false);
        RenderBase.walkCommands(cmd.buffer, converter);
        converter.finish();
      }

      String file_extension = "png";
      ImageWriter writer = null;
      ByteArrayOutputStream bufferedOutputStream = null;
      byte[] image_from_CMD = null;

      try {
        bufferedOutputStream = new ByteArrayOutputStream();

        // BMP,PNG 파일의 이미지 저장

        switch (rendertype) {
        case 17:
        case 18:
          file_extension = "bmp";
          // next() throws when no writer exists for the format; the catch wraps any Throwable in a
          // StreamException.
          writer = ImageIO.getImageWritersByFormatName(file_extension).next();
          // Image I/O's disk cache is turned off process-wide, so the stream is buffered in
          // memory.
          ImageIO.setUseCache(false);
          writer.setOutput(ImageIO.createImageOutputStream(bufferedOutputStream));
          writer.write(null, new IIOImage(bmpView, null, null), null);
          image_from_CMD = bufferedOutputStream.toByteArray();
          break;
        default:
          file_extension = "png";
          writer = ImageIO.getImageWritersByFormatName(file_extension).next();
          ImageWriteParam param = writer.getDefaultWriteParam();
          ImageIO.setUseCache(false);
          writer.setOutput(ImageIO.createImageOutputStream(bufferedOutputStream));
          writer.write(null, new IIOImage(bmpView, null, null), param);
          image_from_CMD = bufferedOutputStream.toByteArray();
          break;
        }
      } catch (Throwable ex) {
        throw new StreamException(ex);
      } finally {
        // The byte stream is closed in finally, and close errors are ignored.
        if (bufferedOutputStream != null) {
          try {
            bufferedOutputStream.close();
          } catch (Exception ex) {
          }
        }
      }

      return image_from_CMD;
    }
    else return null;
  }

  public static String GetMemoDataFromOZDObject(Object objOZD, int pageindex) {
    // Wrapper with no options: revision and milestone 0.
    return OZReportAPI.GetMemoDataFromOZDObject(objOZD, pageindex, null);
  }

  public static String GetMemoDataFromOZDObject(Object objOZD, int pageindex, Hashtable hsoption) {
    if (objOZD == null) return "";
    if (objOZD instanceof ArchiveFormat == false) return "";

    ArchiveFormat docengine = (ArchiveFormat) objOZD;

    String section = "";

    int open_revision = 0;
    int open_milestone = 0;

    try {
      // open_revision and open_milestone go through Integer.parseInt; a non-numeric value throws
      // NumberFormatException, which is not caught here.
      if (hsoption != null) {
        if (hsoption.containsKey("open_revision")) {
          Object o = hsoption.get("open_revision");
          if (o != null) {
            open_revision = Integer.parseInt(o.toString());
          }
        }

        if (hsoption.containsKey("open_milestone")) {
          Object o = hsoption.get("open_milestone");
          if (o != null) {
            open_milestone = Integer.parseInt(o.toString());
          }
        }
      }

      // An empty section list gives empty text, and an index past the end falls back to section 0.
      if (docengine.getSectionList().count() == 0) return "";

      if (pageindex < docengine.getSectionList().count()) {
        section = docengine.getSectionList().getSection(pageindex);
      }
      else section = docengine.getSectionList().getSection(0);

      OzpArchive containerfile = docengine.getArchive();

      boolean bhistory = false;

      ObjectList history = new ObjectList(ViewerState.class);
      // Only the main part's history is read; sub-report suffixes are not used here.
      byte[] filebuf = containerfile.getEntryBytes(section, "report.history");
      if (filebuf.length > 0) {
        // This static flag is set to true and stays set for later calls.
        Environment.s_beForm = true;
        // The option values limit which revision and milestone the parsed history reaches.
        bhistory = ReportLoader.parseHistory(filebuf, filebuf.length, history, open_revision, open_milestone);
      }

      history.compact();

      String suffix = "";
      // findSuffix picks the revision number part for .modi from the history; without a parsed
      // history report.modi is read.
      if (bhistory) suffix = ReportLoader.findSuffix(history, ".modi");

      byte[] memofile = containerfile.getEntryBytes(section, "report" + suffix + ".modi");

      // A missing or empty memo entry gives empty text.
      if (memofile.length <= 0) return "";
      else {
        try {
          // Encoding failures also give empty text.
          return new Base64Encoder().encode(memofile);
        } catch (Throwable ex) {
          return "";
        }
      }
    } catch (ReportableException ex) {
      return "";
    }
  }

	
	
}
