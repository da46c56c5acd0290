/*
 * Serves the HTML5 report viewer's HTTP operations. fetchMessage picks one handler from the
 * request's flag parameter. Each handler checks its token, JSON query or document parameters, runs
 * checkSession, derives a session-bound token or hash, and calls OutterProcAPI. It then writes
 * either a JSON reply or a file to the response. Request state such as jsonStr, tokenID,
 * processorID and globalAccessID comes in through setters before fetchMessage runs, and several
 * handlers replace tokenID with its session-encoded form. JSON operations report failures as small
 * hand-built JSON bodies, file downloads answer 404, and the MonitoredService accessors at the end
 * expose the operation code and error details.
 */
package oz.framework.html5manager;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.OZThreadLocal;
import oz.framework.cp.ParamCipher;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.html5manager.outerproc.PropertiesConverter;
import oz.framework.html5manager.outerproc.OutterProcAPI;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.framework.monitor.MonitoredService;
import oz.framework.policy.ExceptionFactory;
import oz.framework.svgviewer.SVGViewerManager;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZHttpSession;
import oz.server.servlet.OZServletException;
import oz.util.FileNameEncoder;
import oz.util.OZServerSystem;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringSplitter;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;
import oz.framework.errorcode.OZErrorCode;

/**
 * Per-request values live in plain instance fields with no synchronization, so the setters for
 * jsonStr, tokenID, processorID, globalAccessID and the server must all run before fetchMessage
 * for the handlers that read them.
 */
public class Html5ManagerService implements OZFrameworkConst, MonitoredService {
	/**
	 * Default logger, used whenever no priority has been set on this instance.
	 */
	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION+".Html5ManagerService");
	/**
	 * Static and shared by every instance; fetchMessage sets its priority to FORCEDEBUG each time
	 * a request arrives with a non-empty priority, so the change is seen by all users of this
	 * logger.
	 */
	private final static OZLog svgLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + OZThreadLocal.FORCEDEBUG + "SVGViewrService");
	/**
	 * Logger for the current request, chosen in fetchMessage; it stays null until then, so decode
	 * and readRequestBody, which log through it, depend on fetchMessage having run first.
	 */
	protected OZLog cat = null;

	/**
	 * Returned by getOperationType for null, empty or unrecognised operation names.
	 */
	public final static int INVALID_OPERATION = -1;

	/**
	 * Operation names; fetchMessage tests the same literal strings as request parameter flags, and
	 * getOperationType maps them to numeric service codes.
	 */
	public final static String NEWFRAME = "newFrame";
	public final static String CHECKSTATUS = "checkStatus";
	public final static String GETPAGE = "getPage";
	public final static String REQUEST_EXPORT = "requestExport";
	public final static String CHECK_EXPORT = "checkExport";
	public final static String GET_EXPORT = "getExport";
	public final static String REQUEST_PRINT = "requestPrint";
	public final static String CHECK_PRINT = "checkPrint";
	public final static String GET_PRINT = "getPrint";
	//SchedulerService
	public final static String REQUEST_SCHEDULER_PRINT = "requestSchedulerPrint";
	public final static String CHECK_SCHEDULER_PRINT = "checkSchedulerPrint";
	public final static String GET_SCHEDULER_PRINT = "getSchedulerPrint";
	public final static String REQUEST_SCHEDULER_EXPORT = "requestSchedulerExport";
	public final static String CHECK_SCHEDULER_EXPORT = "checkSchedulerExport";
	public final static String GET_SCHEDULER_EXPORT = "getSchedulerExport";
	public final static String REQUEST_SCHEDULER_REFLECT = "requestSchedulerReflect";
	public final static String CHECK_SCHEDULER_REFLECT = "checkSchedulerReflect";
	public final static String GET_SCHEDULER_REFLECT = "getSchedulerReflect";

	public final static String GETMHTPAGE = "getMHTPage";
	public final static String GETIMAGE = "getIMAGE";
	public final static String GETPDFPAGE = "getPDFPage";

	/**
	 * Feeds patternStr through join; the trailing empty entry is skipped there. This array must
	 * stay declared above patternStr because static initializers run in textual order.
	 */
	public static String[] SVGRquests = {
		NEWFRAME,
		CHECKSTATUS,
		GETPAGE,
		REQUEST_EXPORT,
		CHECK_EXPORT,
		GET_EXPORT,
		REQUEST_PRINT,
		CHECK_PRINT,
		GET_PRINT,
		REQUEST_SCHEDULER_PRINT,
		CHECK_SCHEDULER_PRINT,
		GET_SCHEDULER_PRINT,
		REQUEST_SCHEDULER_EXPORT,
		CHECK_SCHEDULER_EXPORT,
		GET_SCHEDULER_EXPORT,
		REQUEST_SCHEDULER_REFLECT,
		CHECK_SCHEDULER_REFLECT,
		GET_SCHEDULER_REFLECT,
		GETMHTPAGE,
		GETIMAGE,
		GETPDFPAGE,
		""
		};

	/**
	 * Content type for every JSON reply written on the success path; error bodies written by
	 * writeText set no content type.
	 */
	private static String jsonContentType = "application/json; charset=utf-8";
	private static String charset = "UTF-8";
	/**
	 * Token delimiter; handlers split the token on it and pass only the first piece to the
	 * backend.
	 */
	private static String separator = "@SEP@";
	private static String tokenParam = "token";
	private static String exportTokenParam = "exporttoken";
	private static String printTokenParam = "printtoken";
	/**
	 * Name of the request parameter that readRequestBody falls back to when the body is empty;
	 * handleCheckStatus also reads it as a key inside its ampersand list.
	 */
	private static String queryParam = "q";
	private static String processorIdParam = "processorid";
	/**
	 * Building blocks for hand-made error JSON. For example, errorJsonPrefix + 123 + errmsgPrefix
	 * + "msg" + infoSuffix yields {"token":"","errcode":123,"errmsg":"msg","info":null}. The
	 * message is inserted without JSON escaping.
	 */
	private String errorJsonPrefix = "{\"token\":\"\",\"errcode\":";
	private String errmsgPrefix = ",\"errmsg\":\"";
	private String infoSuffix = "\",\"info\":null}";
	/**
	 * Start of the shorter error form, e.g. errcodePrefix + 5 + errmsgPrefix + "x" + jsonSuffix
	 * gives {"errcode":5,"errmsg":"x"}; status handlers append ,"complete":false instead of
	 * jsonSuffix.
	 */
	private String errcodePrefix = "{\"errcode\":";
	private String jsonSuffix = "\"}";
	/**
	 * A backend reply counts as success only if its text begins with exactly this prefix. Any
	 * whitespace or a different key order makes the reply look like an error to the modePlain
	 * check.
	 */
	private String successPrefix = "{\"errcode\":0,";
	ResourceManager resourceManager;
	/**
	 * One backend facade per service instance; every handler's document, status and file call goes
	 * through it.
	 */
	OutterProcAPI serviceHandler;
	/**
	 * Operation name given at construction; getServiceCode turns it into the numeric code reported
	 * to monitoring.
	 */
	public String _operationName;

	/**
	 * Request parameter forwarded to getExportFile and getSchedulerExportFile; an absent value
	 * becomes the empty string.
	 */
	private static String zipEncodingParam = "zip.encoding";

	/**
	 * Each non-empty name v becomes "^(.)*v(.)*|" and the pieces are concatenated in array order.
	 * For example, "newFrame" contributes "^(.)*newFrame(.)*|".
	 */
	public static String patternStr = join(Html5ManagerService.SVGRquests, "^(.)*pattern(.)*|");
	/**
	 * Compiled once at class load from patternStr.
	 */
	public static Pattern requestPattern = Pattern.compile(Html5ManagerService.patternStr);

	/**
	 * Default scheduler id; the scheduler handlers use their own local "sch1" literal with the
	 * same value.
	 */
	final String schedulerId = "sch1"; // default OZScheduler ID

	/**
	 * Parameter source supplied by the constructor; fetchMessage reads most operation flags from
	 * it rather than from the servlet request.
	 */
	HttpRequestParams paramSource = null;

	/**
	 * Fetches the ResourceManager singleton and creates a fresh OutterProcAPI. The logger, request
	 * state and server are not set here but by fetchMessage and the setters.
	 */
	public Html5ManagerService(String operationName, HttpRequestParams httpRequestMock) {
		this._operationName = operationName;
		resourceManager = ResourceManager.getInstance();
		this.serviceHandler = new OutterProcAPI();
		this.paramSource = httpRequestMock;
	}

	/**
	 * Chooses the logger, then runs at most one handler: the first flag found in the fixed order
	 * below wins. If no flag matches, nothing is written to the response. Handlers catch their own
	 * checked failures and write an error reply, so only exceptions outside those catches reach
	 * the caller.
	 */
	public void fetchMessage(OZHttpServletRequest req, OZHttpServletResponse res) throws OZServletException, IOException{
		// Any non-empty priority selects the shared SVG logger at FORCEDEBUG; the priority's
		// actual value is not otherwise used.
		if(StringUtil.isEmpty(priority)){
			this.cat = logger;
		}else{
			svgLogger.setPriority("FORCEDEBUG");
			this.cat = svgLogger;
		}
		if (paramSource.getParam("newFrame") != null){
			handleNewFrame(req, res);
		}else if (paramSource.getParam("checkStatus") != null){
			handleCheckStatus(req, res);
		}else if (req.getParameter("getPage") != null){
			handleGetPage(req, res);
		}else if (paramSource.getParam("requestExport") != null){
			handleRequestExport(req, res);
		}else if (paramSource.getParam("checkExport") != null){
			handleCheckExport(req, res);
		}else if (paramSource.getParam("getExport") != null){
			handleGetExport(req, res);
		}else if (paramSource.getParam("requestPrint") != null){
			handleRequestPrint(req, res);
		}else if (paramSource.getParam("checkPrint") != null){
			handleCheckPrint(req, res);
		}else if (paramSource.getParam("getPrint") != null){
			handleGetPrint(req, res);
		}else if (paramSource.getParam("requestSchedulerPrint") != null){
			handleRequestSchedulerPrint(req, res);
		}else if (paramSource.getParam("checkSchedulerPrint") != null){
			handleCheckSchedulerPrint(req, res);
		}else  if (paramSource.getParam("getSchedulerPrint") != null){
			handleGetSchedulerPrint(req, res);
		}else if (paramSource.getParam("requestSchedulerExport") != null){
			handleRequestSchedulerExport(req, res);
		}else if (paramSource.getParam("checkSchedulerExport") != null){
			handleCheckSchedulerExport(req, res);
		}else  if (paramSource.getParam("getSchedulerExport") != null){
			handleGetSchedulerExport(req, res);
		}else if (paramSource.getParam("getMHTPage") != null){
			handleGetMHTPage(req, res);
		}else if (paramSource.getParam("getPDFPage") != null){
			handleGetPDFPage(req, res);
		}else if (req.getParameter("getIMAGE") != null){
			handleGetImage(req, res);
		}else if (req.getParameter("requestSchedulerReflect") != null){
			handleRequestSchedulerReflect(req, res);
		}else if (req.getParameter("checkSchedulerReflect") != null){
			handleCheckSchedulerReflect(req, res);
		}else  if (req.getParameter("getSchedulerReflect") != null){
			handleGetSchedulerReflect(req, res);
		}
	}

	private static Method decodeMethod = null;
	/**
	 * URL-decodes with UTF-8. For example, "a%20b+c" becomes "a b c". If decoding throws, the
	 * input is returned unchanged and the error is logged through cat.
	 */
	public String decode(String encodedString) {
		String decodedString = "";
		try {
			// On 1.4 and later the two-argument URLDecoder.decode is reached by reflection; invoke
			// receives the Class object as target, which a static method ignores.
			if (OZServerSystem.IS_14_AND_OVER) {
				Class[] paramTypes = {String.class, String.class};
				Object[] args = {encodedString, charset};
				Class clazz = Class.forName("java.net.URLDecoder");
				// The Method is cached in a static field on first use and reused by all instances.
				if (decodeMethod == null) {
					decodeMethod = clazz.getMethod("decode", paramTypes);
				}
				decodedString = (String)decodeMethod.invoke(clazz, args);
			} else {
				decodedString = URLDecoder.decode(encodedString);
			}
		} catch(Exception e) {
			decodedString = encodedString;
			cat.error(e.getMessage(), e);
		}
		return decodedString;
	}

	/**
	 * Reads the whole request body into a string. The body is URL-decoded if non-empty; an empty
	 * body falls back to the q parameter. The outcome is recorded as the monitored service
	 * parameter string and returned. The result is never null, only possibly empty. Read failures
	 * become Html5ManagerException with SVGVIEWER_RESTFUL_IOERROR.
	 */
	private String readRequestBody(OZHttpServletRequest req, String logName) throws Html5ManagerException {

		StringBuffer inputBuffer = new StringBuffer();
		BufferedReader br = null;
		try{
				InputStream stream = req.getInputStream();
				if(stream != null){
		br =
			new BufferedReader(new InputStreamReader(stream));
		char[] charBuffer = new char[128];
		int bytesRead = -1;
		// Reads in 128-char chunks until read returns -1 at end of stream.
		while ((bytesRead = br.read(charBuffer)) > 0) {
		  inputBuffer.append(charBuffer, 0, bytesRead);
		}
				}
		} catch (IOException e) {
			throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_IOERROR, e.getMessage());
		} finally {
			// The reader is closed in finally so it is released on both the normal and the
			// IOException path; close failures are ignored.
			if(br != null){
				try { br.close(); } catch (IOException ioe) {}
			}
		}

		String inputString = inputBuffer.toString();
		if(!StringUtil.isEmpty(inputString))
			inputString = decode(inputString);
		cat.debug(logName + " post : " + inputString);

		// An empty body falls back to the query parameter.
		if(StringUtil.isEmpty(inputString)){
			// The q fallback is not passed through decode here; a missing q yields "".
			inputString = req.getParameter(queryParam)!=null ? req.getParameter(queryParam):"";
			cat.debug(logName + " get : " + inputString);
		}
		setServiceParameterString(inputString);

		return inputString;
	}

	private byte[] toCompressedBytes(OZHttpServletRequest req, OZHttpServletResponse res, String s) throws IOException {
		return compressIfAccepted(req, res, s.getBytes(this.charset));
	}

	/**
	 * Gzips the bytes when the Accept-Encoding header contains "gzip", otherwise returns them
	 * unchanged. Callers must set Content-Length from the returned array, since its length differs
	 * once compressed.
	 */
	private byte[] compressIfAccepted(OZHttpServletRequest req, OZHttpServletResponse res, byte[] orgBytes) throws IOException {
		String acceptEncoding = req.getHeader("Accept-Encoding");
		boolean accepted = false;
		// The Content-Encoding header is set as soon as the header matches, even when orgBytes is
		// null and nothing is compressed.
		if (acceptEncoding != null && acceptEncoding.indexOf("gzip") > -1) {
			res.setHeader("Content-Encoding", "gzip");
			accepted = true;
		}
		if (orgBytes != null && accepted) {
			cat.debug("GZIP data compression.");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Closing the GZIPOutputStream writes the gzip trailer; toByteArray must come after
			// close or the output would be truncated.
			GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
			gzipOut.write(orgBytes);
			gzipOut.close();
			byte[] newBytes = baos.toByteArray();
			baos.close();
			return newBytes;
		}
		return orgBytes;
	}

	/**
	 * Maps a user agent to "MSIE 5.5", "MSIE" or "". Trident-only agents also map to "MSIE". The
	 * argument must be non-null.
	 */
	private String getBrowserType(String userAgent) {
		String name = "";
		// "MSIE 5.5" is tested first because that string also contains "MSIE" and would otherwise
		// fall into the general branch.
		if (userAgent.indexOf("MSIE 5.5") > -1) {
			name = "MSIE 5.5";
		} else if ((userAgent.indexOf("MSIE") > -1) || (userAgent.indexOf("Trident") > -1)) {
			name = "MSIE";
		} else {
			name = "";
		}
		return name;
	}

	/**
	 * Case-insensitive extension lookup. MHT and HTML both give text/html, CSV and TXT both give
	 * text/plain, and an unknown extension gives "".
	 */
	private String getMimeType(String type) {
		String mimeType = "";
		if (type.equalsIgnoreCase("HTML")) {
			mimeType = "text/html";
		} else if (type.equalsIgnoreCase("MHT")) {
			mimeType = "text/html";
		} else if (type.equalsIgnoreCase("PDF")) {
			mimeType = "application/pdf";
		} else if (type.equalsIgnoreCase("DOC")) {
			mimeType = "application/doc";
		} else if (type.equalsIgnoreCase("PPT")) {
			mimeType = "application/ppt";
		} else if (type.equalsIgnoreCase("XLS")) {
			mimeType = "application/excel";
		} else if (type.equalsIgnoreCase("HWP")) {
			mimeType = "application/hwp";
		} else if (type.equalsIgnoreCase("TIF")) {
			mimeType = "image/tiff";
		} else if (type.equalsIgnoreCase("CSV")) {
			mimeType = "text/plain";
		} else if (type.equalsIgnoreCase("TXT")) {
			mimeType = "text/plain";
		} else if (type.equalsIgnoreCase("JPG")) {
			mimeType = "image/jpeg";
		} else if (type.equalsIgnoreCase("GIF")) {
			mimeType = "image/gif";
		} else if (type.equalsIgnoreCase("PNG")) {
			mimeType = "image/png";
		} else if (type.equalsIgnoreCase("SVG")) {
			mimeType = "image/svg+xml";
		} else if (type.equalsIgnoreCase("xlsx")) {
			mimeType = "application/xlsx";
		} else if(type.equalsIgnoreCase("zip")){
			mimeType = "application/zip";
		}
		return mimeType;
	}

	/**
	 * Writes text as UTF-8 and closes the stream. It sets no content type or length, and any
	 * failure is swallowed so error reporting cannot raise a second error.
	 */
	private void writeText(OZHttpServletResponse res, String text) {
		try {
			byte[] bytes = text.getBytes(this.charset);
			OutputStream out = res.getOutputStream();
			out.write(bytes, 0, bytes.length);
			out.close();
		} catch(Exception e) {
			// DO NOTHING
		}
	}

	/**
	 * Passes when the security policy lists no session keys. Otherwise a session must already
	 * exist and at least one listed key must have a non-null attribute. It throws
	 * SVGVIEWER_SESSIONKEY_NOT_FOUND when there is no session or when every key is missing.
	 */
	private void checkSession(OZHttpServletRequest req) throws Html5ManagerException {
		String[] checkSessionKeys = ResourceManager.getInstance().getSecurityPolicyManagerEx().getSvgViewerSessionKeys();
		if (checkSessionKeys.length == 0) {
			cat.debug("Session does not check.");
			return;
		}

		// Passing false means no session is created here; a request without one fails when keys
		// are configured.
		OZHttpSession session = req.getSession(false);
		String message = "";
		if (session == null) {
			message = "session is null.";
			cat.error(message);
			throw new Html5ManagerException(OZErrorCode.SVGVIEWER_SESSIONKEY_NOT_FOUND, message);
		}

		// With keys [a, b, c] and only b set, i=0 is missing but not last so the loop continues,
		// and i=1 is present so it breaks and passes. Only when c, the last key, is also missing
		// does it throw, naming c.
		for (int i = 0; i < checkSessionKeys.length; i++) {
			if (session.getAttribute(checkSessionKeys[i]) == null) {
				if (i == (checkSessionKeys.length - 1)) {
					message = "Session key [" + checkSessionKeys[i] + "] is null.";
					cat.error(message);
					throw new Html5ManagerException(OZErrorCode.SVGVIEWER_SESSIONKEY_NOT_FOUND, message);
				}
			} else {
				break;
			}
		}
		cat.debug("session check is successed.");
	}

	/**
	 * Turns a missing parameter into "" so the isEmpty checks in handleRequestSchedulerReflect
	 * treat absent and blank alike.
	 */
	private String getParameterOrEmpty(OZHttpServletRequest req, String paramName) {
		String paramValue = req.getParameter(paramName);
		if (paramValue == null) {
			paramValue = "";
		}
		return paramValue;
	}

	/**
	 * Prefix for log lines: "p1" gives "[p1] " with a trailing space, while null or empty gives
	 * "".
	 */
	public String traceProcessorID(String processorID) {
		if(StringUtil.isEmpty(processorID))
		return "";

		return "[" + processorID + "] ";
	}

	/**
	 * SimpleDateFormat is not thread-safe, so this per-instance formatter relies on the instance
	 * not being used by several threads at once.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Builds a 31-character id: a 14-digit yyyyMMddHHmmss stamp, an underscore, then the first 16
	 * of the 32 hex digits of a random UUID with its dashes removed.
	 */
	private String createTimestampId() {
		String timestamp = this.dateFormat.format(new Date());
		String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		return timestamp + "_" + uuid;
	}

	/**
	 * Starts a document from jsonStr. It requires a non-empty query, checks the session, and
	 * computes an optional session hash. It converts the JSON "param" array into properties, calls
	 * startDocumentTask, and returns its JSON, with error details blanked when modePlain is 3.
	 */
	private void handleNewFrame(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [newFrame]");

		String returnValue = "";

		try {
			if(StringUtil.isEmpty(jsonStr)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(req);

			// Stays 0 unless session hashing is enabled and a session exists, in which case it is
			// the session id's hashCode, the same value encodeTokenWithSession later uses to
			// encode tokens.
			int hash = 0;
			if (ResourceManager.getInstance().getSecurityPolicyManagerEx().isSessionHashEnabled()) {
				OZHttpSession session = req.getSession(false);
				if (session != null) {
					hash = session.getId().hashCode();
				}
			}

			String timestampId = createTimestampId();
			SVGViewerManager svgViewerManager = ResourceManager.getInstance().getSVGViewerManager();

			SortProperties ozpOuterListener = new SortProperties();
			String ozServerServerURL = svgViewerManager.getOZServerServerURL();
			// For the Applet viewer type the fixed string "ozserver" is passed; otherwise the
			// current request's base URL from buildBaseUrl.
			String requestURI = (svgViewerManager.getViewerType()).equalsIgnoreCase("Applet") ? "ozserver" : buildBaseUrl(req);
			cat.info("REQUEST-URI : " + requestURI);
			cat.debug("");

			// Any failure in conversion or in startDocumentTask is logged and rewrapped as an
			// Html5ManagerException carrying only its message, so it reaches the error reply
			// below.
			try {
				SortProperties ozpProperties = PropertiesConverter.fromJsonArray(jsonStr, "param", requestURI, ozServerServerURL);
				returnValue = serviceHandler.startDocumentTask(getHttpServer(), req, res, ozpOuterListener, ozpProperties, timestampId, ozServerServerURL, hash).toString();
			} catch(Exception e) {
				cat.error(e);
				throw new Html5ManagerException(e.getMessage());
			}

			// When modePlain is 3, a non-success reply has its errmsg field, itself a JSON string,
			// parsed so its message and detailmessage can be blanked. For example, errmsg
			// {"message":"x","detailmessage":"y"} becomes {"message":"","detailmessage":""}. A
			// reply whose errmsg is not JSON becomes an Html5ManagerException.
			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			// The compressed length is used for Content-Length, so compression must come before
			// setContentLength.
			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        	OutputStream out = res.getOutputStream();
            out.write(bytes, 0, bytes.length);
            out.close();
		} catch (IOException e) {
        	returnValue = this.errorJsonPrefix + 27000005 +
		  	 							  this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
		  	 							  this.infoSuffix;
        	writeText(res, returnValue);
        	return;
		} catch(Html5ManagerException e) {
			returnValue = this.errorJsonPrefix + e.getCode() +
									this.errmsgPrefix + e.toString() +
									this.infoSuffix;
        	writeText(res, returnValue);
        	return;
		} finally{
			cat.debug("newFrmae return value="+returnValue);
        }
	}

	/**
	 * Polls a document's status for tokenID and jsonStr. The reply keeps the status layout even on
	 * error, with docinfo null and complete false, so the client can read one shape either way.
	 */
	private void handleCheckStatus(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [checkStatus]");

		String returnValue = "";

		try {
			// Token, query and processor id may arrive together as key=value pairs in the body.
			if(tokenID == null){
				if(jsonStr.startsWith(tokenParam)){
					String[] ps = jsonStr.split("&");
					for(int i=0; i<ps.length; i++){
						String p = ps[i];
						int pos = p.indexOf("=");
						String key = (pos>0)? p.substring(0,pos):p;
						// A pair with no '=' or with nothing after it yields an empty value; e.g.
						// "token=" leaves tokenID "", which the next check rejects.
						String val = (pos>0 && p.length() > pos+1)? p.substring(pos+1):"";
						if(key.equalsIgnoreCase(tokenParam))
							tokenID = val;
						else if(key.equalsIgnoreCase(queryParam))
							jsonStr = val;
						else if(key.equalsIgnoreCase(processorIdParam))
							processorID = val;
					}
				}
			}

			cat.debug("token:" + tokenID);
			if(StringUtil.isEmpty(tokenID)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			// Check request parameters
			if (StringUtil.isEmpty(jsonStr)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(req);

			// Same encoding as encodeTokenWithSession, written inline: with session hashing on and
			// a session present, tokenID is replaced by its encrypted form keyed by the session id
			// hash.
			if (ResourceManager.getInstance().getSecurityPolicyManagerEx().isSessionHashEnabled()) {
				OZHttpSession session = req.getSession(false);
				if (session != null) {
					String tokenIDWithHash = ParamCipher.encryptParamWithKeyIndex(tokenID, session.getId().hashCode());
					tokenID = tokenIDWithHash;
				}
			}

			// For "T1@SEP@rest" only "T1" reaches the backend.
			String[] tokenArray = StringSplitter.split(separator, tokenID);

			SortProperties ozpOuterListener = new SortProperties();

			returnValue = serviceHandler.refreshDocumentStatus(tokenArray[0], jsonStr, processorID).toString();

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        	OutputStream out = res.getOutputStream();
            out.write(bytes, 0, bytes.length);
            out.close();
		} catch (IOException e) {
        	// Error reply in the status layout, with complete and total_complete false so polling
        	// clients stop treating it as in progress.
        	returnValue = "{\"docinfo\":null,\"complete\":false,\"doc_init\":null,\"doc_end\":null,\"paperinfo\":null,\"errcode\":"+
							27000005 +
							",\"errmsg\":\"" + ExceptionFactory.maskMessage(e.getMessage()) + "\",\"total_complete\":false,\"frame_end\":null}";
        	writeText(res, returnValue);
        	return;
		} catch(Html5ManagerException e) {
			returnValue = "{\"docinfo\":null,\"complete\":false,\"doc_init\":null,\"doc_end\":null,\"paperinfo\":null,\"errcode\":" +
							e.getCode() + ",\"errmsg\":\"" + e.toString() + "\",\"total_complete\":false,\"frame_end\":null}";
        	writeText(res, returnValue);
        	return;
		} finally{
			cat.debug("checkStatus return value="+returnValue);
        }
	}

	/**
	 * Streams one SVG page. It needs tokenID and jsonStr and a passing session check, and asks
	 * getSvgPage for a result table holding "result", "errMsg" and "file". A failed result becomes
	 * an error JSON, while success streams the file as image/svg+xml.
	 */
	private void handleGetPage(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [getPage]");

		boolean isSuccessed = false;
		String errorMessage = "";
		int total = 0;

		try {
			cat.debug("token:" + tokenID);
			if(StringUtil.isEmpty(tokenID)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			// Check request parameters
			if (StringUtil.isEmpty(jsonStr)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(req);

			tokenID = encodeTokenWithSession(req, tokenID);

			String[] tokenArray = StringSplitter.split(separator, tokenID);

			// globalAccessID comes from setGlobalAcessID and is "" when never set.
			Hashtable result = serviceHandler.getSvgPage(getHttpServer(), req, res, tokenArray[0], jsonStr, processorID, globalAccessID);
			String resultFlag = (String) result.get("result");
			String errMsg = (String) result.get("errMsg");
			String filePath = (String) result.get("file");
			FileInputStream fin = null;
			try{
				// Any result flag other than "true", compared case-insensitively, is a failure; an
				// errcode of 20705011 inside errMsg is reported as SVGVIEWER_PAGE_EXPIRED with
				// "Report has expired.", anything else as SVGVIEWER_SCHEDUlER_NETWORK_IOERROR with
				// the backend's errmsg.
				if (!resultFlag.equalsIgnoreCase("true")) {
					JSONObject jobj = null;
					try{
						jobj = new JSONObject(errMsg);
					}catch(JSONException e){}
					int errCode = jobj.optInt("errcode", 0);
					if(errCode == 20705011){
						cat.error("getPage Error :Report has expired.");
						throw new Html5ManagerException(OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Report has expired.");
					}else{
						cat.error("getPage Error :" + errorMsg);
						throw new Html5ManagerException(OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, jobj.optString("errmsg", ""));
					}
				} else {
					// available() on a freshly opened file gives its size, used here only for the
					// debug log.
					fin = new FileInputStream(filePath);
					int srcTotal = fin.available();
					disableCache(res);
					res.setContentType("image/svg+xml; charset=utf-8");
					OutputStream out = res.getOutputStream();

					String acceptEncoding = req.getHeader("Accept-Encoding");
					boolean accepted = false;
					if (acceptEncoding != null && acceptEncoding.indexOf("gzip") > -1) {
						res.setHeader("Content-Encoding", "gzip");
						accepted = true;
					}

					// When the client accepts gzip the file is passed through
					// StreamUtils.gzipCompress, otherwise through StreamUtils.gunzipTo;
					// Content-Length is set afterwards from the byte count those calls return.
					if (accepted) {
						total = StreamUtils.gzipCompress(fin, out);
					} else {
						total = StreamUtils.gunzipTo(fin, out);
					}
					res.setContentLength(total);
					cat.debug("write Item size = " + total + ", source size = " + srcTotal);
					out.close();
					isSuccessed = true;
				}
			}finally{
				// Closes the file in both outcomes, including when the failure branch throws.
				StreamCloser.closeQuietly(fin);
			}
		} catch (IOException e) {
			errorMessage = errcodePrefix + 27000005 +
											errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
											jsonSuffix;
			writeText(res, errorMessage);
			return;
		} catch (Html5ManagerException e) {
			errorMessage = errcodePrefix + e.getCode() +
											errmsgPrefix + e.toString() +
											jsonSuffix;
			writeText(res, errorMessage);
			return;
		} finally{
			if(isSuccessed)
			cat.debug("svg size = " + total);
			else
			cat.debug("getPage return value="+errorMessage);
        }
	}

	/**
	 * Starts an export of the open document. It needs tokenID and jsonStr and a passing session
	 * check, then returns requestExport's JSON, blanking error details when modePlain is 3.
	 */
	private void handleRequestExport(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [requestExport]");

		String returnValue = "";

		try {
			cat.debug("token:" + tokenID);
			if(StringUtil.isEmpty(tokenID)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			// Check request parameters
			if (StringUtil.isEmpty(jsonStr)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(req);
			tokenID = encodeTokenWithSession(req, tokenID);
			String[] tokenArray = StringSplitter.split(separator, tokenID);

			returnValue = serviceHandler.requestExport(getHttpServer(), req, res, tokenArray[0], jsonStr, processorID, globalAccessID).toString();

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        	OutputStream out = res.getOutputStream();
            out.write(bytes, 0, bytes.length);
            out.close();
		} catch (IOException e) {
        	// This handler closes its error JSON with jsonSuffix rather than infoSuffix, so the
        	// body has no info field.
        	returnValue = this.errorJsonPrefix + 27000005 +
		  	 							  this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
		  	 									this.jsonSuffix;
        	writeText(res, returnValue);
        	return;
		} catch(Html5ManagerException e) {
			returnValue = this.errorJsonPrefix + e.getCode() +
									this.errmsgPrefix + e.toString() +
									this.jsonSuffix;
        	writeText(res, returnValue);
        	return;
		} finally{
			cat.debug("requestExport return value="+returnValue);
        }
	}

	/**
	 * Polls an export started by handleRequestExport, using the encoded token and jsonStr;
	 * getExportStatus's reply is sent as JSON.
	 */
	private void handleCheckExport(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [checkExport]");

		String returnValue = "";

		try {
			cat.debug("token:" + tokenID);
			if(StringUtil.isEmpty(tokenID)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			// Check request parameters
			if (StringUtil.isEmpty(jsonStr)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(req);

			tokenID = encodeTokenWithSession(req, tokenID);
			String[] tokenArray = StringSplitter.split(separator, tokenID);

			returnValue = serviceHandler.getExportStatus(tokenArray[0], jsonStr).toJSONString();

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        	OutputStream out = res.getOutputStream();
            out.write(bytes, 0, bytes.length);
            out.close();
		} catch (IOException e) {
        	// Export status errors carry complete false so a polling client stops waiting.
        	returnValue = this.errcodePrefix + 27000005 +
		  	 											  this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
		  	 											"\",\"complete\":false}";
        	writeText(res, returnValue);
        	return;
		} catch(Html5ManagerException e) {
			returnValue = this.errcodePrefix + e.getCode() +
									this.errmsgPrefix + e.toString() +
						 							"\",\"complete\":false}";
        	writeText(res, returnValue);
        	return;
		} finally{
			cat.debug("checkExport return value="+returnValue);
        }
	}

	/**
	 * Sends a finished export file as a download. Unlike the JSON handlers it reads token,
	 * exporttoken and zip.encoding straight from the request, not from the injected fields. Every
	 * failure, including a missing token or a failed session check, ends as a plain 404 with the
	 * detail only in the log.
	 */
	private void handleGetExport(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [getExport]");

		String token = req.getParameter(tokenParam);
		String exportToken = req.getParameter(exportTokenParam);
		String zipEncoding = req.getParameter(zipEncodingParam);
		if(StringUtil.isEmpty(zipEncoding))
			zipEncoding = "";

		FileInputStream fin = null;
		try {
			cat.debug("token:" + token);
			cat.debug("export token:" + exportToken);
			if(StringUtil.isEmpty(token)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			if(StringUtil.isEmpty(exportToken)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Export token Value does not exist.");
			}

			checkSession(req);

			String tokenIDWithHash = encodeTokenWithSession(req, token);
			String[] tokenArray = StringSplitter.split(separator, tokenIDWithHash);

			Hashtable result = serviceHandler.getExportFile(getHttpServer(), req, res, tokenArray[0], exportToken, zipEncoding, processorID, globalAccessID);
			String resultFlag = (String) result.get("result");
			String filePath = (String) result.get("file");
			String fileName = (String) result.get("fileName");

			// The file is opened before the result flag is checked because on failure it holds the
			// backend's error text, which is read fully and logged before the 404.
			fin = new FileInputStream(filePath);
			int srcTotal = fin.available();
			if (!resultFlag.equalsIgnoreCase("true")) {
				// On failure the file holds the error details.
				byte[] errInfoBufs = new byte[srcTotal];
				int rCount = 0;
				// read may return fewer bytes than asked, so the loop keeps reading at the running
				// offset until srcTotal bytes are in the buffer.
				while(rCount < srcTotal) {
					rCount += fin.read(errInfoBufs, rCount, srcTotal-rCount);
				}
				
				String ss = new String(errInfoBufs, "UTF-8");
				cat.error("getExport Error :" + ss);
				res.sendError(404);
			} else {
				cat.debug("fileName =" + fileName);

				String userAgent = req.getHeader("user-agent");
				String disposition = "attachment";

				// For "Report.PDF", index is 7, type "PDF" and base "Report.pdf", so only the
				// extension is lower-cased. A name with no dot gives index 0, and substring(0, -1)
				// throws, which the generic catch turns into a 404.
				int index = fileName.lastIndexOf(".") + 1;
				String type = fileName.substring(index);
				String base = fileName.substring(0,index - 1) + "." + type.toLowerCase();

				type = type.toLowerCase();
				String mimeType = getMimeType(type);
				String browserName = getBrowserType(userAgent);
				
				if(userAgent.indexOf("MSIE 8") > -1) {
					disableCacheIE(res);
				} else {
					disableCache(res);
				}
				
				res.setContentType(mimeType);
				
				fileName = FileNameEncoder.encodeFileName(base, this.charset);
				// Header by agent: IE 5.5 gets only a filename, other IE gets "attachment" with
				// '+' turned into %20, and Firefox and Safari get the RFC 5987 filename*=UTF-8''
				// form. Chrome's agent also contains "Safari/", so it takes that branch too.
				// Anything else gets a plain filename.
				if (browserName.indexOf("MSIE 5.5") > -1) {
					fileName = fileName.replaceAll("\\+", "%20");
					res.setHeader("Content-Disposition", "filename=" + fileName + ";");
				} else if (browserName.indexOf("MSIE") > -1) {
					fileName = fileName.replaceAll("\\+", "%20");
					res.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
				} else if (	(userAgent.indexOf("Firefox/") > -1) ) {
					res.setHeader("Content-Disposition", disposition + "; filename*=" + "UTF-8''" + fileName);
				} else if (userAgent.indexOf("Safari/") > -1) {
					res.setHeader("Content-Disposition", disposition + "; filename*=UTF-8''" + fileName);	
				} else {
					res.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");	
				}

        		// No Content-Length is set for exports, so the response length comes from the
        		// stream itself.
        		OutputStream out = res.getOutputStream();
	            int total = StreamUtils.copyStream(fin, out);
	            cat.debug("write Item size = " + total + ", source size = " + srcTotal);
	            out.close();
			}
		} catch(Exception e) {
			cat.error("getExport Error :" + ExceptionFactory.maskMessage(e.getMessage()));
			try {res.sendError(404);} catch (IOException ie) {}
		} finally {
			StreamCloser.closeQuietly(fin);
        }
	}

	/**
	 * Starts a print job for the open document. It needs tokenID and jsonStr and a passing session
	 * check, and returns requestPrint's JSON, blanking error details when modePlain is 3.
	 */
	private void handleRequestPrint(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [requestPrint]");

		String returnValue = "";

		try {
			cat.debug("token:" + tokenID);
			if(StringUtil.isEmpty(tokenID)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			// Check request parameters
			if (StringUtil.isEmpty(jsonStr)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(req);

			tokenID = encodeTokenWithSession(req, tokenID);
			String[] tokenArray = StringSplitter.split(separator, tokenID);

			returnValue = serviceHandler.requestPrint(getHttpServer(), req, res, tokenArray[0], jsonStr, processorID, globalAccessID).toJSONString();

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        	OutputStream out = res.getOutputStream();
            out.write(bytes, 0, bytes.length);
            out.close();
		} catch (IOException e) {
        	returnValue = this.errorJsonPrefix + 27000005 +
		  	 											 		 this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
		  	 							   					 this.jsonSuffix;
        	writeText(res, returnValue);
        	return;
		} catch(Html5ManagerException e) {
			returnValue = this.errorJsonPrefix + e.getCode() +
									this.errmsgPrefix + e.toString() +
									this.jsonSuffix;
        	writeText(res, returnValue);
        	return;
		} finally{
			cat.debug("requestPrint return value="+returnValue);
        }
	}

	/**
	 * Polls a print job started by handleRequestPrint via getPrintStatus; errors use the status
	 * layout with complete false.
	 */
	private void handleCheckPrint(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [checkPrint]");

		String returnValue = "";

		try {
			cat.debug("token:" + tokenID);
			if(StringUtil.isEmpty(tokenID)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			// Check request parameters
			if (StringUtil.isEmpty(jsonStr)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(req);

			tokenID = encodeTokenWithSession(req, tokenID);
			String[] tokenArray = StringSplitter.split(separator, tokenID);

			returnValue = serviceHandler.getPrintStatus(tokenArray[0], jsonStr).toJSONString();

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        	OutputStream out = res.getOutputStream();
            out.write(bytes, 0, bytes.length);
            out.close();
		} catch (IOException e) {
        	returnValue = this.errcodePrefix + 27000005 +
		  	 											 			  		this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
		  	 								 						"\",\"complete\":false}";
        	writeText(res, returnValue);
        	return;
		} catch(Html5ManagerException e) {
			returnValue = this.errcodePrefix + e.getCode() +
											this.errmsgPrefix + e.toString() +
								 								"\",\"complete\":false}";
        	writeText(res, returnValue);
        	return;
		} finally{
			cat.debug("checkPrint return value="+returnValue);
        }
	}

	/**
	 * Sends the finished print output as PDF. The token and printtoken come from the request; a
	 * failed result or any exception is logged and answered with 404.
	 */
	private void handleGetPrint(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [getPrint]");

		String token = req.getParameter(tokenParam);
		String printToken = req.getParameter(printTokenParam);

		FileInputStream fin = null;
		try {
			cat.debug("token:" + token);
			cat.debug("print token:" + printToken);
			if(StringUtil.isEmpty(token)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			if(StringUtil.isEmpty(printToken)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Export token Value does not exist.");
			}

			checkSession(req);

			String tokenIDWithHash = encodeTokenWithSession(req, token);
			String[] tokenArray = StringSplitter.split(separator, tokenIDWithHash);

			Hashtable result = serviceHandler.getPrintFile(getHttpServer(), req, res, tokenArray[0], printToken, processorID, globalAccessID);
			String resultFlag = (String) result.get("result");
			String filePath = (String) result.get("file");
			String fileName = (String) result.get("fileName");

			fin = new FileInputStream(filePath);
			int srcTotal = fin.available();
			if (!resultFlag.equalsIgnoreCase("true")) {
				// On failure the file holds the error details.
				byte[] errInfoBufs = new byte[srcTotal];
				int rCount = 0;
				while(rCount < srcTotal) {
					rCount += fin.read(errInfoBufs, rCount, srcTotal-rCount);
				}
				
				String ss = new String(errInfoBufs, "UTF-8");
				cat.error("getPrint Error :" + ss);
				res.sendError(404);
			} else {
				cat.debug("fileName =" + fileName);

				String userAgent = req.getHeader("user-agent");
				// The client may choose the disposition through OZ-Content-Disposition-Type;
				// without it the PDF is sent inline so a browser can show it.
				String disposition = req.getParameter("OZ-Content-Disposition-Type");
				if(StringUtil.isEmpty(disposition))
					disposition = "inline";
				String mimeType = "application/pdf";
				int index = fileName.lastIndexOf(".") + 1;
				String type = fileName.substring(index);
				String base = fileName.substring(0,index - 1) + "." + type.toLowerCase();

				String browserName = getBrowserType(userAgent);

				if(req.getHeader("user-agent").indexOf("MSIE 8") > -1) {
					disableCacheIE(res);
				} else {
					disableCache(res);
				}
				
				res.setContentType(mimeType);
				fileName = FileNameEncoder.encodeFileName(base, this.charset);
				// '+' is turned into %20 for every agent here, not only IE, and every branch uses
				// the plain filename= form.
				fileName = fileName.replaceAll("\\+", "%20");
				if (browserName.indexOf("MSIE 5.5") > -1) {
					res.setHeader("Content-Disposition", "filename=" + fileName + ";");
				} else if (browserName.indexOf("MSIE") > -1) {
					res.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
				} else {
					res.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
				}
				// Content-Length is taken from the file size measured when the file was opened.
				res.setContentLength(srcTotal);
        			OutputStream out = res.getOutputStream();
				int total = StreamUtils.copyStream(fin, out);
				cat.debug("write Item size = " + total + ", source size = " + srcTotal);
				out.close();
			}
		} catch(Exception e) {
			cat.error("getPrint Error :" + ExceptionFactory.maskMessage(e.getMessage()));
			try {res.sendError(404);} catch (IOException ie) {}
		} finally {
			StreamCloser.closeQuietly(fin);
        }
	}

	/**
	 * Shared by all instances. The first scheduler or reflect request looks up
	 * setCharacterEncoding declared on that request's own class; the flag is set before the
	 * lookup, so a failed lookup is not retried and the invoke is skipped from then on.
	 */
	private static Method setEncodingMethod = null;
	private static boolean encodingMethodResolved = false;


	/**
	 * Server and request handed in by setHttpServlet(OZHttpServer) and
	 * setHttpRequest(OZHttpServletRequest); getHttpServer passes the server to most backend calls.
	 */
	private OZHttpServer server;
	private OZHttpServletRequest servletRequest;
	/**
	 * Queues a print of one or more documents through the scheduler. doc.cnt gives the count and
	 * each document i needs ozd<i> and param<i>. The documents are converted to properties under a
	 * fresh timestamp id and handed to requestSchedulerPrint with scheduler "sch1" and the
	 * optional session hash.
	 */
	private void handleRequestSchedulerPrint(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [requestSchedulerPrint]");

		try {
			// Forcing UTF-8 must happen before the first getParameter call, since a servlet
			// request ignores setCharacterEncoding once parameters have been parsed.
			if (!encodingMethodResolved && setEncodingMethod == null) {
				encodingMethodResolved = true;
				setEncodingMethod = req.getClass().getDeclaredMethod("setCharacterEncoding", new Class [] {String.class});
			}
			if (setEncodingMethod != null) {
				setEncodingMethod.invoke(req, new Object [] {"UTF-8"});
			}
		} catch (Exception e) {
			cat.warn(e.getMessage(), e);
		}

		String returnValue = "";

		try {
			// A count of 0 is rejected, 0 being also the fallback given to parseIntOrDefault;
			// counts above 1000 are rejected too, which caps the arrays allocated below.
			int cnt = StringUtil.parseIntOrDefault(req.getParameter("doc.cnt"), 0);

			if(cnt == 0)
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "The \"doc.cnt\" parameter not found.");
			if(cnt > 1000)
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "The \"doc.cnt\" parameter exceeds the maximum allowed value.");

			String[] ozdArry = new String[cnt];
			String[] paramArry = new String[cnt];

			// With doc.cnt=2 the request must carry ozd1, param1, ozd2 and param2; the first empty
			// one stops the request with "Document parameters not found.".
			for(int i=0; i<ozdArry.length; i++){
				ozdArry[i] = req.getParameter("ozd" + (i+1));
				paramArry[i] = req.getParameter("param" + (i+1));
				if(StringUtil.isEmpty(ozdArry[i]) || StringUtil.isEmpty(paramArry[i]))
					throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "Document parameters not found.");
			}

			// Parameters are validated before the session check, so a malformed request fails on
			// its parameters even without a session.
			checkSession(req);

			int hash = 0;
			if (ResourceManager.getInstance().getSecurityPolicyManagerEx().isSessionHashEnabled()) {
				OZHttpSession session = req.getSession(false);
				if (session != null) {
					hash = session.getId().hashCode();
				}
			}

			String schId = "sch1"; // default OZScheduler ID

			String timestampId = createTimestampId();
			SVGViewerManager svgViewerManager = ResourceManager.getInstance().getSVGViewerManager();

			SortProperties ozpOuterListener = new SortProperties();
			// As in handleNewFrame, the Applet viewer type gets "ozserver" and other types get
			// this request's base URL.
			String	requestURI = (svgViewerManager.getViewerType()).equalsIgnoreCase("Applet") ? "ozserver" : buildBaseUrl(req);
			String ozSvervServerURL = svgViewerManager.getOZServerServerURL(); 

			try {
				// The timestamp id is passed both into the property conversion and to the backend
				// call, tying the built properties to this job.
				SortProperties ozpProperties = PropertiesConverter.fromMultipleViewers(ozdArry, paramArry, timestampId, requestURI, ozSvervServerURL);
				returnValue = serviceHandler.requestSchedulerPrint(getHttpServer(), req, res, ozpOuterListener, ozpProperties, timestampId, schId, hash, globalAccessID).toJSONString();
			} catch(Exception e) {
				cat.error(e);
				throw new Html5ManagerException(e.getMessage());
			}

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
	        	OutputStream out = res.getOutputStream();
	            out.write(bytes, 0, bytes.length);
	            out.close();
		} catch (IOException e) {
	        	returnValue = this.errorJsonPrefix + 27000005 +
			  	 							  this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
		  	 							  this.infoSuffix;
	        	writeText(res, returnValue);
	        	return;
		} catch(Html5ManagerException e) {
			returnValue = this.errorJsonPrefix + e.getCode() +
									this.errmsgPrefix + e.toString() +
									this.infoSuffix;
	        	writeText(res, returnValue);
	        	return;
		} finally{
			cat.debug("requestSchedulerPrint return value="+returnValue);
        }
	}


	/**
	 * Polls a scheduler print job by the session-encoded token and processorID via
	 * getPdfPrintStatus; unlike the viewer handlers it does not require jsonStr.
	 */
	private void handleCheckSchedulerPrint(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [checkSchedulerPrint]");

		String returnValue = "";

		try {
			cat.debug("token:" + tokenID);
			if(StringUtil.isEmpty(tokenID)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			checkSession(req);

			tokenID = encodeTokenWithSession(req, tokenID);
			String[] tokenArray = StringSplitter.split(separator, tokenID);

			returnValue = serviceHandler.getPdfPrintStatus(tokenArray[0], processorID).toJSONString();

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        	OutputStream out = res.getOutputStream();
            out.write(bytes, 0, bytes.length);
            out.close();
		} catch (IOException e) {
        	returnValue = this.errcodePrefix + 27000005 +
		  	 											 			  		this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
		  	 								 						"\",\"complete\":false}";
        	writeText(res, returnValue);
        	return;
		} catch(Html5ManagerException e) {
			returnValue = this.errcodePrefix + e.getCode() +
											this.errmsgPrefix + e.toString() +
								 								"\",\"complete\":false}";
        	writeText(res, returnValue);
        	return;
		} finally{
			cat.debug("checkSchedulerPrint return value="+returnValue);
        }
	}

	/**
	 * Sends a finished scheduler print job as PDF, looked up by token alone through getPdfFile; a
	 * failed result or any exception is logged and answered with 404.
	 */
	private void handleGetSchedulerPrint(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [getSchedulerPrint]");

		String token = req.getParameter(tokenParam);

		FileInputStream fin = null;
		try {
			cat.debug("token:" + token);
			if(StringUtil.isEmpty(token)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			checkSession(req);

			String tokenIDWithHash = encodeTokenWithSession(req, token);
			String[] tokenArray = StringSplitter.split(separator, tokenIDWithHash);

			// Only the token's first piece is used; no print token or processor id is needed for
			// the lookup.
			Hashtable result = serviceHandler.getPdfFile(tokenArray[0]);
			String resultFlag = (String) result.get("result");
			String filePath = (String) result.get("file");
			String fileName = (String) result.get("fileName");

			fin = new FileInputStream(filePath);
			int srcTotal = fin.available();

			if (!resultFlag.equalsIgnoreCase("true")) {
				byte[] errInfoBufs = new byte[srcTotal];
				int rCount = 0;
				while(rCount < srcTotal) {
					rCount += fin.read(errInfoBufs, rCount, srcTotal-rCount);
				}
				
				String ss = new String(errInfoBufs, "UTF-8");
				cat.error("getSchedulerPrint Error :" + ss);
				res.sendError(404);
			} else {
				cat.debug("fileName =" + fileName);

				String userAgent = req.getHeader("user-agent");
				String disposition = req.getParameter("OZ-Content-Disposition-Type");
				if(StringUtil.isEmpty(disposition))
					disposition = "inline";
				String mimeType = "application/pdf";
				int index = fileName.lastIndexOf(".") + 1;
				String type = fileName.substring(index);
				String base = fileName.substring(0,index - 1) + "." + type.toLowerCase();

				String browserName = getBrowserType(userAgent);

				res.setContentType(mimeType);
				fileName = FileNameEncoder.encodeFileName(base, this.charset);
				fileName = fileName.replaceAll("\\+", "%20");
				if (browserName.indexOf("MSIE 5.5") > -1) {
					res.setHeader("Content-Disposition", "filename=" + fileName + ";");
				} else if (browserName.indexOf("MSIE") > -1) {
					res.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
				} else {
					res.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
				}

				// Cache headers are added after Content-Disposition; here no IE 8 special case is
				// applied.
				disableCache(res);
				res.setContentLength(srcTotal);
                OutputStream out = res.getOutputStream();
	            int total = StreamUtils.copyStream(fin, out);
	            cat.debug("write Item size = " + total + ", source size = " + srcTotal);
	            out.close();
			}
		} catch(Exception e) {
			cat.error("getSchedulerPrint Error :" + e.getMessage());
			try {res.sendError(404);} catch (IOException ie) {}
		} finally {
			StreamCloser.closeQuietly(fin);
        }
	}

	/**
	 * Queues an export of one or more documents through the scheduler, with the same doc.cnt,
	 * ozd<i> and param<i> rules and UTF-8 forcing as handleRequestSchedulerPrint, then returns
	 * requestSchedulerExport's JSON.
	 */
	private void handleRequestSchedulerExport(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [requestSchedulerExport]");

		try {
			if (!encodingMethodResolved && setEncodingMethod == null) {
				encodingMethodResolved = true;
				setEncodingMethod = req.getClass().getDeclaredMethod("setCharacterEncoding", new Class [] {String.class});
			}
			if (setEncodingMethod != null) {
				setEncodingMethod.invoke(req, new Object [] {"UTF-8"});
			}
		} catch (Exception e) {
			cat.warn(e.getMessage(), e);
		}

		String returnValue = "";

		try {
			// Same limits as the print variant: 0 is rejected, as are counts over 1000.
			int cnt = StringUtil.parseIntOrDefault(req.getParameter("doc.cnt"), 0);

			if(cnt == 0)
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "The \"doc.cnt\" parameter not found.");
			if(cnt > 1000)
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "The \"doc.cnt\" parameter exceeds the maximum allowed value.");

			String[] ozdArry = new String[cnt];
			String[] paramArry = new String[cnt];

			for(int i=0; i<ozdArry.length; i++){
				ozdArry[i] = req.getParameter("ozd" + (i+1));
				paramArry[i] = req.getParameter("param" + (i+1));
				if(StringUtil.isEmpty(ozdArry[i]) || StringUtil.isEmpty(paramArry[i]))
					throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "Document parameters not found.");
			}

			checkSession(req);

			int hash = 0;
			if (ResourceManager.getInstance().getSecurityPolicyManagerEx().isSessionHashEnabled()) {
				OZHttpSession session = req.getSession(false);
				if (session != null) {
					hash = session.getId().hashCode();
				}
			}

			SVGViewerManager svgViewerManager = ResourceManager.getInstance().getSVGViewerManager();

			SortProperties ozpOuterListener = new SortProperties();
			String	requestURI = (svgViewerManager.getViewerType()).equalsIgnoreCase("Applet") ? "ozserver" : buildBaseUrl(req);
			String ozSvervServerURL = svgViewerManager.getOZServerServerURL();		

			String schId = "sch1"; // default OZScheduler ID
			String timestampId = createTimestampId();

			try {
				SortProperties ozpProperties = PropertiesConverter.fromMultipleViewers(ozdArry, paramArry, timestampId, requestURI, ozSvervServerURL);
				returnValue = serviceHandler.requestSchedulerExport(getHttpServer(), req, res, ozpOuterListener, ozpProperties, timestampId, schId, hash, globalAccessID).toJSONString();
			} catch(Exception e) {
				cat.error(e);
				throw new Html5ManagerException(e.getMessage());
			}

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        		OutputStream out = res.getOutputStream();
		            out.write(bytes, 0, bytes.length);
		            out.close();

		} catch (IOException e) {
			returnValue = this.errorJsonPrefix + 27000005 +
				  	 							  this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
				  	 							  this.infoSuffix;
			writeText(res, returnValue);
			return;
		} catch(Html5ManagerException e) {
			returnValue = this.errorJsonPrefix + e.getCode() +
										this.errmsgPrefix + e.toString() +
										this.infoSuffix;
			writeText(res, returnValue);
			return;
		} finally{
			cat.debug("requestSchedulerExport return value="+returnValue);
        }
	}

	/**
	 * Polls a scheduler export job. The token comes from the request parameter rather than the
	 * tokenID field, and it is encoded with the session before getSchedulerExportStatus is called.
	 */
	private void handleCheckSchedulerExport(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [checkSchedulerExport]");

		String returnValue = "";

		try {
			String token = req.getParameter(tokenParam);

			cat.debug("token:" + token);
			if(StringUtil.isEmpty(token)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			checkSession(req);

			String tokenIDWithHash = encodeTokenWithSession(req, token);
			String[] tokenArray = StringSplitter.split(separator, tokenIDWithHash);

			returnValue = serviceHandler.getSchedulerExportStatus(tokenArray[0], processorID).toJSONString();

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        	OutputStream out = res.getOutputStream();
            out.write(bytes, 0, bytes.length);
            out.close();
		} catch (IOException e) {
        	returnValue = this.errcodePrefix + 27000005 +
		  	 			this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
											"\",\"complete\":false}";
        	writeText(res, returnValue);
        	return;
		} catch(Html5ManagerException e) {
			returnValue = this.errcodePrefix + e.getCode() +
									this.errmsgPrefix + e.toString() +
						 								"\",\"complete\":false}";
        	writeText(res, returnValue);
        	return;
		} finally {
			cat.debug("checkSchedulerExport return value="+returnValue);
        }
	}

	/**
	 * Sends a finished scheduler export, looked up by token and zip.encoding through
	 * getSchedulerExportFile. The content type comes from the file's extension, while other
	 * download handlers fix it to PDF; any failure gives 404.
	 */
	private void handleGetSchedulerExport(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [getSchedulerExport]");

		String token = req.getParameter(tokenParam);
		String zipEncoding = req.getParameter(zipEncodingParam);
		if(StringUtil.isEmpty(zipEncoding))
			zipEncoding = "";

		FileInputStream fin = null;
		try {
			cat.debug("token:" + token);
			if(StringUtil.isEmpty(token)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			checkSession(req);
			String tokenIDWithHash = encodeTokenWithSession(req, token);
			String[] tokenArray = StringSplitter.split(separator, tokenIDWithHash);

			Hashtable result = serviceHandler.getSchedulerExportFile(tokenArray[0], zipEncoding);
			String resultFlag = (String) result.get("result");
			String filePath = (String) result.get("file");
			String fileName = (String) result.get("fileName");

			fin = new FileInputStream(filePath);
			int srcTotal = fin.available();

			if (!resultFlag.equalsIgnoreCase("true")) {
				// On failure the file holds the error details.
				byte[] errInfoBufs = new byte[srcTotal];
				int rCount = 0;
				while(rCount < srcTotal) {
					rCount += fin.read(errInfoBufs, rCount, srcTotal-rCount);
				}
				String ss = new String(errInfoBufs, "UTF-8");
				cat.error("getSchedulerExport Error :" + ss);
				res.sendError(404);
			} else {
				cat.debug("fileName =" + fileName);

				String userAgent = req.getHeader("user-agent");
				String disposition = req.getParameter("OZ-Content-Disposition-Type");
				if(StringUtil.isEmpty(disposition))
					disposition = "inline";
				int index = fileName.lastIndexOf(".") + 1;
				String type = fileName.substring(index);
				String base = fileName.substring(0,index - 1) + "." + type.toLowerCase();

				String browserName = getBrowserType(userAgent);

				String userAgentOZP = req.getHeader("user-agent");
				// getMimeType compares case-insensitively, so the extension's original case still
				// matches; an unknown extension sets an empty content type.
				res.setContentType(getMimeType(type));
				fileName = FileNameEncoder.encodeFileName(base, this.charset);
				fileName = fileName.replaceAll("\\+", "%20");
				if (browserName.indexOf("MSIE 5.5") > -1) {
					res.setHeader("Content-Disposition", "filename=" + fileName + ";");
				} else if (browserName.indexOf("MSIE") > -1) {
					res.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
				} else if (	(userAgentOZP.indexOf("Firefox/") > -1) ) {
					res.setHeader("Content-Disposition", disposition + "; filename*=" + "UTF-8''" + fileName);
				} else if (userAgentOZP.indexOf("Safari/") > -1) {
					res.setHeader("Content-Disposition", disposition + "; filename*=UTF-8''" + fileName);	
				} else {
					res.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");	
				}
				
				disableCache(res);
				res.setContentLength(srcTotal);
	        	OutputStream out = res.getOutputStream();
	            int total = StreamUtils.copyStream(fin, out);
	            cat.debug("write Item size = " + total + ", source size = " + srcTotal);
	            out.close();
			}
		} catch(Exception e) {
			cat.error("getSchedulerExport Error :" + e.getMessage());
			try {res.sendError(404);} catch (IOException ie) {}
		} finally {
			StreamCloser.closeQuietly(fin);
        }
	}

	/**
	 * Builds an MHT page. The token comes from the request and the query from the body, or from q
	 * when the body is empty. getMhtPage receives an image URL pointing back at this service so
	 * embedded images can be fetched through handleGetImage. The result is streamed as inline
	 * HTML.
	 */
	private void handleGetMHTPage(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [getMHTPage]");

		FileInputStream fin = null;
		boolean isSuccessed = false;
		String errorMessage = "";
		int total = 0;

		try {
			String token = req.getParameter(tokenParam);

			cat.debug("token:" + token);
			// The body is read before the token check, so even a request rejected for a missing
			// token has its parameter string recorded for monitoring.
			String postQuery = readRequestBody(req, "getMHTPage");

			if(StringUtil.isEmpty(token)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			// Check request parameters
			if (StringUtil.isEmpty(postQuery)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(req);

			// image url.
			String baseUrl = buildBaseUrl(req);
			// Carries the raw token, not its session-encoded form, because handleGetImage encodes
			// it again when the image request arrives.
			String imageUrl = baseUrl + "?getIMAGE&token=" + token;

			String tokenIDWithHash = encodeTokenWithSession(req, token);
			String[] tokenArray = StringSplitter.split(separator, tokenIDWithHash);

			Hashtable result = serviceHandler.getMhtPage(getHttpServer(), req, res, tokenArray[0], postQuery, imageUrl, processorID, globalAccessID);
			String resultFlag = (String) result.get("result");
			String filePath = (String) result.get("file");
			String errMsg = (String) result.get("errMsg");

			fin = new FileInputStream(filePath);
			int srcTotal = fin.available();
			// The error branch throws Html5ManagerException from inside the try; only a
			// JSONException from parsing errMsg is caught there and turned into a network IO error
			// with the parser's message.
			if (!resultFlag.equalsIgnoreCase("true")) {
				JSONObject error = null;
				try{
					error = new JSONObject(errMsg);
					int errCode = error.optInt("errcode", 0);
					if(errCode == 20705011){
						cat.error("getMHTPage Error :Report has expired.");
						throw new Html5ManagerException(OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Report has expired.");
					}else{
						cat.error("getMHTPage Error :" + errorMsg);
						throw new Html5ManagerException(OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, error.optString("errmsg", ""));
					}
				}catch(JSONException e){
					cat.error("getMHTPage Error :" + errorMsg);
					throw new Html5ManagerException(OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, e.getMessage());
				}
			} else {
				disableCache(res);
				res.setContentType("message/rfc822");
				res.setContentType("text/html");
				OutputStream out = res.getOutputStream();

				String acceptEncoding = req.getHeader("Accept-Encoding");
				boolean accepted = false;
				if (acceptEncoding != null && acceptEncoding.indexOf("gzip") > -1) {
					res.setHeader("Content-Encoding", "gzip");
					accepted = true;
				}
				res.setHeader("Content-Disposition", "inline;");
				// When gzip is accepted the stored bytes are copied unchanged under a gzip
				// Content-Encoding; otherwise StreamUtils.gunzipTo unpacks them, so this path
				// expects the stored file to be gzip data.
				if (accepted) {
					total = StreamUtils.copyStream(fin, out);
				} else {	
					total = StreamUtils.gunzipTo(fin, out);
				}
				
				res.setContentLength(total);
				cat.debug("write Item size = " + total + ", source size = " + srcTotal);
				out.close();
				isSuccessed = true;
			}
		} catch (IOException e) {
			errorMessage = errcodePrefix + 27000005 +
											errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
											jsonSuffix;
			writeText(res, errorMessage);
			return;
		} catch (Html5ManagerException e) {
			errorMessage = errcodePrefix + e.getCode() +
				    						errmsgPrefix + e.toString() +
				    						jsonSuffix;
			writeText(res, errorMessage);
			return;
		} finally{
			StreamCloser.closeQuietly(fin);
			
			if(isSuccessed)
			cat.debug("mht size = " + total);
			else
			cat.debug("getMHTPage return value="+errorMessage);
        }
}

	 /**
	  * Streams one image of a rendered page, found by token, htmlstatus, docindex, pagenum and the
	  * fn file name. fn must not contain a path and fm must be 11 or 13. The image is sent as
	  * image/jpeg.
	  */
	 private void handleGetImage(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [getImage]");

		FileInputStream fin = null;
		boolean isSuccessed = false;
		String errorMessage = "";
		int total = 0;
			
		try {
			String token = req.getParameter(tokenParam);
			String docIndex = req.getParameter("docindex");
			String pageNum = req.getParameter("pagenum");
			String htmlStatus = req.getParameter("htmlstatus");
			String fileName = req.getParameter("fn");
			
			cat.debug("token;" + token + ";docindex=" + docIndex + ";pagenum=" + pageNum + ";htmlstatus=" + htmlStatus + ";fileName=" + fileName);

			if(StringUtil.isEmpty(token)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			// Rejecting path components keeps fn a bare name, so it cannot point outside the
			// backend's image location.
			if(StringUtil.containsPath(fileName)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "The fn includes the path.");
			}

			String fm = req.getParameter("fm");
			if (StringUtil.isEmpty(fm)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "fm parameters not found.");
			}
			// fm is parsed with fallback 0, so a non-numeric value fails the 11-or-13 check; the
			// matching fmSuffix is then appended to the file name.
			int fmValue = StringUtil.parseIntOrDefault(fm, 0);
			if (fmValue != 11 && fmValue != 13) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "Invalid fm: " + fm);
			}
			fileName = fileName + StringUtil.fmSuffix(fmValue);

			checkSession(req);

			String tokenIDWithHash = encodeTokenWithSession(req, token);
			String[] tokenArray = StringSplitter.split(separator, tokenIDWithHash);

			Hashtable result = serviceHandler.getImageFile(tokenArray[0], htmlStatus, docIndex, pageNum, fileName);
			String resultFlag = (String) result.get("result");
			String filePath = (String) result.get("file");

			fin = new FileInputStream(filePath);
			int srcTotal = fin.available();
			// Here the failure file is JSON with "code" and "message" keys rather than errcode and
			// errmsg; a non-zero code becomes the exception's own code, and a zero code falls back
			// to the network IO error.
			if (!resultFlag.equalsIgnoreCase("true")) {
				JSONObject error = null;
				try{
					// On failure the file holds the error as JSON.
					byte[] errInfoBufs = new byte[srcTotal];
					int rCount = 0;
					while(rCount < srcTotal) {
						rCount += fin.read(errInfoBufs, rCount, srcTotal-rCount);
					}
					String ss = new String(errInfoBufs, "UTF-8");
					error = new JSONObject(ss);
					int errCode = error.optInt("code", 0);
					String errMsg = error.optString("message", "");
					if(errCode != 0){
						cat.error("getImage Error :" + errMsg);
						throw new Html5ManagerException(errCode, errMsg);
					}else{
						cat.error("getImage Error :" + errorMsg);
						throw new Html5ManagerException(OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, errMsg);
					}
				}catch(JSONException e){
					cat.error("getImage Error :" + errorMsg);
					throw new Html5ManagerException(OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, e.getMessage());
				}
			} else {
				// Content-Length is set after the copy from the number of bytes written.
				disableCache(res);
				res.setContentType("image/jpeg");
				OutputStream out = res.getOutputStream();

				total = StreamUtils.copyStream(fin, out);
				res.setContentLength(total);
				cat.debug("write Item size = " + total + ", source size = " + srcTotal);
				out.close();
				StreamCloser.closeQuietly(fin);
				isSuccessed = true;
			}
		} catch (IOException ex) {
			errorMessage = errcodePrefix + 27000005 +
												errmsgPrefix + ExceptionFactory.maskMessage(ex.getMessage()) +
												jsonSuffix;
			writeText(res, errorMessage);
			return;
		} catch (Html5ManagerException e) {
			errorMessage = errcodePrefix + e.getCode() +
				    						errmsgPrefix + e.toString() +
				    						jsonSuffix;
			writeText(res, errorMessage);
			return;
		} finally{
			StreamCloser.closeQuietly(fin);
			if(isSuccessed)
			cat.debug("svg size = " + total);
			else
			cat.debug("getImage return value="+errorMessage);
        }
	 }
	 
	 /**
	  * Streams a rendered PDF page inline. It needs tokenID and jsonStr and a passing session
	  * check, and calls getPdfPage. A failed result is mapped like getPage: errcode 20705011 means
	  * expired, and other codes are network IO errors.
	  */
	 private void handleGetPDFPage(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [getPDFPage]");

		FileInputStream fin = null;
		boolean isSuccessed = false;
		String errorMessage = "";
		int total = 0;

		try {
			cat.debug("token:" + tokenID);
			if(StringUtil.isEmpty(tokenID)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			// Check request parameters
			if (StringUtil.isEmpty(jsonStr)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(req);

			tokenID = encodeTokenWithSession(req, tokenID);

			String[] tokenArray = StringSplitter.split(separator, tokenID);
			Hashtable result = serviceHandler.getPdfPage(getHttpServer(), req, res, tokenArray[0], jsonStr, processorID, globalAccessID);
			String resultFlag = (String) result.get("result");
			String filePath = (String) result.get("file");
			String fileName = (String) result.get("fileName");
			String errMsg = (String) result.get("errMsg");

			fin = new FileInputStream(filePath);
			int srcTotal = fin.available();
			if (!resultFlag.equalsIgnoreCase("true")) {
				JSONObject error = null;
				try{
					error = new JSONObject(errMsg);
					int errCode = error.optInt("errcode", 0);
					if(errCode == 20705011){
						cat.error("getPDFPage Error :Report has expired.");
						throw new Html5ManagerException(OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Report has expired.");
					}else{
						cat.error("getPDFPage Error :" + errorMsg);
						throw new Html5ManagerException(OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, error.optString("errmsg", ""));
					}
				}catch(JSONException e){
					cat.error("getPDFPage Error :" + errorMsg);
					throw new Html5ManagerException(OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, e.getMessage());
				}
			} else {
				disableCache(res);
				String mimeType = "application/pdf";
				
				res.setContentType(mimeType);
				OutputStream out = res.getOutputStream();
				String disposition = "inline";
				
				res.setHeader("Content-Disposition", disposition + ";");

				total = StreamUtils.copyStream(fin, out);
				res.setContentLength(total);
				cat.debug("write Item size = " + total + ", source size = " + srcTotal);
				out.close();
				isSuccessed = true;
			}
		} catch (IOException e) {
			errorMessage = errcodePrefix + 27000005 +
												errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
												jsonSuffix;
			writeText(res, errorMessage);
			return;
		} catch (Html5ManagerException e) {
			errorMessage = errcodePrefix + e.getCode() + errmsgPrefix + e.toString() + jsonSuffix;
			writeText(res, errorMessage);
			return;
		} finally{
			StreamCloser.closeQuietly(fin);
			
			if(isSuccessed)
			cat.debug("pdf size = " + total);
			else
			cat.debug("getPDFPage return value="+errorMessage);
        }
	}

	 /**
	  * Uploads a client-supplied PDF to the scheduler. fn, pdf and fm=3 are required, the file
	  * name must have no path, and the name gets fmSuffix(3) appended. uploadFile runs under a
	  * fresh timestamp id with scheduler "sch1" and the optional session hash.
	  */
	 private void handleRequestSchedulerReflect(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [requestSchedulerReflect]");

		try {
			if (!encodingMethodResolved && setEncodingMethod == null) {
				encodingMethodResolved = true;
				setEncodingMethod = req.getClass().getDeclaredMethod("setCharacterEncoding", new Class [] {String.class});
			}
			if (setEncodingMethod != null) {
				setEncodingMethod.invoke(req, new Object [] {"UTF-8"});
			}
		} catch (Exception e) {
			cat.warn(e.getMessage(), e);
		}

		String returnValue = "";

		try {

			String fileName = getParameterOrEmpty(req, "fn");
			if (StringUtil.isEmpty(fileName)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "filename parameters not found.");
			}

			// The PDF content travels as a request parameter string and is passed to uploadFile as
			// is.
			String pdfFileContent = getParameterOrEmpty(req, "pdf");
			if (StringUtil.isEmpty(pdfFileContent)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "No PDF file content.");
			}
			if(StringUtil.containsPath(fileName)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "The fn includes the path.");
			}
			String fm = getParameterOrEmpty(req, "fm");
			if (StringUtil.isEmpty(fm)) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "fm parameters not found.");
			}
			int fmValue = StringUtil.parseIntOrDefault(fm, 0);
			// Only fm 3 is accepted here; a non-numeric value parses to 0 and is rejected.
			if (fmValue != 3) {
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "Invalid fm: " + fm);
			}
			fileName = fileName + StringUtil.fmSuffix(fmValue);

			checkSession(req);

			int hash = 0;
			if (ResourceManager.getInstance().getSecurityPolicyManagerEx().isSessionHashEnabled()) {
				OZHttpSession session = req.getSession(false);
				if (session != null) {
					hash = session.getId().hashCode();
				}
			}

			String schId = "sch1"; // default OZScheduler ID
			String timestampId = createTimestampId();

			// No properties conversion is done for uploads; the backend receives the name and
			// content directly.
			returnValue = serviceHandler.uploadFile(timestampId, schId, hash, fileName, pdfFileContent).toJSONString();

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}

			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        	OutputStream out = res.getOutputStream();
            out.write(bytes, 0, bytes.length);
            out.close();
		} catch (IOException e) {
        	returnValue = this.errorJsonPrefix + 27000005 +
		  	 							  this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
		  	 							  this.infoSuffix;
        	writeText(res, returnValue);
        	return;
		} catch(Html5ManagerException e) {
			returnValue = this.errorJsonPrefix + e.getCode() +
									this.errmsgPrefix + e.toString() +
									this.infoSuffix;
        	writeText(res, returnValue);
        	return;
		} finally{
			cat.debug("requestSchedulerReflect return value="+returnValue);
        }
	}



	/**
	 * Polls an uploaded PDF's status through getPdfStatus using the session-encoded tokenID and
	 * processorID; errors use the complete-false layout.
	 */
	private void handleCheckSchedulerReflect(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [checkSchedulerReflect]");

		String returnValue = "";

		try {
			cat.debug("token:" + tokenID);
			if(StringUtil.isEmpty(tokenID)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}
			checkSession(req);

			tokenID = encodeTokenWithSession(req, tokenID);
			String[] tokenArray = StringSplitter.split(separator, tokenID);

			returnValue = serviceHandler.getPdfStatus(tokenArray[0], processorID).toJSONString();

			if (ExceptionFactory.modePlain == 3) {
				if (!returnValue.startsWith(successPrefix)) {
					try {
						JSONObject json = new JSONObject(returnValue);
						String errmsg = json.getString("errmsg");
						JSONObject error = new JSONObject(errmsg);
						error.put("message","");
						error.put("detailmessage","");
						json.put("errmsg", error.toString());
						returnValue = json.toString();
					} catch(JSONException e) {
						throw new Html5ManagerException(e.getMessage());
					}
				}
			}
			byte[] bytes = compressIfAccepted(req, res, returnValue.getBytes(this.charset));
			disableCache(res);
			res.setContentType(jsonContentType);
			res.setContentLength(bytes.length);
        	OutputStream out = res.getOutputStream();
            out.write(bytes, 0, bytes.length);
            out.close();
		} catch (IOException e) {
	        	returnValue = this.errcodePrefix + 27000005 +
			  	 							  this.errmsgPrefix + ExceptionFactory.maskMessage(e.getMessage()) +
		  	 							  "\",\"complete\":false}";
	        	writeText(res, returnValue);
	        	return;
		} catch(Html5ManagerException e) {
			returnValue = this.errcodePrefix + e.getCode() +
									this.errmsgPrefix + e.toString() +
						 								"\",\"complete\":false}";
	        	writeText(res, returnValue);
	        	return;
		} finally{
			cat.debug("checkSchedulerReflect return value="+returnValue);
		}
	}

	/**
	 * Sends the first exported file of an upload job as PDF, looked up by token through
	 * getFirstExportFile; a failed result or any exception is logged and answered with 404.
	 */
	private void handleGetSchedulerReflect(OZHttpServletRequest req, OZHttpServletResponse res) {
		cat.debug(traceProcessorID(processorID) + "Function Type [getSchedulerReflect]");

		String token = req.getParameter(tokenParam);

		FileInputStream fin = null;
		try {
			cat.debug("token:" + token);
			if(StringUtil.isEmpty(token)){
				throw new Html5ManagerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}
			checkSession(req);

			String tokenIDWithHash = encodeTokenWithSession(req, token);
			String[] tokenArray = StringSplitter.split(separator, tokenIDWithHash);

			Hashtable result = serviceHandler.getFirstExportFile(tokenArray[0]);
			String resultFlag = (String) result.get("result");
			String filePath = (String) result.get("file");
			String fileName = (String) result.get("fileName");

			fin = new FileInputStream(filePath);
			int srcTotal = fin.available();
			if (!resultFlag.equalsIgnoreCase("true")) {
				// On failure the file holds the error details.
				byte[] errInfoBufs = new byte[srcTotal];
				int rCount = 0;
				while(rCount < srcTotal) {
					rCount += fin.read(errInfoBufs, rCount, srcTotal-rCount);
				}
				
				String ss = new String(errInfoBufs, "UTF-8");
				cat.error("getSchedulerReflect Error :" + ss);
				res.sendError(404);
			} else {
				cat.debug("fileName =" + fileName);

				String userAgent = req.getHeader("user-agent");
				String disposition = req.getParameter("OZ-Content-Disposition-Type");
				if(StringUtil.isEmpty(disposition))
					disposition = "inline";

				String mimeType = "application/pdf";
				int index = fileName.lastIndexOf(".") + 1;
				String type = fileName.substring(index);
				String base = fileName.substring(0,index - 1) + "." + type.toLowerCase();

				String browserName = getBrowserType(userAgent);

				res.setContentType(mimeType);
				fileName = FileNameEncoder.encodeFileName(base, this.charset);
				fileName = fileName.replaceAll("\\+", "%20");
				if (browserName.indexOf("MSIE 5.5") > -1) {
					res.setHeader("Content-Disposition", "filename=" + fileName + ";");
				} else if (browserName.indexOf("MSIE") > -1) {
					res.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
				} else {
					res.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
				}

				disableCache(res);
				res.setContentLength(srcTotal);
	        	OutputStream out = res.getOutputStream();
	            int total = StreamUtils.copyStream(fin, out);
	            cat.debug("write Item size = " + total + ", source size = " + srcTotal);
	            out.close();
			}
		} catch(Exception e) {
			cat.error("getSchedulerReflect Error :" + e.getMessage());
			try {res.sendError(404);} catch (IOException ie) {}
		} finally {
			StreamCloser.closeQuietly(fin);
        }
	}

	/**
	 * Maps an operation name to its monitoring service code by prefix match. For example,
	 * "checkExport" gives 1905, "getPDFPage" gives 1924, and null or "" gives -1.
	 */
	public int getOperationType(String operationType) {
		if(operationType == null || "".equals(operationType))
			return INVALID_OPERATION;
		// Tests run in order and the first prefix match wins, so a new name that starts with an
		// existing one must be placed above it; getMHTPage and getIMAGE both map to 1922.
		if (operationType.startsWith(NEWFRAME)) {
			return 1901;
		} else if (operationType.startsWith(CHECKSTATUS)) {
			return 1902;
		} else if (operationType.startsWith(GETPAGE)) {
			return 1903;
		} else if (operationType.startsWith(REQUEST_EXPORT)) {
			return 1904;
		} else if (operationType.startsWith(CHECK_EXPORT)) {
			return 1905;
		} else if (operationType.startsWith(GET_EXPORT)) {
			return 1906;
		} else if (operationType.startsWith(REQUEST_PRINT)) {
			return 1907;
		} else if (operationType.startsWith(CHECK_PRINT)) {
			return 1908;
		} else if (operationType.startsWith(GET_PRINT)) {
			return 1909;
		} else if (operationType.startsWith(REQUEST_SCHEDULER_PRINT)) {
			return 1914;
		} else if (operationType.startsWith(CHECK_SCHEDULER_PRINT)) {
			return 1915;
		} else if (operationType.startsWith(GET_SCHEDULER_PRINT)) {
			return 1916;
		} else if (operationType.startsWith(REQUEST_SCHEDULER_EXPORT)) {
			return 1918;
		} else if (operationType.startsWith(CHECK_SCHEDULER_EXPORT)) {
			return 1919;
		} else if (operationType.startsWith(GET_SCHEDULER_EXPORT)) {
			return 1920;
		} else if (operationType.startsWith(GETMHTPAGE)) {
			return 1922;
		} else if (operationType.startsWith(GETIMAGE)) {
			return 1922;
		} else if (operationType.startsWith(GETPDFPAGE)) {
			return 1924;
		} else if (operationType.startsWith(REQUEST_SCHEDULER_REFLECT)) {
			return 1925;
		} else if (operationType.startsWith(CHECK_SCHEDULER_REFLECT)) {
			return 1926;
		} else if (operationType.startsWith(GET_SCHEDULER_REFLECT)) {
			return 1927;
		} else {
			return INVALID_OPERATION;
		}
	}

	/**
	 * Builds scheme, "://", server name, an optional port and the request URI, with no query
	 * string. Port 8080 adds ":8080" before the URI, while 80 and 443 add nothing whatever the
	 * scheme.
	 */
	private String buildBaseUrl(OZHttpServletRequest httpRequest){
		String baseURL = httpRequest.getScheme() + "://" + httpRequest.getServerName();

		if (httpRequest.getServerPort() != 80 && httpRequest.getServerPort() != 443) {
			baseURL += (":" + httpRequest.getServerPort());
		}
		baseURL += httpRequest.getRequestURI();
		return baseURL;
	}

	/**
	 * Four headers so that HTTP/1.1 caches, older HTTP/1.0 caches and Expires-based clients all
	 * refetch. The second Cache-Control value is added rather than replacing the first, and
	 * Expires 0 is the epoch.
	 */
	private void disableCache(OZHttpServletResponse res) {
		res.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		res.addHeader("Cache-Control", "post-check=0, pre-check=0");
		res.setHeader("Pragma", "no-cache");
		res.setDateHeader("Expires", 0L);
	}

	/**
	 * When session hashing is enabled and a session exists, the token is encrypted with the
	 * session id's hashCode as key index. Otherwise it is returned unchanged, so the same token
	 * works without a session.
	 */
	private String encodeTokenWithSession(OZHttpServletRequest req, String tokenID) {
		String tokenIDWithHash = tokenID;

		if (ResourceManager.getInstance().getSecurityPolicyManagerEx().isSessionHashEnabled()) {
			OZHttpSession session = req.getSession(false);
			if (session != null) {
				int hash = session.getId().hashCode();
				tokenIDWithHash = ParamCipher.encryptParamWithKeyIndex(tokenID, hash);
			}
		}

		return tokenIDWithHash;
	}

	private void disableCacheIE(OZHttpServletResponse res) {
		res.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		res.addHeader("Cache-Control", "post-check=0, pre-check=0");
		res.setHeader("Pragma", "");
		res.setDateHeader("Expires", 0L);
	}

	/**
	 * Concatenates pattern once per non-empty entry, replacing every "pattern" with the entry.
	 * Because replaceAll treats the replacement as a template, entries must not contain '$' or
	 * '\'.
	 */
	public static String join(String[] a, String pattern) {
		StringBuilder sb = new StringBuilder();
		for (String v : a) {
			if (!StringUtil.isEmpty(v)) {
				sb.append(pattern.replaceAll("pattern", v));
			}
		}
		return sb.toString();
	}

	/**
	 * These two overloads store nothing; the server and request are kept only through the OZ-typed
	 * overloads further down.
	 */
	public void setHttpServlet(HttpServlet servlet) {
	}

	public void setHttpRequest(HttpServletRequest request) {
	}

	/**
	 * Returns null if no request was set or its underlying object is not an HttpServletRequest,
	 * since any exception is caught.
	 */
	public HttpServletRequest getHttpRequest() {
		try{
			return (HttpServletRequest)servletRequest.getHttpServletRequest();
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Returns null when the server is unset or its servlet is not an HttpServlet.
	 */
	public HttpServlet getHttpServlet() {
		try{
			return ((HttpServlet)server.getHttpServlet());
		}catch(Exception e){
			return null;
		}
	}

	public void setHttpServlet(OZHttpServer servlet) {
		this.server = servlet;
	}

	public OZHttpServer getHttpServlet_Servlet5() {
		return this.server;
	}

	public void setHttpRequest(OZHttpServletRequest request) {
		this.servletRequest = request;
	}

	public OZHttpServletRequest getHttpRequest_Servlet5() {
		return this.servletRequest;
	}

	/**
	 * Same object as getHttpServlet_Servlet5; handlers pass it to the backend, so
	 * setHttpServlet(OZHttpServer) must be called before fetchMessage.
	 */
	public OZHttpServer getHttpServer() {
		return this.server;
	}

	/**
	 * Read only by fetchMessage: non-empty selects the FORCEDEBUG logger.
	 */
	private String priority = null;
	public void setPriority(String priority){
		this.priority = priority;
	}

	/**
	 * Optional id prepended to log lines by traceProcessorID and passed to several backend calls;
	 * handleCheckStatus may overwrite it from the query.
	 */
	private String processorID = null;
	public void setProcessorID(String processorID){
		this.processorID = processorID;
	}

	private String accessID = null;
	public void setAcessID(String accessID) {
			this.accessID = accessID;
	}

	/**
	 * Forwarded to backend calls that take an access id; defaults to "" rather than null.
	 */
	private String globalAccessID = "";
	public void setGlobalAcessID(String globalAcessID){
		this.globalAccessID = globalAcessID;
	}

	/**
	 * Query JSON for viewer operations; handleCheckStatus may replace it with the q value parsed
	 * from an ampersand list.
	 */
	private String jsonStr = "";
	public void setjStr(String json) {
		this.jsonStr = json;
	}

	/**
	 * Viewer token; starts as "", and several handlers replace it with its session-encoded form,
	 * so fetchMessage should run once per instance after setTokenID.
	 */
	private String tokenID = "";
	public void setTokenID(String tokenID){
		this.tokenID = tokenID;
	}

	public String getUser() {
		return "";
	}

	/**
	 * Request start time for monitoring, stored as given by the caller.
	 */
	long startTime = 0l;
	 public void setStartTime(long startTime) {
			 this.startTime = startTime;
	 }

	 public long getStartTime() {
			 return this.startTime;
	 }

	String clientIP = null;
	String serviceParameterString;
	private int serviceStatus;
	private RecentLogData recentLogData;
	private String errorMsg;

	public void setClientIP(String clientIP) {
			this.clientIP = clientIP;
	}

	public String getClientIP() {
			return this.clientIP;
	}

	/**
	 * Recomputed on each call from the operation name given to the constructor.
	 */
	public int getServiceCode() {
			return getOperationType(this._operationName);
	}

	/**
	 * Set by readRequestBody for the MHT operation and otherwise by the caller.
	 */
	public void setServiceParameterString(String serviceParameterString) {
			this.serviceParameterString = serviceParameterString;
	}

	public String getServiceParameterString() {
			return this.serviceParameterString;
	}

	public void setServiceStatus(int status) {
			this.serviceStatus = status;
	}

	public int getServiceStatus() {
			return this.serviceStatus;
	}

	public String getDBSessionIDList() {
		 return "";
	}

	public void setRecentLogData(RecentLogData recentLogData) {
			this.recentLogData = recentLogData;
	}

	public RecentLogData getRecentLogData() {
			return this.recentLogData;
	}

	public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
			return this.errorMsg;
	}

	/**
	 * Starts at -1905 until the caller sets an error code.
	 */
	private int errorCode = -1905;
	private String errorStackTrace;

	public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
	}

	public int getErrorCode() {
			return this.errorCode;
	}

	public void setErrorStackTrace(String errorStackTrace) {
			this.errorStackTrace = errorStackTrace;
	}

	public String getErrorStackTrace() {
			return this.errorStackTrace;
	}

	/**
	 * Reports the thread running the caller, which is the request thread while fetchMessage is
	 * active.
	 */
	public String getThreadName() {
			return Thread.currentThread().getName();
	}

	public String getDBConns() {
			return "";
	}
}
