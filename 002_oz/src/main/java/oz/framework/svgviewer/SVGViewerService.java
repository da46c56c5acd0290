/*
 * Serves the HTTP side of a report viewer: it relays each browser request to a scheduler over a
 * TCP channel and writes the scheduler's answer back. handleRequest picks one handler by which
 * known function name appears as a request parameter. A handler validates its inputs, checks
 * session keys and picks a scheduler. It then sends an OZSCHDRequestSVGViewer with a numeric type
 * and either writes the JSON reply, gzip-compressed when accepted, or streams a binary body such
 * as SVG, HTML, an image, a PDF or an exported file. Token handlers split the token on "@SEP@":
 * the first part goes to the scheduler and the second picks the scheduler holding the job, while
 * the request-style handlers pick a scheduler round robin and may fail over. Per-request state
 * (token, JSON input, priority, IDs) sits in instance fields that the setters fill before
 * handleRequest, which must run first because it assigns the logger every other method uses.
 */
package oz.framework.svgviewer;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.OZThreadLocal;
import oz.framework.cp.ParamCipher;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.framework.monitor.MonitoredService;
import oz.framework.policy.ExceptionFactory;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestSVGViewer;
import oz.scheduler.cp.message.OZSCHDResponseSVGViewer;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZHttpSession;
import oz.server.servlet.OZServletException;
import oz.util.OZServerSystem;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.util.FileNameEncoder;
import oz.util.StreamUtils;
import oz.util.StringSplitter;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

public class SVGViewerService implements OZFrameworkConst, MonitoredService
{
   /**
    * Regular logger, chosen by handleRequest when no priority is set; its name joins the framework
    * log version with a fixed service suffix.
    */
   private static final OZLog logger = OZLogManager.getLogger (OZSERVERFRAMEWORKVER.LOG_VERSION +
         ".SVGViewrService");
   /**
    * Logger chosen when a priority is set; its name carries the FORCEDEBUG marker from
    * OZThreadLocal, and handleRequest forces its priority to FORCEDEBUG before use. Being static,
    * that priority change applies to every instance that shares it.
    */
   private static final OZLog debugLogger = OZLogManager.getLogger (OZSERVERFRAMEWORKVER.getLogVer () + OZThreadLocal.FORCEDEBUG +
         "SVGViewrService");
   /**
    * Logger for the current request. It stays null until handleRequest assigns it, so urlDecode,
    * readRequestParam, checkSession and every handler must only run after handleRequest has made
    * its choice.
    */
   protected OZLog cat = null;
   
   /**
    * Function names that handleRequest tests for as request parameters and that functionPattern is
    * built from; the trailing empty entry is skipped by joinPatterns and adds nothing to the
    * pattern.
    */
   public static String[] functionNames = { "newFrame", "checkStatus", "getPage", "requestExport",
         "checkExport", "getExport", "requestPrint", "checkPrint", "getPrint", "requestSchedulerPrint",
         "checkSchedulerPrint", "getSchedulerPrint", "requestSchedulerExport", "checkSchedulerExport",
         "getSchedulerExport", "requestSchedulerReflect", "checkSchedulerReflect", "getSchedulerReflect",
         "getMHTPage", "getIMAGE", "getPDFPage", "requestSchedulerFormExport", "checkSchedulerFormExport",
         "getSchedulerFormExport", "" };
   /**
    * Subset of functionNames folded into shortFunctionRegex; like the full list it ends with an
    * empty entry that joinPatterns skips.
    */
   public static String[] shortFunctionNames = { "newFrame", "checkStatus", "getPage", "requestExport",
         "checkExport", "requestPrint", "checkPrint", "checkSchedulerPrint", "checkSchedulerReflect",
         "getPDFPage", "" };
   /** SVGViewer response content type */
   private static String jsonContentType = "application/json; charset=utf-8";
   /** SVGViewer Character set type */
   private static String charset = "UTF-8";
   /** SVGViewer token separator */
   private static String tokenSeparator = "@SEP@";
   /** URL parameter name */
   private static String tokenParam = "token";
   /**
    * Request parameter holding the export token that handleGetExport sends alongside the main
    * token.
    */
   private static String exportTokenParam = "exporttoken";
   /**
    * Request parameter holding the print token; handleGetPrint sends it through setExportToken,
    * the same slot the export token uses in handleGetExport.
    */
   private static String printTokenParam = "printtoken";
   /** JSON Response */
   private String tokenErrorPrefix = "{\"token\":\"\",\"errcode\":";
   /**
    * These pieces are concatenated with a code and a message to build error JSON: tokenErrorPrefix
    * + 27000005 + errMsgSeparator + "x" + infoSuffix gives
    * {"token":"","errcode":27000005,"errmsg":"x","info":null}.
    */
   private String errMsgSeparator = ",\"errmsg\":\"";
   private String infoSuffix = "\",\"info\":null}";
   /** 결과 Json Format (token없슴) */
   private String errorCodePrefix = "{\"errcode\":";
   /**
    * Closes the errmsg string and the object when no extra field follows: errorCodePrefix +
    * 27000004 + errMsgSeparator + "m" + errorSuffix gives {"errcode":27000004,"errmsg":"m"}.
    */
   private String errorSuffix = "\"}";
   /**
    * JSON handlers compare the scheduler's reply with this prefix; a reply starting with
    * {"errcode":0, is passed on untouched, any other reply is treated as an error when message
    * masking (modePlain 3) is on.
    */
   private String successPrefix = "{\"errcode\":0,";
   /** ResourceManager */
   ResourceManager resourceManager;
   /** this service name */
   public String serviceName;
   /** zip 파일 인코딩 파라미터 이름 */
   private static String zipEncodingParam = "zip.encoding";
   /**
    * Built once at class initialisation from functionNames: for the first two names it reads
    * "^(.)*newFrame(.)*|^(.)*checkStatus(.)*|", one alternative per non-empty name, each followed
    * by "|".
    */
   public static String functionPattern = joinPatterns (functionNames, "^(.)*pattern(.)*|");
   public static String shortFunctionPattern = joinPatterns (shortFunctionNames, "^(.)*pattern(.)*|");
   /**
    * Compiled once from the joined strings above, so the regexes reflect the name arrays as they
    * were when the class was initialised.
    */
   public static Pattern functionRegex = Pattern.compile (functionPattern);
   public static Pattern shortFunctionRegex = Pattern.compile (shortFunctionPattern);
   /** reflect method in the high-version-only */
   private static Method decodeMethod = null;
   /** request.setCharacterEncoding, looked up by reflection */
   private static Method setCharEncodingMethod = null;
   /**
    * Guards the one-time reflective lookup of setCharacterEncoding. It is set to true before
    * getDeclaredMethod runs, so a failed lookup is never retried and setCharEncodingMethod stays
    * null; both fields are static and shared by all instances.
    */
   private static boolean setCharEncodingResolved = false;
   /** OZHttpServer */
   private OZHttpServer httpServer;
   /** OZHttpServletRequest */
   private OZHttpServletRequest httpServletRequest;
   /** log priority */
   private String priority = null;
   /** processor id for logging */
   private String processorID = null;
   /** access id */
   private String accessID = null;
   /** global access id */
   private String globalAccessID = "";
   /** json input string */
   private String jsonString = "";
   /** token string */
   private String token = "";
   /**
    * Request start time stored through setStartTime for monitoring; this class only keeps and
    * returns it.
    */
   long startTime = 0;
   String clientIP = null;
   /**
    * Set by readRequestParam to the body or q value it read, and exposed to monitoring through
    * getServiceParameterString.
    */
   String serviceParameterString;
   private int serviceStatus;
   private RecentLogData recentLogData;
   private String errorMsg;
   /**
    * Starts at -1905; nothing in this class assigns it again, so getErrorCode reports this value.
    */
   private int errorCode = -1905;
   private String errorStackTrace;

   /** SVGViewrService Constructor */
   public SVGViewerService (String serviceName)
   {
      // Only the name and the ResourceManager singleton are captured here; request data such as
      // token, JSON input and logging IDs arrives later through the setters. serviceName also
      // decides getServiceCode through codeOfFunction.
      this.serviceName = serviceName;
      resourceManager = ResourceManager.getInstance ();
   }

   /**
    * handle request
    * 
    * @param request OZHttpServletRequest
    * @param response OZHttpServletResponse
    */
   public void handleRequest (OZHttpServletRequest request, OZHttpServletResponse response) throws OZServletException, IOException
   {
      // A null or empty priority selects the regular logger; any non-empty priority switches this
      // request to the forced-debug logger.
      if (StringUtil.isEmpty (priority)) cat = logger;
      else
      {
         debugLogger.setPriority ("FORCEDEBUG");
         cat = debugLogger;
      }

      // Dispatch goes by parameter presence, not value: only a null getParameter result skips a
      // name, so an empty value still counts. Tests run top to bottom and the first present name
      // wins, so a request naming both getPDFPage and getIMAGE goes to getPDFPage. A request
      // naming none of these names gets nothing written to the response.
      if (request.getParameter ("newFrame") != null) handleNewFrame (request, response);
      else if (request.getParameter ("checkStatus") != null) handleCheckStatus (request, response);
      else if (request.getParameter ("getPage") != null) handleGetPage (request, response);
      else if (request.getParameter ("requestExport") != null) handleRequestExport (request, response);
      else if (request.getParameter ("checkExport") != null) handleCheckExport (request, response);
      else if (request.getParameter ("getExport") != null) handleGetExport (request, response);
      else if (request.getParameter ("requestPrint") != null) handleRequestPrint (request, response);
      else if (request.getParameter ("checkPrint") != null) handleCheckPrint (request, response);
      else if (request.getParameter ("getPrint") != null) handleGetPrint (request, response);
      else if (request.getParameter ("requestSchedulerPrint") != null) handleRequestSchedulerPrint (request, response);
      else if (request.getParameter ("checkSchedulerPrint") != null) handleCheckSchedulerPrint (request, response);
      else if (request.getParameter ("getSchedulerPrint") != null) handleGetSchedulerPrint (request, response);
      else if (request.getParameter ("requestSchedulerExport") != null) handleRequestSchedulerExport (request, response);
      else if (request.getParameter ("checkSchedulerExport") != null) handleCheckSchedulerExport (request, response);
      else if (request.getParameter ("getSchedulerExport") != null) handleGetSchedulerExport (request, response);
      else if (request.getParameter ("getMHTPage") != null) handleGetMHTPage (request, response);
      else if (request.getParameter ("getPDFPage") != null) handleGetPDFPage (request, response);
      else if (request.getParameter ("getIMAGE") != null) handleGetImage (request, response);
      else if (request.getParameter ("requestSchedulerReflect") != null) handleRequestSchedulerReflect (request, response);
      else if (request.getParameter ("checkSchedulerReflect") != null) handleCheckSchedulerReflect (request, response);
      else if (request.getParameter ("getSchedulerReflect") != null) handleGetSchedulerReflect (request, response);
      else if (request.getParameter ("requestSchedulerFormExport") != null) handleRequestSchedulerFormExport (request, response);
      else if (request.getParameter ("checkSchedulerFormExport") != null) handleCheckSchedulerFormExport (request, response);
      else if (request.getParameter ("getSchedulerFormExport") != null) handleGetSchedulerFormExport (request, response);
   }

   /** 주어진 문자열을 URL-Decode 처리해서 돌려준다 */
   public String urlDecode (String src)
   {
      // On any failure the method logs and returns src unchanged, so a caller gets undecoded text
      // rather than an exception.
      String decoded = "";
      try
      {
         // On Java 1.4 and later the two-argument URLDecoder.decode(String, String) is called
         // through reflection with UTF-8; older runtimes use the one-argument form, which decodes
         // with the platform default encoding.
         if (OZServerSystem.IS_14_AND_OVER)
         {
            Class[] parameterTypes = { String.class, String.class };
            Object[] parameters = { src, charset };
            Class clz = Class.forName ("java.net.URLDecoder");
            // The Method is kept in a static field after the first lookup, so later calls skip
            // getMethod.
            if (decodeMethod == null) decodeMethod = clz.getMethod ("decode", parameterTypes);
            // decode is static, so the object passed to invoke is ignored; the cast holds because
            // decode returns a String. Example: "a%20b+c" decodes to "a b c".
            decoded = (String) decodeMethod.invoke (clz, parameters);
         }
         else
         {
            // Pre-1.4 path: the single-argument decode, with no charset choice.
            decoded = URLDecoder.decode (src);
         }
      }
      catch (Exception e)
      {
         // Returning the raw input keeps the request going with undecoded text instead of failing
         // it.
         decoded = src;
         cat.error (e.getMessage (), e);
      }
      return decoded;
   }

   /** 요청 본문(없으면 q 파라미터)을 읽어서 URL-Decode 처리해서 돌려준다 */
   private String readRequestParam (OZHttpServletRequest request, String type) throws SVGViewerException
   {
      // The body takes priority: the raw request body is read in 128-char chunks and URL-decoded,
      // and only if the result is empty does the q parameter stand in. The chosen string is also
      // recorded as the service parameter string for monitoring.
      String value = "";
      StringBuffer sbContent = new StringBuffer ();
      BufferedReader br = null;
      try
      {
         InputStream contentStream = request.getInputStream ();

         if (contentStream != null)
         {
            // The InputStreamReader has no charset, so body bytes become characters with the
            // platform default encoding before URL decoding runs.
            br = new BufferedReader (new InputStreamReader (contentStream));

            // Reads until read returns -1 or 0; each chunk is appended with its actual length a,
            // so a short last read of 37 chars appends just those 37.
            char[] buf = new char[128];
            int a = -1;
            while ((a = br.read (buf)) > 0)  sbContent.append (buf, 0, a);
         }
      }
      catch (IOException e)
      {
         // A read failure becomes an SVGViewerException with the RESTFUL_IOERROR code, so callers
         // handle it in their SVGViewerException branch.
         throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_IOERROR, e.getMessage ());
      }
      finally
      {
         if (br != null) try
         {
            // Closing the reader closes the request stream too; a close failure is ignored because
            // the content has already been read.
            br.close ();
         }
         catch (IOException e)
         {
         }
      }
      value = sbContent.toString ();

      // An empty body is not passed to urlDecode; a body of "a%3Db" becomes "a=b".
      if (!StringUtil.isEmpty (value))
      {
         value = urlDecode (value);
      }

      cat.debug (type + " post : " + value);

      // The q value is used as getParameter returns it, without another urlDecode pass; a missing
      // q gives "", so the method never returns null.
      if (StringUtil.isEmpty (value))
      {
         value = request.getParameter ("q") != null ? request.getParameter ("q") : "";
         cat.debug (type + " get : " + value);
      }
      // The value is recorded even when empty, replacing any earlier service parameter string.
      setServiceParameterString (value);

      return value;
   }

   /** 스케줄러 채널을 생성한다 */
   private SCHDTCPChannel createChannel (SchedulerInfo schedulerInfo)
   {
      // Returns null when the SCHDTCPChannel constructor throws, since every Throwable is
      // swallowed here without logging.
      SCHDTCPChannel channel = null;
      try
      {
         channel = new SCHDTCPChannel (schedulerInfo);

      }
      catch (Throwable t)
      {
      }
      return channel;
   }

   /** CallSVGViewer 호출에 대한 응답을 gzip 을 적용해서 byte array 로 돌려준다 */
   private byte[] getResponseBytes (OZHttpServletRequest request, OZHttpServletResponse response, String content) throws IOException
   {
      // The JSON text is encoded as UTF-8 before compression, so the length callers pass to
      // setContentLength is the size of these possibly gzipped bytes, not the character count.
      byte[] bytes = content.getBytes (charset);
      return gzipIfAccepted (request, response, bytes);
   }

   /**
    * SVGViewer 호출에 대한 응답을 gzip 을 적용해서 byte array 로 돌려준다
    * 1. 클라이언트에서도 gzip을 지원하는가 :  헤더의 Accept-Encoding 문자열에 gzip을 포함하는가로 체크한다.
    * 2. gzip 지원시  response의 Content-Encoding 헤더를 gzip으로 설정한다.
    * 3. Accept Encoding, Content Encoding에 대한 자세한 내용은 RFC2616 (HTTP/1.1)을 참조하시기 바랍니다.
    */
   private byte[] gzipIfAccepted (OZHttpServletRequest request, OZHttpServletResponse response, byte[] bytes) throws IOException
   {  
      // Plain substring test on the header: "gzip, deflate, br" qualifies, "GZIP" in capitals does
      // not, and a missing header means no compression.
      String gzippable = request.getHeader ("Accept-Encoding");
      boolean needZip = false;
      if (gzippable != null && gzippable.indexOf ("gzip") > -1)
      {
         // Content-Encoding is set as soon as gzip is accepted, even when bytes is null and
         // nothing gets compressed below.
         response.setHeader ("Content-Encoding", "gzip");
         needZip = true;
      }
      
      byte[] result;
      // A null input skips compression and is returned as null.
      if (bytes != null && needZip)
      {
         cat.debug ("GZIP data compression.");
         ByteArrayOutputStream bos = new ByteArrayOutputStream ();
         // The GZIPOutputStream must be closed before toByteArray: close writes the remaining
         // deflate data and the gzip trailer, and reading bos earlier would give an incomplete
         // stream.
         GZIPOutputStream out = new GZIPOutputStream (bos);
         out.write (bytes);
         out.close ();
         result = bos.toByteArray ();
         bos.close ();
      }
      else result = bytes;
      return result;
   }

   /** 브라우저의 종류를 돌려준다 */
   private String browserType (String userAgent)
   {
      String browser = "";
      // "MSIE 5.5" is tested before plain "MSIE" because every 5.5 agent string also contains
      // "MSIE". Agents with "Trident" but no "MSIE" are also reported as "MSIE"; anything else
      // gives "". userAgent must not be null.
      if (userAgent.indexOf ("MSIE 5.5") > -1) browser = "MSIE 5.5";
      else if (userAgent.indexOf ("MSIE") >= 0 || userAgent.indexOf ("Trident") >= 0) browser = "MSIE";
      return browser;
   }

   /** 주어진 파일타입에 대응하는 mime type 을 돌려준다 */
   private String mimeTypeOf (String type)
   {
      String mime = "";
      // Matching ignores case, so "pdf", "PDF" and "Pdf" all give application/pdf. An extension
      // not listed, such as "docx", yields "", which callers pass to setContentType as is.
      if (type.equalsIgnoreCase ("HTML")) mime = "text/html";
      else if (type.equalsIgnoreCase ("MHT")) mime = "text/html";
      else if (type.equalsIgnoreCase ("PDF")) mime = "application/pdf";
      else if (type.equalsIgnoreCase ("DOC")) mime = "application/doc";
      else if (type.equalsIgnoreCase ("PPT")) mime = "application/ppt";
      else if (type.equalsIgnoreCase ("XLS")) mime = "application/excel";
      else if (type.equalsIgnoreCase ("HWP")) mime = "application/hwp";
      else if (type.equalsIgnoreCase ("TIF")) mime = "image/tiff";
      else if (type.equalsIgnoreCase ("CSV")) mime = "text/plain";
      else if (type.equalsIgnoreCase ("TXT")) mime = "text/plain";
      else if (type.equalsIgnoreCase ("JPG")) mime = "image/jpeg";
      else if (type.equalsIgnoreCase ("GIF")) mime = "image/gif";
      else if (type.equalsIgnoreCase ("PNG")) mime = "image/png";
      else if (type.equalsIgnoreCase ("SVG")) mime = "image/svg+xml";
      else if (type.equalsIgnoreCase ("xlsx")) mime = "application/xlsx";
      else if (type.equalsIgnoreCase ("zip")) mime = "application/zip";
      return mime;
   }

   /** 주어진 문자열을 현재 설정된 charset 에 따라 변환해서 출력한다 */
   private void writeString (OZHttpServletResponse response, String content)
   {
      // Used for error replies: writes the text as UTF-8 and closes the stream without setting a
      // content type or length. Any exception is swallowed, so an error reply that cannot be
      // written is dropped without a log entry.
      try
      {
         byte[] bytes = content.getBytes (charset);
         OutputStream output = response.getOutputStream ();
         output.write (bytes, 0, bytes.length);
         output.close ();
      }
      catch (Exception e) {}
   }

   /**
    * 키에 대한 값이 null인지 체크한다.
    */
   private void checkSession (OZHttpServletRequest req) throws SVGViewerException
   {
      // With no configured keys the check is skipped. Otherwise a session must already exist,
      // since getSession(false) never creates one, and at least one key must hold a non-null
      // attribute.
      String[] sessionKeys = ResourceManager.getInstance ().getSecurityPolicyManagerEx ().getSvgViewerSessionKeys ();
      if (sessionKeys.length == 0) cat.debug ("Session does not check.");
      else
      {
         OZHttpSession session = req.getSession (false);
         if (session == null)
         {
            String emsg = "session is null.";
            cat.error (emsg);
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_SESSIONKEY_NOT_FOUND, emsg);
         }
         // The loop passes on the first key with a value and throws only when the last key is
         // reached and is also null. With keys [A, B]: A set passes at once; A null and B set
         // passes; both null throws naming B.
         for (int i = 0; i < sessionKeys.length; i++)
         {
            if (session.getAttribute (sessionKeys[i]) == null)
            {
               if (i == (sessionKeys.length - 1))
               {
                  String emsg = "Session key [" + sessionKeys[i] + "] is null.";
                  cat.error (emsg);
                  throw new SVGViewerException (OZErrorCode.SVGVIEWER_SESSIONKEY_NOT_FOUND, emsg);
               }
            }
            else break;
         }
         cat.debug ("session check is successed.");
      }
   }

   /** 지정된 이름에 해당하는 파라미터를 돌려주고, 없으면 빈문자열을 돌려준다 */
   private String getParamOrEmpty (OZHttpServletRequest req, String name)
   {
      // Turns a missing parameter into "", so later isEmpty checks see one form for both absent
      // and empty.
      String value = req.getParameter (name);
      return value == null ? "" : value;
   }

   /** 로그 메시지 앞에 추가할 접두 문자열을 돌려준다 */
   public String logPrefix (String uuid)
   {
      // Null or empty IDs give no prefix; "p1" gives "[p1] ".
      return StringUtil.isEmpty (uuid) ? "" : "[" + uuid + "] ";
   }

   /** 수행메서드 - 새 프레임을 요청한다 */
   private void handleNewFrame (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      cat.debug (logPrefix (processorID) + "Function Type [newFrame]");
      // newFrame: opens a report frame. It reads its JSON from the jsonString field, so
      // setJsonString must have been called with a non-empty value before handleRequest dispatches
      // here.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      StringBuilder strJsonData = new StringBuilder ();
      String resultValue = "";

      try
      {
         if (StringUtil.isEmpty (jsonString))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
         }

         // The session check runs before any scheduler is contacted, so a request without the
         // required session never opens a channel.
         checkSession (request);

         // Stays 0 unless session hashing is on and a session exists; then it is the session ID's
         // String hashCode, e.g. an ID of "ABC" gives 64578, and the scheduler receives it through
         // setHashCode.
         int hashCode = 0;
         if (ResourceManager.getInstance ().getSecurityPolicyManagerEx ().isSessionHashEnabled ())
         {
            OZHttpSession session = request.getSession (false);
            if (session != null) hashCode = session.getId ().hashCode ();
         }
         
         // A new frame has no token yet, so the scheduler comes from the round robin's next entry
         // rather than from a URI number.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo ();
         SCHDTCPChannel channel = createChannel (schedulerInfo);
         // With the checker active, a failed connect moves to the next round robin entry until the
         // round robin hands back the entry it started from, then the failure is rethrown. With
         // entries A, B, C starting at A, failures on A, B and C lead back to A and C's
         // SchedulerException propagates. Without the checker a single connect is tried.
         if (resourceManager.getSVGViewerManager ().getCheckerActive ())
         {
            SchedulerInfo firstSchedulerInfo = schedulerInfo;
            while (true)
            {
               try
               {
                  channel.connect ();
                  break;
               }
               catch (SchedulerException se)
               {
                  schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo ();
                  // The comparison is by reference, so the loop only ends when the very same
                  // SchedulerInfo instance comes back, not an equal copy.
                  if (schedulerInfo == firstSchedulerInfo) throw se; // 더이상 반복하지 않음.
                  channel = createChannel (schedulerInfo);
               }
            }
         }
         else channel.connect ();

         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
         // Message type 110 marks the newFrame operation for the scheduler; each handler sends its
         // own type number.
         requestSvgViewer.setType (110);
         // Alias and server URL are read after the loop, so they describe the entry finally
         // connected to, not the first one tried.
         requestSvgViewer.setAlias (schedulerInfo.getAlias ());
         requestSvgViewer.setJsonString (jsonString);
         requestSvgViewer.setAlternateServer (schedulerInfo.getServerUrl ());
         requestSvgViewer.setHashCode (hashCode);
         requestSvgViewer.setProcessorID (processorID);
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (globalAccessID);
         // The base URL of this request (scheme, host, non-default port, path) is sent as the
         // origin server URL; see getRequestBaseUrl.
         requestSvgViewer.setOriginServerURL (getRequestBaseUrl (request));


         // An access ID is attached only when the scheduler entry enables it; a null accessID goes
         // out as "".
         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // JSON handlers use receiveMessage and read only getJsonString; the streaming handlers
         // instead use receiveMessageNotClose and read the body from getInputStream.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         strJsonData.append (responseSvgViewer.getJsonString ());
         resultValue = strJsonData.toString ();

         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               // With modePlain 3 and a non-success reply, errmsg is itself a JSON document held
               // as a string: it is parsed, its message and detailmessage are blanked and it is
               // stored back as a string. Example: "{\"code\":9,\"message\":\"boom\"}" becomes a
               // string with message "" and detailmessage "". A reply that cannot be parsed this
               // way becomes an SVGViewerException.
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               // The single-argument exception carries only the parser's message; the
               // SVGViewerException catch below writes its code and toString text.
               throw new SVGViewerException (je.getMessage ());
            }
         }

         // Compression comes before the other headers because gzipIfAccepted may set
         // Content-Encoding, and the declared length must be the size of the bytes actually
         // written.
         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         // All headers are set before getOutputStream and write, since headers set after the
         // response is committed are not sent.
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);
         OutputStream runOutput = response.getOutputStream ();
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      catch (IOException ie)
      {
         // Error replies carry an empty token and a null info field: I/O failures report 27000005
         // and scheduler failures 27000004, each with the message passed through
         // ExceptionFactory.maskMessage.
         resultValue = tokenErrorPrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + infoSuffix;
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = tokenErrorPrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + infoSuffix;
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         // An SVGViewerException reports its own code and its toString text, unmasked.
         resultValue = tokenErrorPrefix + se.getCode () + errMsgSeparator + se.toString () + infoSuffix;
         writeString (response, resultValue);
      }
      finally
      {
         // Runs in finally, so the final JSON is logged once per call whether the call succeeded
         // or failed.
         cat.debug ("newFrmae return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleCheckStatus (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [checkStatus]");
      // checkStatus: polls a frame's progress. It needs both the token and jsonString fields set
      // before dispatch.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      StringBuilder strJsonData = new StringBuilder ();

      String resultValue = "";

      try
      {
         // This logs the token as the client sent it; the field is overwritten with its
         // transformed form further down.
         cat.debug ("token:" + token);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (token))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }

         // JSON DATA 값이 없을 때
         if (StringUtil.isEmpty (jsonString))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
         }

         // Missing token or JSON is rejected before the session check, so those errors come back
         // even without a session.
         checkSession (request);
         
         // Under session hashing the token is transformed inline with the session ID's hashCode,
         // as decryptToken does in the other handlers; without a session it is left as sent. The
         // field itself is overwritten.
         if (ResourceManager.getInstance ().getSecurityPolicyManagerEx ().isSessionHashEnabled ())
         {
            OZHttpSession session = request.getSession (false);
            if (session != null) token = ParamCipher.encryptParamWithKeyIndex (token, session.getId ().hashCode ());
         }

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, token);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);
         // The scheduler is chosen by the part after "@SEP@": a token like "k1@SEP@2" is looked up
         // with "2", and only "k1" is sent on.
         SCHDTCPChannel channel = createChannel (schedulerInfo);
         // connect(5000) is used here and in the other check handlers except checkExport; every
         // other handler calls connect() with no argument.
         channel.connect (5000);
         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         // Type 111 marks a status check.
         requestSvgViewer.setType (111);

         // TOKEN 값은 OZ로 발급된 값으로, 스케줄러에서 생성될때 가지는 URI_NO를 제외시킨 상태에서 요청하여야 한다
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setJsonString (this.jsonString);

         // LOG를 위한 Processor Log UUID를 요청한다.
         requestSvgViewer.setProcessorID (processorID);
         // LOG를 위한 Priority 값을 요청한다.
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         // JSON Data를 StringBuilder에 담아 둡니다.
         strJsonData.append (responseSvgViewer.getJsonString ());
         // The reply is taken as the scheduler's JSON string as is; only the masking step below
         // may rewrite it.
         resultValue = strJsonData.toString ();

         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               throw new SVGViewerException (je.getMessage ());
            }
         }
         // Same reply path as newFrame: compress if accepted, set no-cache headers, the JSON
         // content type and the byte length, then write and close.
         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);

         OutputStream runOutput = response.getOutputStream ();

         // content 내용본문을 stream을 통해 전송함.
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      // 스케줄러와 연결시 발생한 IOException
      catch (IOException ie)
      {
         // Status errors return a full status object with docinfo, doc_init, doc_end, paperinfo
         // and frame_end null and both complete flags false, plus errcode 27000005 and the masked
         // message.
         resultValue = "{\"docinfo\":null,\"complete\":false,\"doc_init\":null,\"doc_end\":null,\"paperinfo\":null,\"errcode\":" + 27000005 + ",\"errmsg\":\"" + ExceptionFactory.maskMessage (ie.getMessage ()) + "\",\"total_complete\":false,\"frame_end\":null}";
         writeString (response, resultValue);
      }
      // Scheduler가 구동되고 있지 않을경우 발생하는 Exception
      catch (SchedulerException e)
      {
         // Scheduler failures use the same status object with errcode 27000004.
         resultValue = "{\"docinfo\":null,\"complete\":false,\"doc_init\":null,\"doc_end\":null,\"paperinfo\":null,\"errcode\":" + 27000004 + ",\"errmsg\":\"" + ExceptionFactory.maskMessage (e.getMessage ()) + "\",\"total_complete\":false,\"frame_end\":null}";
         writeString (response, resultValue);
      }
      // SVGViewer 처리시 발생하는 Exception : 유효기간이 지난 Token 등..
      catch (SVGViewerException se)
      {
         // Here the code and text come from the SVGViewerException itself, unmasked.
         resultValue = "{\"docinfo\":null,\"complete\":false,\"doc_init\":null,\"doc_end\":null,\"paperinfo\":null,\"errcode\":" + se.getCode () + ",\"errmsg\":\"" + se.toString () + "\",\"total_complete\":false,\"frame_end\":null}";
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("checkStatus return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleGetPage (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [getPage]");
      // getPage: streams one rendered page as SVG. success and length feed the final log line,
      // which prints the size on success and the error JSON otherwise.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      
      boolean success = false;
      String resultValue = "";
      int length = 0;

      try
      {
         cat.debug ("token:" + token);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (token))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }

         // JSON DATA 값이 없을 때
         if (StringUtil.isEmpty (jsonString))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
         }
         checkSession (request);
         
         // The split below works on the value decryptToken returns, so under session hashing it is
         // the transformed token, not the client's, that is split.
         token = decryptToken (request, token);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, token);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);

         SCHDTCPChannel channel = createChannel (schedulerInfo);
         // Plain connect() with no argument, unlike checkStatus.
         channel.connect ();
         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         // Type 112 marks a page request.
         requestSvgViewer.setType (112);

         // TOKEN 값은 OZ로 발급된 값으로, 스케줄러에서 생성될때 가지는 URI_NO를 제외시킨 상태에서 요청하여야 한다
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setJsonString (jsonString);

         // LOG를 위한 Processor Log UUID를 요청한다.
         requestSvgViewer.setProcessorID (processorID);
         // LOG를 위한 Priority 값을 요청한다.
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose ();

         // Stream을 선언과 동시에 설정한다
         OZDataInputStream inputStream = responseSvgViewer.getInputStream ();

         // 결과값을 받는다.
         String result = responseSvgViewer.getResult ();
         // result and errMsg come with the reply header; the body stream is only read on the
         // success path.
         String errMsg = responseSvgViewer.getErrMsg ();

         // From here a finally closes the body stream, so an exception in the token check or while
         // streaming still closes it; the channel is released right after a successful close.
         try
         {
         // 만료된 토큰인지 확인한다
         if (requestSvgViewer.getVersion () >= 6555 && !StringUtil.isEmpty (responseSvgViewer.getTokenID ()))
         {
            // The expiry check applies only when the request reports version 6555 or higher and
            // the reply carries a token ID; then that ID must equal the token part sent, or the
            // page is treated as expired.
            if (!values[0].equals (responseSvgViewer.getTokenID ()))
            {
               cat.error ("getPage Error :Invalid or expired token.");
               throw new SVGViewerException (OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Invalid or expired token.");
            }
         }

            // 결과값이 false일 경우
            if (!result.equalsIgnoreCase ("true"))
            {
               // The scheduler's errMsg is parsed as JSON; errcode 20705011 maps to
               // SVGVIEWER_PAGE_EXPIRED and any other value to SVGVIEWER_SCHEDUlER_NETWORK_IOERROR
               // carrying the errmsg text.
               JSONObject body = null;
               try
               {
                  body = new JSONObject (errMsg);
               }
               catch (JSONException je)
               {
               }
               int code = body.optInt ("errcode", 0);
               if (code == 20705011)
               {
                  cat.error ("getPage Error :Report has expired.");
                  throw new SVGViewerException (OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Report has expired.");
               }
               else
               {
                  // 에러메시지를 받는다.
                  cat.error ("getPage Error :" + this.errorMsg);
                  throw new SVGViewerException (OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, body.optString ("errmsg", ""));
               }
            }
            else
            {
               // The first int of the body is read as the source length and only logged; the real
               // byte count comes from the copy below.
               int sourceLen = inputStream.readInt ();

               // Content형식을 설정한다
               setNoCacheHeaders (response);
               // The SVG content type is set before any bytes are written, while headers can still
               // change.
               response.setContentType ("image/svg+xml; charset=utf-8");

               OutputStream runOutput = response.getOutputStream ();
               //gzip
               String gzippable = request.getHeader ("Accept-Encoding");
               // The code treats the body as gzip data: a client accepting gzip gets it unchanged
               // with Content-Encoding gzip, while any other client gets it decompressed on the
               // fly by gunzipTo.
               boolean noZip = true;
               if (gzippable != null && gzippable.indexOf ("gzip") > -1)
               {
                  response.setHeader ("Content-Encoding", "gzip");
                  noZip = false;
               }

               if (noZip) length = StreamUtils.gunzipTo (inputStream, runOutput);
               else length = StreamUtils.copyStream (inputStream, runOutput);

               // length is the number of bytes actually written, compressed or not, and is also
               // what the final log reports.
               response.setContentLength (length);
               cat.debug ("write Item size = " + length + ", source size = " + sourceLen);

               // OutputStream을 모두 종료해 준다
               runOutput.close ();
               // Set only after the body is fully written and closed; any earlier exception leaves
               // it false so the error JSON is logged instead.
               success = true;
            }

         }
         finally
         {
            // OZInputStream을 모두 종료해 준다
            if (inputStream != null)
            {
               // The channel is released only after the stream closes without error; a close
               // failure is logged as a warning and the release is skipped.
               try
               {
                  inputStream.close ();
                  cat.debug ("Closed a input-stream.");
                  channel.release ();
               }
               catch (IOException e)
               {
                  cat.warn ("Fail to close a inpu-stream.", e);
               }
            }
         }

      }
      catch (IOException ie)
      {
         // getPage errors are a bare {"errcode":...,"errmsg":"..."} object written in place of the
         // SVG.
         resultValue = "{\"errcode\":" + 27000005 + ",\"errmsg\":\"" + ExceptionFactory.maskMessage (ie.getMessage ()) + "\"}";
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = "{\"errcode\":" + 27000004 + ",\"errmsg\":\"" + ExceptionFactory.maskMessage (e.getMessage ()) + "\"}";
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = "{\"errcode\":" + se.getCode () + ",\"errmsg\":\"" + se.toString () + "\"}";
         writeString (response, resultValue);
      }
      finally
      {
         // On success only the size is logged, since resultValue stays empty.
         if (success) cat.debug ("svg size = " + length);
         else cat.debug ("getPage return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleRequestExport (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [requestExport]");
      // requestExport: asks the scheduler to start an export for the token's report, described by
      // the JSON in jsonString. The reply is JSON, built and written as in newFrame.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      StringBuilder strJsonData = new StringBuilder ();

      String resultValue = "";

      try
      {
         cat.debug ("token:" + token);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (token))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }

         // JSON DATA 값이 없을 때
         if (StringUtil.isEmpty (jsonString))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
         }

         checkSession (request);
         // From here the token field holds the transformed value, so the value logged above is the
         // one the client sent.
         token = decryptToken (request, token);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, token);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);

         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect ();

         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         // Type 113 marks an export request.
         requestSvgViewer.setType (113);

         // TOKEN 값은 OZ로 발급된 값으로, 스케줄러에서 생성될때 가지는 URI_NO를 제외시킨 상태에서 요청하여야 한다
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setJsonString (this.jsonString);

         // LOG를 위한 Processor Log UUID를 요청한다.
         requestSvgViewer.setProcessorID (processorID);
         // LOG를 위한 Priority 값을 요청한다.
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         // JSON Data를 StringBuilder에 담아 둡니다.
         strJsonData.append (responseSvgViewer.getJsonString ());
         // The scheduler's JSON is passed on as the reply, subject only to the modePlain 3 masking
         // below.
         resultValue = strJsonData.toString ();
         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               throw new SVGViewerException (je.getMessage ());
            }
         }

         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);

         OutputStream runOutput = response.getOutputStream ();
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      catch (IOException ie)
      {
         // Error form: tokenErrorPrefix with errorSuffix, i.e.
         // {"token":"","errcode":27000005,"errmsg":"..."} with no info field, unlike newFrame.
         resultValue = tokenErrorPrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + errorSuffix;
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = tokenErrorPrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + errorSuffix;
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = tokenErrorPrefix + se.getCode () + errMsgSeparator + se.toString () + errorSuffix;
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("requestExport return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleCheckExport (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [checkExport]");

      // checkExport: polls export progress using the token and jsonString fields and answers with
      // JSON.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      StringBuilder strJsonData = new StringBuilder ();

      String resultValue = "";

      try
      {
         cat.debug ("token:" + token);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (token))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }

         // JSON DATA 값이 없을 때
         if (StringUtil.isEmpty (jsonString))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
         }

         checkSession (request);
         token = decryptToken (request, token);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, token);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);

         SCHDTCPChannel channel = createChannel (schedulerInfo);
         // Unlike the other check handlers, connect is called here without the 5000 argument.
         channel.connect ();

         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         // Type 114 marks an export status check.
         requestSvgViewer.setType (114);

         // TOKEN 값은 OZ로 발급된 값으로, 스케줄러에서 생성될때 가지는 URI_NO를 제외시킨 상태에서 요청하여야 한다
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setJsonString (this.jsonString);

         // LOG를 위한 Processor Log UUID를 요청한다.
         requestSvgViewer.setProcessorID (processorID);
         // LOG를 위한 Priority 값을 요청한다.
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         // JSON Data를 StringBuilder에 담아 둡니다.
         strJsonData.append (responseSvgViewer.getJsonString ());
         resultValue = strJsonData.toString ();
         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               throw new SVGViewerException (je.getMessage ());
            }
         }

         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);

         OutputStream runOutput = response.getOutputStream ();
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      catch (IOException ie)
      {
         // Errors add "complete":false after errmsg, e.g.
         // {"errcode":27000005,"errmsg":"...","complete":false}.
         resultValue = this.errorCodePrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.errorCodePrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.errorCodePrefix + se.getCode () + errMsgSeparator + se.toString () + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("checkExport return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleGetExport (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [getExport]");

      // getExport: downloads a finished export file. It reads the token and export token from
      // request parameters, not from the token field, and answers every failure with HTTP 404
      // rather than JSON.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      try
      {
         // Request로 부터 token 값과 export token 값을 얻어낸다.
         String tokenValue = request.getParameter (tokenParam);
         // The export token is read as given; it is not transformed by decryptToken.
         String exportTokenValue = request.getParameter (exportTokenParam);
         // zip.encoding is optional and is sent to the scheduler through setCharSet.
         String zipEncodingValue = request.getParameter (zipEncodingParam);
         // isEmpty covers null and "", so after this line the value is never null.
         if (StringUtil.isEmpty (zipEncodingValue)) zipEncodingValue = "";

         cat.debug ("token:" + tokenValue);
         cat.debug ("export token:" + exportTokenValue);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (tokenValue))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (exportTokenValue))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Export token Value does not exist.");
         }

         checkSession (request);
         // Only the main token goes through decryptToken before the split.
         tokenValue = decryptToken (request, tokenValue);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, tokenValue);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);

         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect ();

         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
         // Type 115; the export token travels in setExportToken and the zip encoding in
         // setCharSet.
         requestSvgViewer.setType (115);

         // TOKEN 값은 OZ로 발급된 값으로, 스케줄러에서 생성될때 가지는 URI_NO를 제외시킨 상태에서 요청하여야 한다
         requestSvgViewer.setToken (values[0]);
         // Export TOKEN 값
         requestSvgViewer.setExportToken (exportTokenValue);
         requestSvgViewer.setCharSet (zipEncodingValue);

         // LOG를 위한 Processor Log UUID를 요청한다.
         requestSvgViewer.setProcessorID (processorID);
         // LOG를 위한 Priority 값을 요청한다.
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose ();
         // Stream을 선언과 동시에 설정한다
         OZDataInputStream inputStream = responseSvgViewer.getInputStream ();

         // The body stream is closed and the channel released in the finally below, whether the
         // download succeeds, fails or the token check throws.
         try // inner
         {
         // 만료된 토큰인지 확인한다
         if (requestSvgViewer.getVersion () >= 6555 && !StringUtil.isEmpty (responseSvgViewer.getTokenID ()))
         {
            // For downloads the token ID combines both tokens: with token part "k1" and export
            // token "e9" it must equal "k1@e9".
            if (!(values[0] + "@" + exportTokenValue).equals (responseSvgViewer.getTokenID ()))
            {
               cat.error ("getExport Error :Invalid or expired token.");
               // Code 404 lives only on the exception; the outer catch sends HTTP 404 for every
               // exception whatever its code.
               throw new SVGViewerException (404, "Invalid or expired token.");
            }
         }

         // 결과값을 받는다.
            int sourceLen = inputStream.readInt ();
            // sourceLen is read before result is checked because that int comes first in the body,
            // ahead of either the error text or the file bytes.
            String result = responseSvgViewer.getResult ();
            String fileName = responseSvgViewer.getExportFileName ();
            if (!result.equalsIgnoreCase ("true"))
            {
               // On failure, sourceLen bytes of UTF-8 error text follow and are read fully. A
               // negative read (end of stream) ends the read with an IOException.
               byte[] byteA = new byte[sourceLen];
               inputStream.readFully (byteA);
               cat.error ("getExport Error :" + new String (byteA, "UTF-8"));
               // A scheduler failure is logged with its text and answered with a bare 404; no
               // error body is written.
               response.sendError (404);
            }
            else
            {
               cat.debug ("fileName =" + fileName);
               String userAgent = request.getHeader ("user-agent");
               // Downloads here always use attachment, while getPrint and the getScheduler
               // handlers default to inline and accept an override parameter.
               String contentDisposition = "attachment";
               String contentType = "";
               // The extension is everything after the last dot and is lower-cased onto the name:
               // "Report.PDF" becomes "Report.pdf" with extension "pdf". A name with no dot gives
               // lastIndexOf -1, the whole name as extension and substring(0, -1) throws, which
               // ends in the 404 path.
               String fileNameExtention = fileName.substring (fileName.lastIndexOf (".") + 1);
               fileName = fileName.substring (0, fileName.lastIndexOf (".") + 1 - 1) + "." + fileNameExtention.toLowerCase ();
               fileNameExtention = fileNameExtention.toLowerCase ();
               // The content type follows the lower-cased extension through mimeTypeOf, so an
               // unlisted extension leaves it empty.
               contentType = mimeTypeOf (fileNameExtention);
               String browser = browserType (userAgent);
               // Content형식을 설정한다
               if (userAgent.indexOf ("MSIE 8") > -1) setNoStoreHeaders (response);
               else setNoCacheHeaders (response);
               response.setContentType (contentType);
               // The name is encoded with UTF-8 before it goes into Content-Disposition; in this
               // handler only the IE branches replace "+" with %20, while the other download
               // handlers do it for every browser.
               fileName = FileNameEncoder.encode (fileName, charset);

               // IE 5.5 gets a bare "filename=" header without a disposition type.
               if (browser.indexOf ("MSIE 5.5") > -1)
               {
                  // 인코딩 결과의 + 를 공백(%20)으로 바꾼다.
                  fileName = fileName.replaceAll ("\\+", "%20");
                  response.setHeader ("Content-Disposition", "filename=" + fileName + ";");
               }
               else if (browser.indexOf ("MSIE") > -1)
               {
                  // 인코딩 결과의 + 를 공백(%20)으로 바꾼다.
                  fileName = fileName.replaceAll ("\\+", "%20");
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
               }
               else if (userAgent.indexOf ("Firefox/") > -1)
               {
                  // Firefox and Safari agents get the filename* form with an explicit charset,
                  // e.g. attachment; filename*=UTF-8''Report.pdf; other non-IE agents fall through
                  // to the plain filename= form.
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename*=UTF-8''" + fileName);
               }
               else if (userAgent.indexOf ("Safari/") > -1)
               {
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename*=UTF-8''" + fileName);
               }
               else
               {
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
               }

               // No content length is set here; the file is copied until the scheduler stream
               // ends, and the copied size is only logged.
               OutputStream runOutput = response.getOutputStream ();

               // content 내용본문을 stream을 통해 전송함.
               int size = StreamUtils.copyStream (inputStream, runOutput);

               cat.debug ("write Item size = " + size + ", source size = " + sourceLen);
               // OutputStream을 모두 종료해 준다
               runOutput.close ();
            }
         }
         finally
         {
            // OZInputStream을 모두 종료해 준다
            if (inputStream != null)
            {
               try
               {
                  // Closing the stream and then releasing the channel hands the connection back;
                  // if close throws, release is not reached.
                  inputStream.close ();
                  cat.debug ("Closed a input-stream.");
                  channel.release ();
               }
               catch (IOException e)
               {
                  cat.warn ("Fail to close a inpu-stream.", e);
               }
            }
         }
      }
      catch (Exception e)
      {
         // Every failure, including missing parameters, a failed session check or a connection
         // error, is logged with a masked message and answered with HTTP 404.
         cat.error ("getExport Error :" + ExceptionFactory.maskMessage (e.getMessage ()));
         try
         {
            //오류가 생겼으니 Header에 404를 던져줌.
            response.sendError (404);
         }
         catch (IOException e1)
         {
         }
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleRequestPrint (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [requestPrint]");

      // requestPrint: asks the scheduler to prepare a print job for the token's report from
      // jsonString, sending type 116, and answers with JSON built as in newFrame.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      StringBuilder strJsonData = new StringBuilder ();

      String resultValue = "";
      try
      {
         cat.debug ("token:" + token);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (token))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }

         // JSON DATA 값이 없을 때
         if (StringUtil.isEmpty (jsonString))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
         }

         checkSession (request);
         // Both the session check and the token transform run before the split, as in the other
         // token handlers.
         token = decryptToken (request, token);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, token);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);

         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect ();

         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         // Type 116 marks a print request.
         requestSvgViewer.setType (116);

         // TOKEN 값은 OZ로 발급된 값으로, 스케줄러에서 생성될때 가지는 URI_NO를 제외시킨 상태에서 요청하여야 한다
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setJsonString (this.jsonString);

         // LOG를 위한 Processor Log UUID를 요청한다.
         requestSvgViewer.setProcessorID (processorID);
         // LOG를 위한 Priority 값을 요청한다.
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         // JSON Data를 StringBuilder에 담아 둡니다.
         strJsonData.append (responseSvgViewer.getJsonString ());
         resultValue = strJsonData.toString ();

         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               throw new SVGViewerException (je.getMessage ());
            }
         }

         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);
         OutputStream runOutput = response.getOutputStream ();
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      catch (IOException ie)
      {
         // Errors use tokenErrorPrefix with errorSuffix, giving
         // {"token":"","errcode":...,"errmsg":"..."} without an info field.
         resultValue = this.tokenErrorPrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + errorSuffix;
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.tokenErrorPrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + errorSuffix;
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.tokenErrorPrefix + se.getCode () + errMsgSeparator + se.toString () + errorSuffix;
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("requestPrint return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleCheckPrint (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [checkPrint]");

      // checkPrint: polls print preparation. It needs the token and jsonString fields, connects
      // with 5000 and sends type 117.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      StringBuilder strJsonData = new StringBuilder ();

      String resultValue = "";
      try
      {
         cat.debug ("token:" + token);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (token))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }

         // JSON DATA 값이 없을 때
         if (StringUtil.isEmpty (jsonString))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
         }

         checkSession (request);
         token = decryptToken (request, token);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, token);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);

         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect (5000);

         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         // Type 117 marks a print status check.
         requestSvgViewer.setType (117);

         // TOKEN 값은 OZ로 발급된 값으로, 스케줄러에서 생성될때 가지는 URI_NO를 제외시킨 상태에서 요청하여야 한다
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setJsonString (this.jsonString);

         // LOG를 위한 Processor Log UUID를 요청한다.
         requestSvgViewer.setProcessorID (processorID);
         // LOG를 위한 Priority 값을 요청한다.
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         // JSON Data를 StringBuilder에 담아 둡니다.
         strJsonData.append (responseSvgViewer.getJsonString ());
         resultValue = strJsonData.toString ();

         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               throw new SVGViewerException (je.getMessage ());
            }
         }

         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);
         OutputStream runOutput = response.getOutputStream ();
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      catch (IOException ie)
      {
         // Errors carry "complete":false after errmsg, the same shape as checkExport.
         resultValue = this.errorCodePrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.errorCodePrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.errorCodePrefix + se.getCode () + errMsgSeparator + se.toString () + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("checkPrint return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleGetPrint (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [getPrint]");

      // getPrint: delivers a prepared print file as PDF. Like getExport it takes both tokens from
      // request parameters and answers every failure with HTTP 404.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      try
      {
         // Request로 부터 token 값과 print token 값을 얻어낸다.
         String tokenValue = request.getParameter (tokenParam);
         // Despite the variable name, this value comes from the printtoken parameter; it is sent
         // as the export token and used in the token ID check.
         String exportTokenValue = request.getParameter (printTokenParam);

         cat.debug ("token:" + tokenValue);
         cat.debug ("print token:" + exportTokenValue);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (tokenValue))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }
         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (exportTokenValue))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Export token Value does not exist.");
         }

         checkSession (request);
         // Only the main token is transformed; the print token is sent as the client gave it.
         tokenValue = decryptToken (request, tokenValue);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, tokenValue);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);

         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect ();

         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
         // Type 118 marks a print download.
         requestSvgViewer.setType (118);

         // TOKEN 값은 OZ로 발급된 값으로, 스케줄러에서 생성될때 가지는 URI_NO를 제외시킨 상태에서 요청하여야 한다
         requestSvgViewer.setToken (values[0]);
         // Print TOKEN 값
         requestSvgViewer.setExportToken (exportTokenValue);

         // LOG를 위한 Processor Log UUID를 요청한다.
         requestSvgViewer.setProcessorID (processorID);
         // LOG를 위한 Priority 값을 요청한다.
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose ();
         // Stream을 선언과 동시에 설정한다
         OZDataInputStream inputStream = responseSvgViewer.getInputStream ();

         try // inner
         {
         // 만료된 토큰인지 확인한다
         if (requestSvgViewer.getVersion () >= 6555 && !StringUtil.isEmpty (responseSvgViewer.getTokenID ()))
         {
            // The combined ID must be the token part, "@", then the print token, e.g. "k1@p7".
            if (!(values[0] + "@" + exportTokenValue).equals (responseSvgViewer.getTokenID ()))
            {
               cat.error ("getPring Error :Invalid or expired token.");
               throw new SVGViewerException (404, "Invalid or expired token.");
            }
         }

         // 결과값을 받는다.
            int sourceLen = inputStream.readInt ();
            // sourceLen was read first because the length int precedes both the error text and the
            // file bytes.
            String result = responseSvgViewer.getResult ();
            String fileName = responseSvgViewer.getExportFileName ();
            if (!result.equalsIgnoreCase ("true"))
            {
               // On failure the scheduler sends sourceLen bytes of UTF-8 error text, which are
               // read in full and logged before the 404.
               byte[] byteA = new byte[sourceLen];
               inputStream.readFully (byteA);
               cat.error ("getPrint Error :" + new String (byteA, "UTF-8"));
               response.sendError (404);
            }
            else
            {
               cat.debug ("fileName =" + fileName);
               String userAgent = request.getHeader ("user-agent");
               // Content-Disposition 유형 (기본값 inline)
               String contentDisposition = request.getParameter ("OZ-Content-Disposition-Type");
               // The disposition type comes from the OZ-Content-Disposition-Type parameter and
               // falls back to inline, so by default the PDF is shown rather than saved.
               if (StringUtil.isEmpty (contentDisposition)) contentDisposition = "inline";
               String contentType = "";
               String fileNameExtention = fileName.substring (fileName.lastIndexOf (".") + 1);
               fileName = fileName.substring (0, fileName.lastIndexOf (".") + 1 - 1) + "." + fileNameExtention.toLowerCase ();
               fileNameExtention = fileNameExtention.toLowerCase ();
               // The content type is fixed to application/pdf whatever the file's extension.
               contentType = "application/pdf";
               String browser = browserType (userAgent);
               // Content형식을 설정한다

               if (request.getHeader ("user-agent").indexOf ("MSIE 8") > -1) setNoStoreHeaders (response);
               else setNoCacheHeaders (response);

               response.setContentType (contentType);
               // Every browser here gets the "+" to %20 replacement on the encoded name.
               fileName = FileNameEncoder.encode (fileName, charset).replaceAll ("\\+", "%20");

               if (browser.indexOf ("MSIE 5.5") > -1)
               {
                  response.setHeader ("Content-Disposition", "filename=" + fileName + ";");
               }
               else if (browser.indexOf ("MSIE") > -1)
               {
                  // The MSIE branch and the default branch write the same header, e.g. inline;
                  // filename=Report.pdf;.
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
               }
               else
               {
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
               }
               // Unlike getExport, the declared length is the scheduler's sourceLen, set before
               // the copy, so the body that follows must be exactly that long.
               response.setContentLength (sourceLen);
               OutputStream runOutput = response.getOutputStream ();

               // content 내용본문을 stream을 통해 전송함.
               int size = StreamUtils.copyStream (inputStream, runOutput);

               cat.debug ("write Item size = " + size + ", source size = " + sourceLen);

               // OutputStream을 모두 종료해 준다
               runOutput.close ();
            }
         }
         finally
         {
            // OZInputStream을 모두 종료해 준다
            if (inputStream != null)
            {
               try
               {
                  inputStream.close ();
                  cat.debug ("Closed a input-stream.");
                  channel.release ();
               }
               catch (IOException e)
               {
                  cat.warn ("Fail to close a inpu-stream.", e);
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any exception is logged with a masked message and answered with HTTP 404.
         cat.error ("getPrint Error :" + ExceptionFactory.maskMessage (e.getMessage ()));
         try
         {
            //오류가 생겼으니 Header에 404를 던져줌.
            response.sendError (404);
         }
         catch (IOException e1)
         {
         }
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleRequestSchedulerPrint (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [requestSchedulerPrint]");
      // requestSchedulerPrint: submits one or more documents for printing. The documents come from
      // request parameters (doc.cnt, ozd1..n, param1..n) rather than the JSON field, and the reply
      // is JSON in the newFrame error shape.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();

      // 캐릭터셋 지정
      try
      {
         // The request encoding has to be set before the first getParameter call to affect how
         // parameters are decoded, which is why this runs first. The method is looked up once per
         // class by reflection and then invoked with UTF-8 on every call.
         if (!setCharEncodingResolved && setCharEncodingMethod == null)
         {
            setCharEncodingResolved = true;
            // getDeclaredMethod only finds a method declared on the request's own runtime class,
            // not an inherited one; if it is missing, the exception is logged as a warning and,
            // with the flag already set, no encoding is set from then on.
            setCharEncodingMethod = request.getClass ().getDeclaredMethod ("setCharacterEncoding", String.class);
         }
         // The invoke runs on every request once a method was found; an invoke failure is only
         // logged.
         if (setCharEncodingMethod != null) setCharEncodingMethod.invoke (request, charset);
      }
      catch (Exception e)
      {
         cat.warn (e.getMessage (), e);
      }

      StringBuilder strJsonData = new StringBuilder ();

      String resultValue = "";
      try
      {
         // 문서 개수와 문서별 파라미터를 읽는다.
         String doc_cnt_str = request.getParameter ("doc.cnt");
         // A missing or non-numeric doc.cnt becomes 0 and is rejected as not found.
         int fileCnt = StringUtil.parseIntOrDefault (doc_cnt_str, 0);
         if (fileCnt == 0) throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "The \"doc.cnt\" parameter not found.");
         // A count above 1000 is rejected before any array is allocated.
         if (fileCnt > 1000) throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "The \"doc.cnt\" parameter exceeds the maximum allowed value.");
         String[] fileNames = new String[fileCnt];
         String[] files = new String[fileCnt];
         // Parameters are numbered from 1: doc.cnt=2 reads ozd1/param1 and ozd2/param2. The first
         // pair with an empty name or parameter stops the request, so every pair up to the count
         // must be present.
         for (int i = 0; i < fileNames.length; i++)
         {
            fileNames[i] = request.getParameter ("ozd" + (i + 1));
            files[i] = request.getParameter ("param" + (i + 1));
            if (StringUtil.isEmpty (fileNames[i]) || StringUtil.isEmpty (files[i])) throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "Document parameters not found.");
         }

         // Parameters are validated before the session check, so a malformed request fails on its
         // parameters even without a session.
         checkSession (request);
         // Same hash rule as newFrame: 0 unless session hashing is on and a session exists.
         int hashCode = 0;
         if (ResourceManager.getInstance ().getSecurityPolicyManagerEx ().isSessionHashEnabled ())
         {
            OZHttpSession httpSession = request.getSession (false);
            if (httpSession != null) hashCode = httpSession.getId ().hashCode ();
         }

         // Same failover as newFrame: the next round robin entry is tried first, and with the
         // checker active further entries are tried until the starting SchedulerInfo comes back.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo ();
         SCHDTCPChannel channel = createChannel (schedulerInfo);
         if (resourceManager.getSVGViewerManager ().getCheckerActive ())
         {
            SchedulerInfo firstSchedulerInfo = schedulerInfo;
            while (true)
            {
               try
               {
                  channel.connect ();
                  break;
               }
               catch (SchedulerException se)
               {
                  schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo ();
                  // The starting entry returning means every entry has been tried, so the last
                  // failure is rethrown and reported as 27000004.
                  if (schedulerInfo == firstSchedulerInfo) throw se; // 더이상 반복하지 않음.
                  channel = createChannel (schedulerInfo);
               }
            }
         }
         else channel.connect ();

         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
         // Type 122; the count, names and parameter arrays are sent together and stay
         // index-aligned, so ozds[i] goes with params[i].
         requestSvgViewer.setType (122);
         requestSvgViewer.setAlias (schedulerInfo.getAlias ());
         requestSvgViewer.setAlternateServer (schedulerInfo.getServerUrl ());
         requestSvgViewer.setDocCnt (fileCnt);
         requestSvgViewer.setOZDS (fileNames);
         requestSvgViewer.setParams (files);
         requestSvgViewer.setHashCode (hashCode);
         requestSvgViewer.setProcessorID (processorID);
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (globalAccessID);
         // As in newFrame, the base URL of this request is sent as the origin server URL.
         requestSvgViewer.setOriginServerURL (getRequestBaseUrl (request));

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         // JSON Data를 String 에 담아 둡니다.
         strJsonData.append (responseSvgViewer.getJsonString ());

         resultValue = strJsonData.toString ();

         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               throw new SVGViewerException (je.getMessage ());
            }
         }

         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);
         OutputStream runOutput = response.getOutputStream ();
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      catch (IOException ie)
      {
         // Errors use the newFrame form with "token":"" and "info":null.
         resultValue = this.tokenErrorPrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + infoSuffix;
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.tokenErrorPrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + infoSuffix;
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.tokenErrorPrefix + se.getCode () + errMsgSeparator + se.toString () + infoSuffix;
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("requestSchedulerPrint return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleCheckSchedulerPrint (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [checkSchedulerPrint]");

      // checkSchedulerPrint: polls a scheduler print job. It needs only the token field, sends no
      // JSON and goes out as type 123 over connect(5000).
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      StringBuilder strJsonData = new StringBuilder ();

      String resultValue = "";
      try
      {
         cat.debug ("token:" + token);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (token))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }
         // No JSON check here, so an empty jsonString field does not block this call.
         checkSession (request);
         token = decryptToken (request, token);
         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, token);
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);
         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect (5000);
         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         // Type 123 with only the token part, processor ID, priority and global access ID.
         requestSvgViewer.setType (123);
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setProcessorID (processorID);
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         // JSON Data를 StringBuilder에 담아 둡니다.
         strJsonData.append (responseSvgViewer.getJsonString ());
         resultValue = strJsonData.toString ();

         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               throw new SVGViewerException (je.getMessage ());
            }
         }

         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);
         OutputStream runOutput = response.getOutputStream ();
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      catch (IOException ie)
      {
         // Errors carry "complete":false after errmsg.
         resultValue = this.errorCodePrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.errorCodePrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.errorCodePrefix + se.getCode () + errMsgSeparator + se.toString () + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("checkSchedulerPrint return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleGetSchedulerPrint (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [getSchedulerPrint]");
      // getSchedulerPrint: downloads a scheduler print result as PDF using only the token
      // parameter; every failure becomes HTTP 404.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();

      try
      {
         // Request로 부터 token 값을 얻어낸다.
         String tokenValue = request.getParameter (tokenParam);
         cat.debug ("token:" + tokenValue);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (tokenValue))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }
         checkSession (request);
         // The parameter value goes through decryptToken here, as the field-based handlers do with
         // the token field.
         tokenValue = decryptToken (request, tokenValue);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, tokenValue);
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);
         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect ();
         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
         // Type 124 with no export token, so the token ID check below compares against the token
         // part alone.
         requestSvgViewer.setType (124);
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setProcessorID (processorID);
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose ();
         // Stream을 선언과 동시에 설정한다
         OZDataInputStream inputStream = responseSvgViewer.getInputStream ();

         try // inner
         {
         // 만료된 토큰인지 확인한다
         if (requestSvgViewer.getVersion () >= 6555 && !StringUtil.isEmpty (responseSvgViewer.getTokenID ()))
         {
            if (!values[0].equals (responseSvgViewer.getTokenID ()))
            {
               cat.error ("getSchedulerPrint Error :Invalid or expired token.");
               throw new SVGViewerException (404, "Invalid or expired token.");
            }
         }

         // 결과값을 받는다.
            int sourceLen = inputStream.readInt ();
            // sourceLen was read first because the length int leads the body on both the failure
            // and the success path.
            String result = responseSvgViewer.getResult ();
            String fileName = responseSvgViewer.getExportFileName ();
            if (!result.equalsIgnoreCase ("true"))
            {
               // On failure the error text is exactly sourceLen bytes long, read in full before
               // the 404.
               byte[] byteA = new byte[sourceLen];
               inputStream.readFully (byteA);
               cat.error ("getSchedulerPrint Error :" + new String (byteA, "UTF-8"));
               response.sendError (404);
            }
            else
            {
               cat.debug ("fileName =" + fileName);
               String userAgent = request.getHeader ("user-agent");
               // Content-Disposition 유형 (기본값 inline)
               String contentDisposition = request.getParameter ("OZ-Content-Disposition-Type");
               // Disposition defaults to inline unless OZ-Content-Disposition-Type gives another
               // value.
               if (StringUtil.isEmpty (contentDisposition)) contentDisposition = "inline";
               String contentType = "";
               String fileNameExtention = fileName.substring (fileName.lastIndexOf (".") + 1);
               fileName = fileName.substring (0, fileName.lastIndexOf (".") + 1 - 1) + "." + fileNameExtention.toLowerCase ();
               fileNameExtention = fileNameExtention.toLowerCase ();
               // The content type is fixed to application/pdf.
               contentType = "application/pdf";
               String browser = browserType (userAgent);

               // Content형식을 설정한다
               response.setContentType (contentType);
               // Every browser gets the "+" to %20 replacement; no filename* form is used in this
               // handler.
               fileName = FileNameEncoder.encode (fileName, charset).replaceAll ("\\+", "%20");

               if (browser.indexOf ("MSIE 5.5") > -1)
               {
                  response.setHeader ("Content-Disposition", "filename=" + fileName + ";");
               }
               else if (browser.indexOf ("MSIE") > -1)
               {
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
               }
               else
               {
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
               }
               // The cache headers are set here, after the disposition, still before
               // getOutputStream.
               setNoCacheHeaders (response);
               // The declared length is sourceLen from the body's first int.
               response.setContentLength (sourceLen);
               OutputStream runOutput = response.getOutputStream ();
               int size = StreamUtils.copyStream (inputStream, runOutput);
               cat.debug ("write Item size = " + size + ", source size = " + sourceLen);
               runOutput.close ();
            }
         }
         finally
         {
            // OZInputStream을 모두 종료해 준다
            if (inputStream != null)
            {
               try
               {
                  inputStream.close ();
                  cat.debug ("Closed a input-stream.");
                  channel.release ();
               }
               catch (IOException e)
               {
                  cat.warn ("Fail to close a inpu-stream.", e);
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any exception is logged and answered with HTTP 404.
         cat.error ("getSchedulerPrint Error :" + e.getMessage ());
         try
         {
            //오류가 생겼으니 Header에 404를 던져줌.
            response.sendError (404);
         }
         catch (IOException e1)
         {
         }
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleRequestSchedulerExport (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [requestSchedulerExport]");
      // requestSchedulerExport: follows requestSchedulerPrint's parameter-driven flow (doc.cnt and
      // ozd/param pairs, session check, round robin with failover) but sends type 125 to start an
      // export job.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      // 캐릭터셋 지정
      try
      {
         // The static flag and Method are shared with the other scheduler request handlers, so the
         // lookup made by whichever runs first serves them all.
         if (!setCharEncodingResolved && setCharEncodingMethod == null)
         {
            setCharEncodingResolved = true;
            setCharEncodingMethod = request.getClass ().getDeclaredMethod ("setCharacterEncoding", String.class);
         }
         if (setCharEncodingMethod != null) setCharEncodingMethod.invoke (request, charset);
      }
      catch (Exception e)
      {
         cat.warn (e.getMessage (), e);
      }

      StringBuilder strJsonData = new StringBuilder ();
      String resultValue = "";
      try
      {
         // 문서 개수와 문서별 파라미터를 읽는다.
         String doc_cnt_str = request.getParameter ("doc.cnt");
         // Same doc.cnt limits as scheduler printing: 0 or unparsable is rejected, more than 1000
         // is rejected.
         int fileCnt = StringUtil.parseIntOrDefault (doc_cnt_str, 0);
         if (fileCnt == 0) throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "The \"doc.cnt\" parameter not found.");
         if (fileCnt > 1000) throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "The \"doc.cnt\" parameter exceeds the maximum allowed value.");
         String[] fileNames = new String[fileCnt];
         String[] files = new String[fileCnt];
         for (int i = 0; i < fileNames.length; i++)
         {
            fileNames[i] = request.getParameter ("ozd" + (i + 1));
            files[i] = request.getParameter ("param" + (i + 1));
            if (StringUtil.isEmpty (fileNames[i]) || StringUtil.isEmpty (files[i])) throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "Document parameters not found.");
         }

         checkSession (request);

         int hashCode = 0;
         if (ResourceManager.getInstance ().getSecurityPolicyManagerEx ().isSessionHashEnabled ())
         {
            OZHttpSession httpSession = request.getSession (false);
            if (httpSession != null) hashCode = httpSession.getId ().hashCode ();
         }

         // The round robin's next entry is the first one tried; failover only happens when the
         // checker is active.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo ();
         SCHDTCPChannel channel = createChannel (schedulerInfo);
         if (resourceManager.getSVGViewerManager ().getCheckerActive ())
         {
            SchedulerInfo firstSchedulerInfo = schedulerInfo;
            while (true)
            {
               try
               {
                  channel.connect ();
                  break;
               }
               catch (SchedulerException se)
               {
                  schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo ();
                  if (schedulerInfo == firstSchedulerInfo) throw se; // 더이상 반복하지 않음.
                  channel = createChannel (schedulerInfo);
               }
            }
         }
         else channel.connect ();
         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
         // Type 125; alias, alternate server, documents, hash code and origin URL are sent as for
         // scheduler printing.
         requestSvgViewer.setType (125);
         requestSvgViewer.setAlias (schedulerInfo.getAlias ());
         requestSvgViewer.setAlternateServer (schedulerInfo.getServerUrl ());
         requestSvgViewer.setDocCnt (fileCnt);
         requestSvgViewer.setOZDS (fileNames);
         requestSvgViewer.setParams (files);
         requestSvgViewer.setHashCode (hashCode);
         requestSvgViewer.setProcessorID (processorID);
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);
         requestSvgViewer.setOriginServerURL (getRequestBaseUrl (request));

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         // JSON Data를 String 에 담아 둡니다.
         strJsonData.append (responseSvgViewer.getJsonString ());

         resultValue = strJsonData.toString ();
         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               throw new SVGViewerException (je.getMessage ());
            }
         }
         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);
         OutputStream runOutput = response.getOutputStream ();
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      catch (IOException ie)
      {
         // Errors use the newFrame form with an empty token and a null info field.
         resultValue = this.tokenErrorPrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + infoSuffix;
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.tokenErrorPrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + infoSuffix;
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.tokenErrorPrefix + se.getCode () + errMsgSeparator + se.toString () + infoSuffix;
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("requestSchedulerExport return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleCheckSchedulerExport (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [checkSchedulerExport]");
      // checkSchedulerExport: polls a scheduler export job and answers with JSON.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();

      StringBuilder strJsonData = new StringBuilder ();
      String resultValue = "";
      try
      {
         // Unlike checkSchedulerPrint, the token comes from the request parameter rather than the
         // token field, and its transformed value stays in a local variable.
         String tokenValue = request.getParameter (tokenParam);
         cat.debug ("token:" + tokenValue);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (tokenValue))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }
         checkSession (request);
         tokenValue = decryptToken (request, tokenValue);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, tokenValue);
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);
         SCHDTCPChannel channel = createChannel (schedulerInfo);
         // connect(5000) and type 126 below, with only the token part and logging IDs in the
         // request.
         channel.connect (5000);
         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         requestSvgViewer.setType (126);
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setProcessorID (processorID);
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         // JSON Data를 StringBuilder에 담아 둡니다.
         strJsonData.append (responseSvgViewer.getJsonString ());
         resultValue = strJsonData.toString ();
         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               throw new SVGViewerException (je.getMessage ());
            }
         }
         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);
         OutputStream runOutput = response.getOutputStream ();
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      catch (IOException ie)
      {
         // Errors carry "complete":false after errmsg.
         resultValue = this.errorCodePrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.errorCodePrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.errorCodePrefix + se.getCode () + errMsgSeparator + se.toString () + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("checkSchedulerExport return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleGetSchedulerExport (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [getSchedulerExport]");

      // getSchedulerExport: downloads a scheduler export file. The token comes from the request,
      // zip.encoding travels as the charset, and any failure answers HTTP 404.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      try
      {
         String tokenValue = request.getParameter (tokenParam);
         // Optional; a missing value is sent as "" through setCharSet.
         String zipEncodingValue = request.getParameter (zipEncodingParam);
         if (StringUtil.isEmpty (zipEncodingValue)) zipEncodingValue = "";
         cat.debug ("token:" + tokenValue);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (tokenValue))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }
         checkSession (request);
         tokenValue = decryptToken (request, tokenValue);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, tokenValue);
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);
         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect ();

         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
         requestSvgViewer.setType (127);
         requestSvgViewer.setToken (values[0]);
         // Type 127 with the zip encoding, "" when none was given.
         requestSvgViewer.setCharSet (zipEncodingValue);
         requestSvgViewer.setProcessorID (processorID);
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose ();
         // Stream을 선언과 동시에 설정한다
         OZDataInputStream inputStream = responseSvgViewer.getInputStream ();
         try // inner
         {
         // 만료된 토큰인지 확인한다
         if (requestSvgViewer.getVersion () >= 6555 && !StringUtil.isEmpty (responseSvgViewer.getTokenID ()))
         {
            // The token ID must equal the token part alone, as there is no export token here.
            if (!values[0].equals (responseSvgViewer.getTokenID ()))
            {
               cat.error ("getSchedulerExport Error :Invalid or expired token.");
               throw new SVGViewerException (404, "Invalid or expired token.");
            }
         }
         // 결과값을 받는다.
            int sourceLen = inputStream.readInt ();
            // sourceLen was read first because the length int leads both the error text and the
            // file bytes.
            String result = responseSvgViewer.getResult ();
            String fileName = responseSvgViewer.getExportFileName ();
            if (!result.equalsIgnoreCase ("true"))
            {
               // On failure sourceLen bytes of UTF-8 error text are read in full and logged before
               // the 404.
               byte[] byteA = new byte[sourceLen];
               inputStream.readFully (byteA);
               cat.error ("getSchedulerExport Error :" + new String (byteA, "UTF-8"));
               response.sendError (404);
            }
            else
            {
               cat.debug ("fileName =" + fileName);
               String userAgent = request.getHeader ("user-agent");
               // Content-Disposition 유형 (기본값 inline)
               String contentDisposition = request.getParameter ("OZ-Content-Disposition-Type");
               // The disposition defaults to inline here, unlike getExport, which always uses
               // attachment.
               if (StringUtil.isEmpty (contentDisposition)) contentDisposition = "inline";
               String contentType = "";
               String fileNameExtention = fileName.substring (fileName.lastIndexOf (".") + 1);
               fileName = fileName.substring (0, fileName.lastIndexOf (".") + 1 - 1) + "." + fileNameExtention.toLowerCase ();
               fileNameExtention = fileNameExtention.toLowerCase ();
               // The content type comes from the extension through mimeTypeOf, so "Data.XLSX" is
               // served as application/xlsx under the name Data.xlsx.
               contentType = mimeTypeOf (fileNameExtention);
               String browser = browserType (userAgent);
               // Content형식을 설정한다
               String userAgent1 = request.getHeader ("user-agent");
               // The user-agent header was read a second time into userAgent1 for the Firefox and
               // Safari tests; both reads return the same header.
               response.setContentType (contentType);

               // The "+" to %20 replacement applies in every branch, including the filename*
               // forms.
               fileName = FileNameEncoder.encode (fileName, charset).replaceAll ("\\+", "%20");
               if (browser.indexOf ("MSIE 5.5") > -1)
               {
                  response.setHeader ("Content-Disposition", "filename=" + fileName + ";");
               }
               else if (browser.indexOf ("MSIE") > -1)
               {
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
               }
               else if (userAgent1.indexOf ("Firefox/") > -1)
               {
                  // Firefox and Safari agents get filename* with UTF-8, still led by the requested
                  // disposition type.
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename*=UTF-8''" + fileName);
               }                              
               else if (userAgent1.indexOf ("Safari/") > -1)
               {
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename*=UTF-8''" + fileName);
               }
               else
               {
                  response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
               }
               // Cache headers go out after the disposition and before the body; the declared
               // length is sourceLen.
               setNoCacheHeaders (response);
               response.setContentLength (sourceLen);
               OutputStream runOutput = response.getOutputStream ();

               // content 내용본문을 stream을 통해 전송함.
               int size = StreamUtils.copyStream (inputStream, runOutput);
               cat.debug ("write Item size = " + size + ", source size = " + sourceLen);
               runOutput.close ();
            }
         }
         finally
         {
            // OZInputStream을 모두 종료해 준다
            if (inputStream != null)
            {
               try
               {
                  inputStream.close ();
                  cat.debug ("Closed a input-stream.");
                  channel.release ();
               }
               catch (IOException e)
               {
                  cat.warn ("Fail to close a inpu-stream.", e);
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any exception is logged and answered with HTTP 404.
         cat.error ("getSchedulerExport Error :" + e.getMessage ());
         try
         {
            //오류가 생겼으니 Header에 404를 던져줌.
            response.sendError (404);
         }
         catch (IOException e1)
         {
         }
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleGetMHTPage (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [getMHTPage]");

      // getMHTPage: returns one page as an HTML document whose images point back to this server.
      // It reads its JSON from the request body or the q parameter rather than the jsonString
      // field, and needs the token parameter.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      boolean success = false;
      String resultValue = "";
      int length = 0;
      try
      {
         // getMHTPage는 postjson을 이용하지만, 이미지 요청만을 위한 URL을 생성해 주기 위해 token을 받는다.
         String tokenValue = request.getParameter (tokenParam);
         cat.debug ("token:" + tokenValue);

         // This local shadows the jsonString field, and the value read here is what gets sent. The
         // body is read before the token check, so it is consumed even when the token is missing.
         String jsonString = readRequestParam (request, "getMHTPage");
         if (StringUtil.isEmpty (tokenValue))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }
         // POST DATA 값이 없을 때
         if (StringUtil.isEmpty (jsonString))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
         }

         // The session is checked only after both inputs are present.
         checkSession (request);

         // 현재 구동되고 있는 서버의 정보를 얻기 위해 사용.
         String server_url = getRequestBaseUrl (request);

         // getMHTPage 실행시 사용될 getIMAGE Image Path URL 설정.
         String imageReqUrl = server_url + "?getIMAGE&" + tokenParam + "=" + tokenValue;

         tokenValue = decryptToken (request, tokenValue);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, tokenValue);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);

         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect ();
         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         // Type 128, with the image URL passed through setRequestURI so the page can refer to it.
         requestSvgViewer.setType (128);

         // Image 생성시 필요한 imageReqUrl
         requestSvgViewer.setRequestURI (imageReqUrl);

         // TOKEN 값은 OZ로 발급된 값으로, 스케줄러에서 생성될때 가지는 URI_NO를 제외시킨 상태에서 요청하여야 한다
         requestSvgViewer.setToken (values[0]);
         // The JSON sent is the body or q value read above, not the field.
         requestSvgViewer.setJsonString (jsonString);

         // LOG를 위한 Processor Log UUID를 요청한다.
         requestSvgViewer.setProcessorID (processorID);
         // LOG를 위한 Priority 값을 요청한다.
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose ();

         // Stream을 선언과 동시에 설정한다
         OZDataInputStream inputStream = responseSvgViewer.getInputStream ();

         // 결과값을 받는다.
         String result = responseSvgViewer.getResult ();
         // result and errMsg come with the reply header, before any body byte is read.
         String errMsg = responseSvgViewer.getErrMsg ();

         try
         {
         // 만료된 토큰인지 확인한다
         if (requestSvgViewer.getVersion () >= 6555 && !StringUtil.isEmpty (responseSvgViewer.getTokenID ()))
         {
            if (!values[0].equals (responseSvgViewer.getTokenID ()))
            {
               cat.error ("getPage Error :Invalid or expired token.");
               throw new SVGViewerException (OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Invalid or expired token.");
            }
         }


            // 결과값이 false일 경우
            if (!result.equalsIgnoreCase ("true"))
            {
               JSONObject body = null;
               int code = 0;

               // Unlike getPage, a parse failure on errMsg is caught here and reported as a
               // network I/O error with the parser's message.
               try
               {
                  body = new JSONObject (errMsg);
                  code = body.optInt ("errcode", 0);
                  // errcode 20705011 becomes SVGVIEWER_PAGE_EXPIRED with "Report has expired.";
                  // any other code becomes SVGVIEWER_SCHEDUlER_NETWORK_IOERROR with the
                  // scheduler's errmsg.
                  if (code == 20705011)
                  {
                     cat.error ("getMHTPage Error :Report has expired.");
                     throw new SVGViewerException (OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Report has expired.");
                  }
                  else
                  {
                     cat.error ("getMHTPage Error :" + this.errorMsg);
                     throw new SVGViewerException (OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, body.optString ("errmsg", ""));
                  }
               }
               catch (JSONException je)
               {
                  cat.error ("getMHTPage Error :" + this.errorMsg);
                  throw new SVGViewerException (OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, je.getMessage ());
               }
            }
            else
            {
               // The length int is read and only logged.
               int sourceLen = inputStream.readInt ();

               // Content형식을 설정한다
               setNoCacheHeaders (response);
               response.setContentType ("message/rfc822");
               // This second setContentType replaces the first, so the page goes out as text/html.
               response.setContentType ("text/html");

               OutputStream runOutput = response.getOutputStream ();
               //gzip
               String gzippable = request.getHeader ("Accept-Encoding");
               boolean noZip = true;
               // Same gzip handling as getPage: the body is passed through with Content-Encoding
               // gzip when the client accepts it and decompressed otherwise.
               if (gzippable != null && gzippable.indexOf ("gzip") > -1)
               {
                  response.setHeader ("Content-Encoding", "gzip");
                  noZip = false;
               }

               // inline with no file name, so the browser displays the page instead of saving it.
               response.setHeader ("Content-Disposition", "inline;");

               if(noZip) length = StreamUtils.gunzipTo (inputStream, runOutput);
               else length = StreamUtils.copyStream (inputStream, runOutput);

               response.setContentLength (length);
               cat.debug ("write Item size = " + length + ", source size = " + sourceLen);

               // OutputStream을 모두 종료해 준다
               runOutput.close ();
               // Set only after the whole page was written and the stream closed.
               success = true;

            }
         }
         finally
         {
            // OZInputStream을 모두 종료해 준다
            if (inputStream != null)
            {
               try
               {
                  inputStream.close ();
                  cat.debug ("Closed a input-stream.");
                  channel.release ();
               }
               catch (IOException e)
               {
                  cat.warn ("Fail to close a inpu-stream.", e);
               }
            }
         }
      }
      catch (IOException ie)
      {
         // Errors are {"errcode":...,"errmsg":"..."} built from errorCodePrefix and errorSuffix.
         resultValue = this.errorCodePrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + errorSuffix;
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.errorCodePrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + errorSuffix;
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.errorCodePrefix + se.getCode () + errMsgSeparator + se.toString () + errorSuffix;
         writeString (response, resultValue);
      }
      finally
      {
         if (success) cat.debug ("mht size = " + length);
         else cat.debug ("getMHTPage return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleGetImage (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [getImage]");

      // getIMAGE: returns one image used by an MHT page, addressed by token, document index, page
      // number, HTML status and file name.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      boolean success = false;
      String resultValue = "";
      int length = 0;
      try
      {
         // Request로 부터 token 값과 이미지 정보를 얻어낸다.
         String tokenValue = request.getParameter (tokenParam);
         // docindex, pagenum and htmlstatus are passed on as strings without checks here; only the
         // token, fn and fm are validated.
         String docindex = request.getParameter ("docindex");
         String pagenum = request.getParameter ("pagenum");
         String htmlstatus = request.getParameter ("htmlstatus");
         String fileName = request.getParameter ("fn");

         cat.debug ("token;" + tokenValue + ";docindex=" + docindex + ";pagenum=" + pagenum + ";htmlstatus=" + htmlstatus + ";fileName=" + fileName);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (tokenValue))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }
         // fn is refused when StringUtil.containsPath flags it, before any scheduler contact.
         if (StringUtil.containsPath (fileName))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "The fn includes the path.");
         }
         // fm is required and is checked before the session.
         String fm = request.getParameter ("fm");
         if (StringUtil.isEmpty (fm))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "fm parameters not found.");
         }
         // fm must parse to 11 or 13; a non-numeric value such as "x" parses to 0 and is rejected
         // with the Invalid fm message.
         int fmcode = StringUtil.parseIntOrDefault (fm, 0);
         // 이미지 요청은 fm 11, 13 만 허용한다.
         if (fmcode != 11 && fmcode != 13)
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "Invalid fm: " + fm);
         }
         // The file name sent on is fn plus the suffix StringUtil.suffixOf gives for the fm code.
         String imageFileName = fileName + StringUtil.suffixOf (fmcode);

         checkSession (request);

         // The token parameter is transformed here, matching the untransformed token that
         // getMHTPage put into the image URL.
         tokenValue = decryptToken (request, tokenValue);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, tokenValue);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);

         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect ();
         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         // Type 129 marks an image request.
         requestSvgViewer.setType (129);

         // TOKEN 값은 OZ로 발급된 값으로, 스케줄러에서 생성될때 가지는 URI_NO를 제외시킨 상태에서 요청하여야 한다
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setDocindex (docindex);
         requestSvgViewer.setPagenum (pagenum);
         requestSvgViewer.setHtmlStatus (htmlstatus);
         // The scheduler receives the suffixed name, not the raw fn.
         requestSvgViewer.setFileName (imageFileName);

         // LOG를 위한 Processor Log UUID를 요청한다.
         requestSvgViewer.setProcessorID (processorID);
         // LOG를 위한 Priority 값을 요청한다.
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose ();

         // Stream을 선언과 동시에 설정한다
         OZDataInputStream inputStream = responseSvgViewer.getInputStream ();

         // 결과값을 받는다.
         String result = responseSvgViewer.getResult ();
         String errMsg = responseSvgViewer.getErrMsg ();

         try
         {
         // 만료된 토큰인지 확인한다
         if (requestSvgViewer.getVersion () >= 6555 && !StringUtil.isEmpty (responseSvgViewer.getTokenID ()))
         {
            if (!values[0].equals (responseSvgViewer.getTokenID ()))
            {
               cat.error ("getImage Error :Invalid or expired token.");
               throw new SVGViewerException (OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Invalid or expired token.");
            }
         }

            // 결과값이 false일 경우
            if (!result.equalsIgnoreCase ("true"))
            {
               JSONObject body = null;
               int code = 0;
               String message = "";

               try
               {
                  body = new JSONObject (errMsg);
                  // Image errors use "code" and "message" keys rather than errcode and errmsg. A
                  // non-zero code is thrown unchanged, so the client sees the scheduler's own
                  // code; zero or a missing code becomes a network I/O error.
                  code = body.optInt ("code", 0);
                  message = body.optString ("message", "");
                  if (code != 0)
                  {
                     cat.error ("getImage Error :" + message);
                     throw new SVGViewerException (code, message);
                  }
                  else
                  {
                     cat.error ("getImage Error :" + this.errorMsg);
                     throw new SVGViewerException (OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, message);
                  }
               }
               catch (JSONException je)
               {
                  cat.error ("getImage Error :" + this.errorMsg);
                  throw new SVGViewerException (OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, je.getMessage ());
               }
            }
            else
            {
               int sourceLen = inputStream.readInt ();

               // Content형식을 설정한다
               setNoCacheHeaders (response);
               // The content type is fixed to image/jpeg whatever suffix fm chose.
               response.setContentType ("image/jpeg");

               OutputStream runOutput = response.getOutputStream ();

               // Images are always decompressed with gunzipTo; gzip is not negotiated, so no
               // Content-Encoding header is set.
               length = StreamUtils.gunzipTo (inputStream, runOutput);

               response.setContentLength (length);
               cat.debug ("write Item size = " + length + ", source size = " + sourceLen);

               // OutputStream을 모두 종료해 준다
               runOutput.close ();
               success = true;
            }
         }
         finally
         {
            // OZInputStream을 모두 종료해 준다
            if (inputStream != null)
            {
               try
               {
                  inputStream.close ();
                  cat.debug ("Closed a input-stream.");
                  channel.release ();
               }
               catch (IOException e)
               {
                  cat.warn ("Fail to close a inpu-stream.", e);
               }
            }
         }
      }
      catch (IOException ie)
      {
         // Errors are {"errcode":...,"errmsg":"..."} written in place of the image.
         resultValue = this.errorCodePrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + errorSuffix;
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.errorCodePrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + errorSuffix;
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.errorCodePrefix + se.getCode () + errMsgSeparator + se.toString () + errorSuffix;
         writeString (response, resultValue);
      }
      finally
      {
         if (success) cat.debug ("svg size = " + length);
         else cat.debug ("getImage return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleGetPDFPage (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [getPDFPage]");

      // getPDFPage: streams a rendered page as PDF, using the token and jsonString fields like
      // getPage.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      boolean success = false;
      String resultValue = "";
      int length = 0;
      try
      {
         cat.debug ("token:" + token);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (token))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }

         // JSON DATA 값이 없을 때
         if (StringUtil.isEmpty (jsonString))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
         }

         checkSession (request);

         // The token field is overwritten with its transformed form before the split.
         token = decryptToken (request, token);

         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, token);

         // 스케줄러에 Request
         // URI NO를 이용해서, 해당 URI를 가지고 있는 스케줄러를 찾는 과정입니다.
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);

         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect ();
         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
         // Type 130 marks a PDF page request.
         requestSvgViewer.setType (130);
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setJsonString (this.jsonString);
         requestSvgViewer.setProcessorID (processorID);
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose ();

         // Stream을 선언과 동시에 설정한다
         OZDataInputStream inputStream = responseSvgViewer.getInputStream ();

         // 결과값을 받는다.
         String result = responseSvgViewer.getResult ();
         String errMsg = responseSvgViewer.getErrMsg ();

         try
         {
         // 만료된 토큰인지 확인한다
         if (requestSvgViewer.getVersion () >= 6555 && !StringUtil.isEmpty (responseSvgViewer.getTokenID ()))
         {
            if (!values[0].equals (responseSvgViewer.getTokenID ()))
            {
               cat.error ("getPDFPage Error :Invalid or expired token.");
               throw new SVGViewerException (OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Invalid or expired token.");
            }
         }

            // 결과값이 false일 경우
            if (!result.equalsIgnoreCase ("true"))
            {
               JSONObject body = null;
               try
               {
                  // errMsg is parsed as JSON; errcode 20705011 maps to page expired, other codes
                  // and parse failures to a network I/O error.
                  body = new JSONObject (errMsg);
                  int code = body.optInt ("errcode", 0);
                  if (code == 20705011)
                  {
                     cat.error ("getPDFPage Error :Report has expired.");
                     throw new SVGViewerException (OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Report has expired.");
                  }
                  else
                  {
                     cat.error ("getPDFPage Error :" + this.errorMsg);
                     throw new SVGViewerException (OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, body.optString ("errmsg", ""));
                  }
               }
               catch (JSONException je)
               {
                  cat.error ("getPDFPage Error :" + this.errorMsg);
                  throw new SVGViewerException (OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, je.getMessage ());
               }
            }
            else
            {
               int sourceLen = inputStream.readInt ();

               // Content형식을 설정한다
               setNoCacheHeaders (response);
               // The body is served inline as application/pdf.
               response.setContentType ("application/pdf");
               OutputStream runOutput = response.getOutputStream ();

               // Set before the copy starts, while headers can still change.
               response.setHeader ("Content-Disposition", "inline;");

               // content 내용본문을 stream을 통해 전송함.
               length = StreamUtils.copyStream (inputStream, runOutput);

               // length is the number of bytes copied as received, with no gzip negotiation and no
               // decompression.
               response.setContentLength (length);
               cat.debug ("write Item size = " + length + ", source size = " + sourceLen);

               // OutputStream을 모두 종료해 준다
               runOutput.close ();
               success = true;
            }
         }
         finally
         {
            // OZInputStream을 모두 종료해 준다
            if (inputStream != null)
            {
               try
               {
                  inputStream.close ();
                  cat.debug ("Closed a input-stream.");
                  channel.release ();
               }
               catch (IOException e)
               {
                  cat.warn ("Fail to close a inpu-stream.", e);
               }
            }
         }
      }
      catch (IOException ie)
      {
         resultValue = this.errorCodePrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + errorSuffix;
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.errorCodePrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + errorSuffix;
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.errorCodePrefix + se.getCode () + errMsgSeparator + se.toString () + errorSuffix;
         writeString (response, resultValue);
      }
      finally
      {
         // On success only the size is logged.
         if (success) cat.debug ("pdf size = " + length);
         else cat.debug ("getPDFPage return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
	private void handleRequestSchedulerReflect (OZHttpServletRequest request, OZHttpServletResponse response)
	{
		// 함수 이름
		cat.debug (logPrefix (processorID) + "Function Type [requestSchedulerReflect]");
		// requestSchedulerReflect: submits PDF content supplied in the request under a file name
		// built from fn and fm, picks a scheduler round robin, and answers with JSON.
		SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();

		// 캐릭터셋 지정
		try
		{
			// Runs before any getParameter call so the encoding can affect parameter decoding;
			// shares the one-time lookup with the other scheduler request handlers.
			if (!setCharEncodingResolved && setCharEncodingMethod == null)
		    {
		         setCharEncodingResolved = true;
		         setCharEncodingMethod = request.getClass ().getDeclaredMethod ("setCharacterEncoding", String.class);
		     }
		     if (setCharEncodingMethod != null) setCharEncodingMethod.invoke (request, charset);
	    }
		catch (Exception e)
		{
			cat.warn (e.getMessage (), e);
		}

		StringBuilder strJsonData = new StringBuilder ();

		String resultValue = "";
		try
		{
		// Checks run in a fixed order: fn present, pdf present, fn without a path, fm present and
		// equal to 3. The first failing check decides the error message.
		String fileName = getParamOrEmpty (request, "fn"); 
		if (StringUtil.isEmpty (fileName))  throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "filename parameters not found.");
		
			// The PDF content arrives as a plain request parameter string and is sent through
			// setPDFContent unchanged.
			String filepdfdata = getParamOrEmpty (request, "pdf");
			if (StringUtil.isEmpty (filepdfdata))  throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "No PDF file content.");
			
		if (StringUtil.containsPath (fileName)) throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "The fn includes the path.");
		String fm = getParamOrEmpty (request, "fm");
		if (StringUtil.isEmpty (fm))  throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "fm parameters not found.");
		int fmcode = StringUtil.parseIntOrDefault (fm, 0);

			// Only fm 3 is accepted; fm=11, which getIMAGE accepts, is refused here.
			if (fmcode != 3) throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "Invalid fm: " + fm);
			// The suffix for fm 3 is appended to fn before sending.
			String suffix = StringUtil.suffixOf (fmcode);
			fileName = fileName + suffix;
			
			checkSession (request);

			// Same hash rule as the other request handlers: 0 unless session hashing is on and a
			// session exists.
			int hashCode = 0;
		
			if (ResourceManager.getInstance ().getSecurityPolicyManagerEx ().isSessionHashEnabled ())
			{
				OZHttpSession httpSession = request.getSession (false);
				if (httpSession != null) hashCode = httpSession.getId ().hashCode ();
			}
		
			// Same round robin start and checker-driven failover as newFrame.
			SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo ();
			SCHDTCPChannel channel = createChannel (schedulerInfo);
			if (resourceManager.getSVGViewerManager ().getCheckerActive ())
			{
				SchedulerInfo firstSchedulerInfo = schedulerInfo;
				while (true)
				{
					try
					{
						channel.connect ();
						break;
					}
					catch (SchedulerException se)
					{
						schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo ();
						if (schedulerInfo == firstSchedulerInfo) throw se; // 더이상 반복하지 않음.
	                  channel = createChannel (schedulerInfo);
					}
				}
			}
			else channel.connect ();

			OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
			// Type 133; no alternate server or origin URL is set here, unlike the other scheduler
			// request handlers.
			requestSvgViewer.setType (133);
			requestSvgViewer.setAlias (schedulerInfo.getAlias ());
			requestSvgViewer.setFileName (fileName);
			requestSvgViewer.setPDFContent (filepdfdata);
			requestSvgViewer.setHashCode (hashCode);
			requestSvgViewer.setProcessorID (processorID);
			requestSvgViewer.setPriority (priority);
			requestSvgViewer.setGlobalAccessID (globalAccessID);
	  
			if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
			channel.sendMessage (requestSvgViewer);

			// 스케줄러에서 확인된 정보를 받습니다.
			OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
			// JSON Data를 String 에 담아 둡니다.
			strJsonData.append (responseSvgViewer.getJsonString ());
	  
			resultValue = strJsonData.toString ();

			// 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
			if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
			{
				try
				{
					JSONObject j_body = new JSONObject (resultValue);
					String errmsg = j_body.getString ("errmsg");
					JSONObject j_errmsg = new JSONObject (errmsg);
					j_errmsg.put ("message", "");
					j_errmsg.put ("detailmessage", "");
					j_body.put ("errmsg", j_errmsg.toString ());
					resultValue = j_body.toString ();
				}
				catch (JSONException je)
				{
					throw new SVGViewerException (je.getMessage ());
				}
			}

			byte[] responseBytes = getResponseBytes (request, response, resultValue);
			setNoCacheHeaders (response); // HTTP 1.1
			response.setContentType (jsonContentType);
			response.setContentLength (responseBytes.length);
			OutputStream runOutput = response.getOutputStream ();
			runOutput.write (responseBytes, 0, responseBytes.length);
			runOutput.close ();
		}
		
		catch (IOException ie)
		{
			// Errors use the newFrame form with an empty token and a null info field.
			resultValue = this.tokenErrorPrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + infoSuffix;
			writeString (response, resultValue);
		}
		catch (SchedulerException e)
		{
			resultValue = this.tokenErrorPrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + infoSuffix;
			writeString (response, resultValue);
		}
		catch (SVGViewerException se)
		{
			resultValue = this.tokenErrorPrefix + se.getCode () + errMsgSeparator + se.toString () + infoSuffix;
			writeString (response, resultValue);
		}
		finally
		{
			cat.debug ("requestSchedulerReflect return value=" + resultValue);
		}		  
	}

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleCheckSchedulerReflect (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [checkSchedulerReflect]");
      // checkSchedulerReflect: polls a reflect job with the token field; connect(5000), type 134,
      // and a JSON reply that carries "complete":false on error.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      StringBuilder strJsonData = new StringBuilder ();

      String resultValue = "";
      try
      {
         cat.debug ("token:" + token);

         // Request Parameter가 없을 때
         if (StringUtil.isEmpty (token))
         {
            throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
         }
         checkSession (request);
         // The token field is overwritten with its transformed form before the split.
         token = decryptToken (request, token);
         // token 값을 tokenValue, uri_no 값으로 분리
         String[] values = StringSplitter.split (tokenSeparator, token);
         SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);
         SCHDTCPChannel channel = createChannel (schedulerInfo);
         channel.connect (5000);
         OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

         requestSvgViewer.setType (134);
         requestSvgViewer.setToken (values[0]);
         requestSvgViewer.setProcessorID (processorID);
         requestSvgViewer.setPriority (priority);
         requestSvgViewer.setGlobalAccessID (this.globalAccessID);

         if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
         channel.sendMessage (requestSvgViewer);

         // 스케줄러에서 확인된 정보를 받습니다.
         OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
         // JSON Data를 StringBuilder에 담아 둡니다.
         strJsonData.append (responseSvgViewer.getJsonString ());
         resultValue = strJsonData.toString ();

         // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
         if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
         {
            try
            {
               JSONObject j_body = new JSONObject (resultValue);
               String errmsg = j_body.getString ("errmsg");
               JSONObject j_errmsg = new JSONObject (errmsg);
               j_errmsg.put ("message", "");
               j_errmsg.put ("detailmessage", "");
               j_body.put ("errmsg", j_errmsg.toString ());
               resultValue = j_body.toString ();
            }
            catch (JSONException je)
            {
               throw new SVGViewerException (je.getMessage ());
            }
         }

         byte[] responseBytes = getResponseBytes (request, response, resultValue);
         setNoCacheHeaders (response); // HTTP 1.1
         response.setContentType (jsonContentType);
         response.setContentLength (responseBytes.length);
         OutputStream runOutput = response.getOutputStream ();
         runOutput.write (responseBytes, 0, responseBytes.length);
         runOutput.close ();
      }
      catch (IOException ie)
      {
         resultValue = this.errorCodePrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.errorCodePrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.errorCodePrefix + se.getCode () + errMsgSeparator + se.toString () + "\",\"complete\":false}";
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("checkSchedulerReflect return value=" + resultValue);
      }
   }

   
   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleGetSchedulerReflect (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [getSchedulerReflect]");
	  // getSchedulerReflect: downloads the reflect result as PDF using the token parameter; any
	  // failure answers HTTP 404.
	  SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();

      try
      {
        
        // Request로 부터 token 값을 얻어낸다.
    	  String tokenValue = request.getParameter (tokenParam);
        cat.debug ("token:" + tokenValue);


        // Request Parameter가 없을 때
        if (StringUtil.isEmpty (tokenValue)) throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
        checkSession (request);
        // The parameter value is transformed before the split; the field is left alone.
        tokenValue = decryptToken (request, tokenValue);

        // token 값을 tokenValue, uri_no 값으로 분리
        String[] values = StringSplitter.split (tokenSeparator, tokenValue);
        SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);
        SCHDTCPChannel channel = createChannel (schedulerInfo);
        channel.connect ();

        OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
        // Type 135 marks a reflect download.
        requestSvgViewer.setType (135);
        requestSvgViewer.setToken (values[0]);
        requestSvgViewer.setProcessorID (processorID);
        requestSvgViewer.setPriority (priority);
        requestSvgViewer.setGlobalAccessID (this.globalAccessID);

        if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
        channel.sendMessage (requestSvgViewer);

        // 스케줄러에서 확인된 정보를 받습니다.
        OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose ();
        // Stream을 선언과 동시에 설정한다
        OZDataInputStream inputStream = responseSvgViewer.getInputStream ();
        try // inner
        {
        // 만료된 토큰인지 확인한다
        if (requestSvgViewer.getVersion () >= 6555 && !StringUtil.isEmpty (responseSvgViewer.getTokenID ()))
        {
           // The token ID must equal the token part alone.
           if (!values[0].equals (responseSvgViewer.getTokenID ()))
           {
              cat.error ("getSchedulerReflect Error :Invalid or expired token.");
              throw new SVGViewerException (404, "Invalid or expired token.");
           }
        }
        // 결과값을 받는다.
           int sourceLen = inputStream.readInt ();
           // sourceLen was read first because the length int leads both the error text and the
           // file bytes.
           String result = responseSvgViewer.getResult ();
           String fileName = responseSvgViewer.getExportFileName ();
           if (!result.equalsIgnoreCase ("true"))
           {
              // On failure sourceLen bytes of UTF-8 error text are read in full and logged before
              // the 404.
              byte[] byteA = new byte[sourceLen];
              inputStream.readFully (byteA);
              cat.error ("getSchedulerReflect Error :" + new String (byteA, "UTF-8"));
              response.sendError (404);
           }
           else
           {
              cat.debug ("fileName =" + fileName);
              String userAgent = request.getHeader ("user-agent");
              // Content-Disposition 유형 (기본값 inline)
              String contentDisposition = request.getParameter ("OZ-Content-Disposition-Type");
              // Disposition defaults to inline unless OZ-Content-Disposition-Type gives another
              // value.
              if (StringUtil.isEmpty (contentDisposition)) contentDisposition = "inline";
              String contentType = "";
              String fileNameExtention = fileName.substring (fileName.lastIndexOf (".") + 1);
              fileName = fileName.substring (0, fileName.lastIndexOf (".") + 1 - 1) + "." + fileNameExtention.toLowerCase ();
              fileNameExtention = fileNameExtention.toLowerCase ();
              // The content type is fixed to application/pdf.
              contentType = "application/pdf";
              String browser = browserType (userAgent);

              // Content형식을 설정한다
              response.setContentType (contentType);
              fileName = FileNameEncoder.encode (fileName, charset).replaceAll ("\\+", "%20");

              // The MSIE and default branches write the same header; only IE 5.5 drops the
              // disposition type.
              if (browser.indexOf ("MSIE 5.5") > -1)
              {
                 response.setHeader ("Content-Disposition", "filename=" + fileName + ";");
              }
              else if (browser.indexOf ("MSIE") > -1)
              {
                 response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
              }
              else
              {
                 response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
              }
              setNoCacheHeaders (response);
              // The declared length is sourceLen, set before the copy.
              response.setContentLength (sourceLen);
              OutputStream runOutput = response.getOutputStream ();

              // content 내용본문을 stream을 통해 전송함.
              int size = StreamUtils.copyStream (inputStream, runOutput);
              cat.debug ("write Item size = " + size + ", source size = " + sourceLen);
              runOutput.close ();
           }
        }
        finally
        {
           // OZInputStream을 모두 종료해 준다
           if (inputStream != null)
           {
              try
              {
                 inputStream.close ();
                 cat.debug ("Closed a input-stream.");
                 channel.release ();
              }
              catch (IOException e)
              {
                 cat.warn ("Fail to close a inpu-stream.", e);
              }
           }
        }
      }
      catch (Exception e)
      {
         // Any exception is logged and answered with HTTP 404.
         cat.error ("getSchedulerReflect Error :" + e.getMessage ());
         try
         {
            //오류가 생겼으니 Header에 404를 던져줌.
            response.sendError (404);
         }
         catch (IOException e1)
         {
         }
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleRequestSchedulerFormExport (OZHttpServletRequest request, OZHttpServletResponse response)
   {

      // requestSchedulerFormExport: starts a form export from a single param request parameter,
      // picking a scheduler round robin with the same failover as the other request handlers.
      cat.debug (logPrefix (processorID) + "Function Type [requestSchedulerFormExport]");
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();

      try
      {
         // 캐릭터셋 지정
         if (!setCharEncodingResolved && setCharEncodingMethod == null)
         {
        	 // The flag is set before the lookup, so a failed lookup is not retried by this or any
        	 // other handler.
        	 setCharEncodingResolved = true;
        	 setCharEncodingMethod = request.getClass ().getDeclaredMethod ("setCharacterEncoding", String.class);
         }
         if (setCharEncodingMethod != null) setCharEncodingMethod.invoke (request, charset);
      }
      catch (Exception e)
      {
    	  cat.warn (e.getMessage (), e);
      }

      StringBuilder strJsonData = new StringBuilder ();
      String resultValue = "";
      try
      {
    	  // The single param value is wrapped in a one-element array because setParams takes an
    	  // array; no doc.cnt or ozd names are read or sent.
    	  String[] call_parmas = new String[1];
    	  call_parmas[0] = request.getParameter ("param");
    	  if (StringUtil.isEmpty (call_parmas[0]))	throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "Document parameters not found.");

    	  // The session check runs after the parameter check and before any scheduler contact.
    	  checkSession (request);
    	  int hashCode = 0;
    	  
    	  if (ResourceManager.getInstance ().getSecurityPolicyManagerEx ().isSessionHashEnabled ())
    	  {
    		  OZHttpSession httpSession = request.getSession (false);
    		  if (httpSession != null) hashCode = httpSession.getId ().hashCode ();
    	  }

    	  // The round robin's next entry is tried first; failover runs only with the checker
    	  // active.
    	  SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo ();
    	  SCHDTCPChannel channel = createChannel (schedulerInfo);
    	  if (resourceManager.getSVGViewerManager ().getCheckerActive ())
    	  {
    		  SchedulerInfo firstSchedulerInfo = schedulerInfo;
    		  while (true)
    		  {
    			  try
    			  {
    				  channel.connect ();
    				  break;
    			  }
    			  catch (SchedulerException se)
    			  {
    				  schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo ();
    				  if (schedulerInfo == firstSchedulerInfo) throw se; // 더이상 반복하지 않음.
                      channel = createChannel (schedulerInfo);
    			  }
    		  }
    	  }
    	  else channel.connect ();

    	  OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
    	  // Type 145, with alias, alternate server, hash code and origin URL as for scheduler
    	  // printing.
    	  requestSvgViewer.setType (145);
    	  requestSvgViewer.setAlias (schedulerInfo.getAlias ());
    	  requestSvgViewer.setAlternateServer (schedulerInfo.getServerUrl ());
    	  requestSvgViewer.setParams (call_parmas);
    	  requestSvgViewer.setHashCode (hashCode);
    	  requestSvgViewer.setProcessorID (processorID);
    	  requestSvgViewer.setPriority (priority);
    	  requestSvgViewer.setGlobalAccessID (globalAccessID);
    	  requestSvgViewer.setOriginServerURL (getRequestBaseUrl (request));
    	
    	  if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
    	  channel.sendMessage (requestSvgViewer);

    	  // 스케줄러에서 확인된 정보를 받습니다.
    	  OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
    	  // JSON Data를 String 에 담아 둡니다.
    	  strJsonData.append (responseSvgViewer.getJsonString ());
    	
    	  resultValue = strJsonData.toString ();
    	  // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
    	  if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
    	  {
    		  try
    		  {
    			  JSONObject j_body = new JSONObject (resultValue);
    			  String errmsg = j_body.getString ("errmsg");
    			  JSONObject j_errmsg = new JSONObject (errmsg);
    			  j_errmsg.put ("message", "");
    			  j_errmsg.put ("detailmessage", "");
    			  j_body.put ("errmsg", j_errmsg.toString ());
    			  resultValue = j_body.toString ();
    		  }
    		  catch (JSONException je)
    		  {
    			  throw new SVGViewerException (je.getMessage ());
    		  }
    	  }
    	  byte[] responseBytes = getResponseBytes (request, response, resultValue);
    	  setNoCacheHeaders (response); // HTTP 1.1
    	  response.setContentType (jsonContentType);
    	  response.setContentLength (responseBytes.length);
    	  OutputStream runOutput = response.getOutputStream ();
    	  runOutput.write (responseBytes, 0, responseBytes.length);
    	  runOutput.close ();
     }
      catch (IOException ie)
      {
         // Errors use the newFrame form with an empty token and a null info field.
         resultValue = this.tokenErrorPrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + infoSuffix;
         writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
         resultValue = this.tokenErrorPrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + infoSuffix;
         writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
         resultValue = this.tokenErrorPrefix + se.getCode () + errMsgSeparator + se.toString () + infoSuffix;
         writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("requestSchedulerFormExport return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleCheckSchedulerFormExport (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
		cat.debug (logPrefix (processorID) + "Function Type [checkSchedulerFormExport]");

		// checkSchedulerFormExport: polls a form export job with the token parameter;
		// connect(5000) and type 146, answered with JSON.
		SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
		StringBuilder strJsonData = new StringBuilder ();
		String resultValue = "";

      try
      {
    	  String tokenValue = request.getParameter (tokenParam);
    	  cat.debug ("token:" + tokenValue);

    	  // Request Parameter가 없을 때
    	  if (StringUtil.isEmpty (tokenValue)) throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
          checkSession (request);
          // The parameter value is transformed into a local variable; the token field is not
          // touched.
          tokenValue = decryptToken (request, tokenValue);

    	  // token 값을 tokenValue, uri_no 값으로 분리
    	  String[] values = StringSplitter.split (tokenSeparator, tokenValue);
    	  SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);
    	  SCHDTCPChannel channel = createChannel (schedulerInfo);
    	  channel.connect (5000);
    	  OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();

    	  // Type 146 carries only the token part and the logging IDs.
    	  requestSvgViewer.setType (146);
    	  requestSvgViewer.setToken (values[0]);
    	  requestSvgViewer.setProcessorID (processorID);
    	  requestSvgViewer.setPriority (priority);
    	  requestSvgViewer.setGlobalAccessID (this.globalAccessID);

    	  if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
    	  channel.sendMessage (requestSvgViewer);

    	  // 스케줄러에서 확인된 정보를 받습니다.
    	  OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessage ();
    	  // JSON Data를 StringBuilder에 담아 둡니다.
    	  strJsonData.append (responseSvgViewer.getJsonString ());
    	  resultValue = strJsonData.toString ();
    	  // 메시지만 보여주는 모드에서는 에러 상세 메시지를 비운다
    	  if ((ExceptionFactory.modePlain == 3) && !resultValue.startsWith (successPrefix))
    	  {
    		  try
    		  {
    			  JSONObject j_body = new JSONObject (resultValue);
    			  String errmsg = j_body.getString ("errmsg");
    			  JSONObject j_errmsg = new JSONObject (errmsg);
    			  j_errmsg.put ("message", "");
    			  j_errmsg.put ("detailmessage", "");
    			  j_body.put ("errmsg", j_errmsg.toString ());
    			  resultValue = j_body.toString ();
    		  }
    		  catch (JSONException je)
    		  {
    			  throw new SVGViewerException (je.getMessage ());
    		  }
    	  }

    	  byte[] responseBytes = getResponseBytes (request, response, resultValue);
    	  setNoCacheHeaders (response); // HTTP 1.1
    	  response.setContentType (jsonContentType);
    	  response.setContentLength (responseBytes.length);
    	  OutputStream runOutput = response.getOutputStream ();
    	  runOutput.write (responseBytes, 0, responseBytes.length);
    	  runOutput.close ();
      }
      catch (IOException ie)
      {
    	  // Errors carry "complete":false after errmsg.
    	  resultValue = this.errorCodePrefix + 27000005 + errMsgSeparator + ExceptionFactory.maskMessage (ie.getMessage ()) + "\",\"complete\":false}";
    	  writeString (response, resultValue);
      }
      catch (SchedulerException e)
      {
    	  resultValue = this.errorCodePrefix + 27000004 + errMsgSeparator + ExceptionFactory.maskMessage (e.getMessage ()) + "\",\"complete\":false}";
    	  writeString (response, resultValue);
      }
      catch (SVGViewerException se)
      {
    	  resultValue = this.errorCodePrefix + se.getCode () + errMsgSeparator + se.toString () + "\",\"complete\":false}";
    	  writeString (response, resultValue);
      }
      finally
      {
          cat.debug ("checkSchedulerFormExport return value=" + resultValue);
      }
   }

   /** 수행메서드 - 서블릿에서 불리운다 */
   private void handleGetSchedulerFormExport (OZHttpServletRequest request, OZHttpServletResponse response)
   {
      // 함수 이름
      cat.debug (logPrefix (processorID) + "Function Type [getSchedulerFormExport]");

      // getSchedulerFormExport: downloads a form export result following getSchedulerExport's flow
      // with type 147: zip.encoding as charset, content type from the extension, inline by
      // default, filename* for Firefox and Safari, and HTTP 404 for any failure.
      SVGViewerManager svgviewerManager = resourceManager.getSVGViewerManager ();
      try
      {
    	  String tokenValue = request.getParameter (tokenParam);
    	  // Optional; sent as "" when missing.
    	  String zipEncodingValue = request.getParameter (zipEncodingParam);
    	  if (StringUtil.isEmpty (zipEncodingValue)) zipEncodingValue = "";
    	  cat.debug ("token:" + tokenValue);

    	  // Request Parameter가 없을 때
    	  if (StringUtil.isEmpty (tokenValue))
    	  {
    		  throw new SVGViewerException (OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
    	  }
    	  checkSession (request);
    	  tokenValue = decryptToken (request, tokenValue);

    	  // token 값을 tokenValue, uri_no 값으로 분리
    	  String[] values = StringSplitter.split (tokenSeparator, tokenValue);
    	  SchedulerInfo schedulerInfo = svgviewerManager.getSchedulerRoundRobin ().getSchedulerInfo (values[1]);
    	  SCHDTCPChannel channel = createChannel (schedulerInfo);
    	  channel.connect ();
    	  OZSCHDRequestSVGViewer requestSvgViewer = new OZSCHDRequestSVGViewer ();
    	  // Type 147 marks a form export download.
    	  requestSvgViewer.setType (147);
    	  requestSvgViewer.setToken (values[0]);
    	  requestSvgViewer.setCharSet (zipEncodingValue);
    	  requestSvgViewer.setProcessorID (processorID);
    	  requestSvgViewer.setPriority (priority);
    	  requestSvgViewer.setGlobalAccessID (this.globalAccessID);

    	  if (schedulerInfo.isAccessIdEnabled ()) channel.setAccessID (accessID == null ? "" : accessID);
    	  channel.sendMessage (requestSvgViewer);

    	  // 스케줄러에서 확인된 정보를 받습니다.
    	  OZSCHDResponseSVGViewer responseSvgViewer = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose ();
    	  // Stream을 선언과 동시에 설정한다
    	  OZDataInputStream inputStream = responseSvgViewer.getInputStream ();
    	  try // inner
    	  {
    	  // 만료된 토큰인지 확인한다
    	  if (requestSvgViewer.getVersion () >= 6555 && !StringUtil.isEmpty (responseSvgViewer.getTokenID ()))
    	  {
    		  // The token ID must equal the token part alone.
    		  if (!values[0].equals (responseSvgViewer.getTokenID ()))
    		  {
    			  cat.error ("getSchedulerFormExport Error :Invalid or expired token.");
    			  throw new SVGViewerException (404, "Invalid or expired token.");
    		  }
    	  }
    	  // 결과값을 받는다.
    		  int sourceLen = inputStream.readInt ();
    		  String result = responseSvgViewer.getResult ();
    		  String fileName = responseSvgViewer.getExportFileName ();
    		  if (!result.equalsIgnoreCase ("true"))
    		  {
    			  // On failure sourceLen bytes of UTF-8 error text are read in full and logged
    			  // before the 404.
    			  byte[] byteA = new byte[sourceLen];
    			  inputStream.readFully (byteA);
    			  cat.error ("getSchedulerFormExport Error :" + new String (byteA, "UTF-8"));
    			  response.sendError (404);
    		  }
    		  else
    		  {
    			  cat.debug ("fileName =" + fileName);
    			  String userAgent = request.getHeader ("user-agent");
    			  // Content-Disposition 유형 (기본값 inline)
    			  String contentDisposition = request.getParameter ("OZ-Content-Disposition-Type");
    			  if (StringUtil.isEmpty (contentDisposition)) contentDisposition = "inline";
    			  String contentType = "";
    			  String fileNameExtention = fileName.substring (fileName.lastIndexOf (".") + 1);
    			  fileName = fileName.substring (0, fileName.lastIndexOf (".") + 1 - 1) + "." + fileNameExtention.toLowerCase ();
    			  fileNameExtention = fileNameExtention.toLowerCase ();
    			  // The content type follows the lower-cased extension; an unlisted one leaves it
    			  // empty.
    			  contentType = mimeTypeOf (fileNameExtention);
    			  String browser = browserType (userAgent);
    			  // Content형식을 설정한다
    			  String userAgent1 = request.getHeader ("user-agent");
    			  response.setContentType (contentType);

    			  // The "+" to %20 replacement applies to every branch.
    			  fileName = FileNameEncoder.encode (fileName, charset).replaceAll ("\\+", "%20");
    			  if (browser.indexOf ("MSIE 5.5") > -1)
    			  {
    				  response.setHeader ("Content-Disposition", "filename=" + fileName + ";");
    			  }
    			  else if (browser.indexOf ("MSIE") > -1)
    			  {
    				  response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
    			  }
    			  else if (userAgent1.indexOf ("Firefox/") > -1)
    			  {
    				  // Firefox and Safari agents get filename* with UTF-8.
    				  response.setHeader ("Content-Disposition", contentDisposition + "; filename*=UTF-8''" + fileName);
    			  }
    			  else if (userAgent1.indexOf ("Safari/") > -1)
    			  {
                    response.setHeader ("Content-Disposition", contentDisposition + "; filename*=UTF-8''" + fileName);
                  }                              
    			  else
    			  {
    				  response.setHeader ("Content-Disposition", contentDisposition + "; filename=" + fileName + ";");
    			  }
    			  // Cache headers and the sourceLen length go out before the body is copied.
    			  setNoCacheHeaders (response);
    			  response.setContentLength (sourceLen);
    			  OutputStream runOutput = response.getOutputStream ();

    			  // content 내용본문을 stream을 통해 전송함.
    			  int size = StreamUtils.copyStream (inputStream, runOutput);
    			  cat.debug ("write Item size = " + size + ", source size = " + sourceLen);
    			  runOutput.close ();
    		  }
    	  }
    	  finally
    	  {
    		  // OZInputStream을 모두 종료해 준다
    		  if (inputStream != null)
    		  {
    			  try
    			  {
    				  inputStream.close ();
    				  cat.debug ("Closed a input-stream.");
    				  channel.release ();
    			  }
    			  catch (IOException e)
    			  {
    				  cat.warn ("Fail to close a inpu-stream.", e);
    			  }
    		  }
    	  }
      }
      catch (Exception e)
      {
		// Any exception is logged and answered with HTTP 404.
		cat.error ("getSchedulerFormExport Error :" + e.getMessage ());
		try
		{
			//오류가 생겼으니 Header에 404를 던져줌.
			response.sendError (404);
		}
		catch (IOException e1)
		{
		}
      }
   }

   /** 함수 이름에 대응하는 서비스 코드를 돌려준다 */
   public int codeOfFunction (String funcName)
   {
	   // Returns -1 for null or empty names and for names not listed below, such as the three
	   // FormExport names.
	   if (funcName == null || "".equals (funcName)) return -1;
	   
	   // Matching is by prefix in this order, so "getPageX" still maps to 1903; no listed name is
	   // a prefix of another listed name, so for the exact names the order changes no result.
	   if (funcName.startsWith ("newFrame")) return 1901;
	   else if (funcName.startsWith ("checkStatus")) return 1902;
	   else if (funcName.startsWith ("getPage")) return 1903;
	   else if (funcName.startsWith ("requestExport")) return 1904;
	   else if (funcName.startsWith ("checkExport")) return 1905;
	   else if (funcName.startsWith ("getExport")) return 1906;
	   else if (funcName.startsWith ("requestPrint")) return 1907;
	   else if (funcName.startsWith ("checkPrint")) return 1908;
	   else if (funcName.startsWith ("getPrint")) return 1909;
	   else if (funcName.startsWith ("requestSchedulerPrint")) return 1914;
	   else if (funcName.startsWith ("checkSchedulerPrint")) return 1915;
	   else if (funcName.startsWith ("getSchedulerPrint")) return 1916;
	   else if (funcName.startsWith ("requestSchedulerExport")) return 1918;
	   else if (funcName.startsWith ("checkSchedulerExport")) return 1919;
	   else if (funcName.startsWith ("getSchedulerExport")) return 1920;
	   else if (funcName.startsWith ("getMHTPage")) return 1922;
	   else if (funcName.startsWith ("getIMAGE")) return 1922;
	   else if (funcName.startsWith ("getPDFPage")) return 1924;
	   else if (funcName.startsWith ("requestSchedulerReflect")) return 1925;
	   else if (funcName.startsWith ("checkSchedulerReflect")) return 1926;
	   else if (funcName.startsWith ("getSchedulerReflect")) return 1927;	   
	   else return -1;
   }

   /** 현재 동작중인 서버의 정보를 돌려준다 */
   private String getRequestBaseUrl (OZHttpServletRequest populatedRequest)
   {
      String schem = populatedRequest.getScheme () + "://" + populatedRequest.getServerName ();
      int port = populatedRequest.getServerPort ();
      if (port != 80 && port != 443) schem += ":" + port;
      // getRequestURI adds the path without the query string.
      schem += populatedRequest.getRequestURI ();
      return schem;
   }

   /** HTTP 1.1 - IE 캐쉬 회피 */
   private void setNoCacheHeaders (OZHttpServletResponse res)
   {
      // setHeader replaces any earlier Cache-Control, then addHeader appends a second value, so
      // the response carries both "no-cache, no-store, must-revalidate" and "post-check=0,
      // pre-check=0".
      res.setHeader ("Cache-Control", "no-cache, no-store, must-revalidate"); // HTTP 1.1
      res.addHeader ("Cache-Control", "post-check=0, pre-check=0");
      res.setHeader ("Pragma", "no-cache"); // HTTP 1.0
      // Expires 0 is the epoch, a date already past, so caches treat the reply as expired.
      res.setDateHeader ("Expires", 0);
   }

   /**
    * 세션 해시 사용 시, 토큰을 세션 ID 해시로 변환해서 돌려준다.
    */
   private String decryptToken (OZHttpServletRequest xrequest, String token)
   {
      // The token is passed through ParamCipher.encryptParamWithKeyIndex keyed by the session ID's
      // hashCode; with hashing off or no session it comes back unchanged. Callers split the
      // returned value on "@SEP@".
      if (ResourceManager.getInstance ().getSecurityPolicyManagerEx ().isSessionHashEnabled ())
      {
         OZHttpSession session = xrequest.getSession (false);
         if (session != null) token = ParamCipher.encryptParamWithKeyIndex (token, session.getId ().hashCode ());
      }
      return token;
   }

   private void setNoStoreHeaders (OZHttpServletResponse res)
   {
      res.setHeader ("Cache-Control", "no-store, no-cache, must-revalidate"); // HTTP 1.1
      res.addHeader ("Cache-Control", "post-check=0, pre-check=0");
      res.setHeader ("Pragma", ""); // HTTP 1.0
      res.setDateHeader ("Expires", 0);
   }
   
   /** 각 항목을 appendString 의 "pattern" 자리에 넣어 이어 붙인다 */
   public static String joinPatterns (String[] items, String appendString)
   {
      // Each non-empty item replaces every "pattern" in appendString and the results are
      // concatenated: items {"a","b",""} with "^(.)*pattern(.)*|" give "^(.)*a(.)*|^(.)*b(.)*|".
      // Null and empty items are skipped.
      StringBuilder sb = new StringBuilder ();
      for (String item : items)
      {
         // The item is used as replaceAll replacement text, where "$" and "\" have special
         // meaning; the function names passed in contain neither.
         if (!StringUtil.isEmpty (item)) sb.append (appendString.replaceAll ("pattern", item));
      }
      return sb.toString ();
   }

   ////////////////////////////////////////////////////////
   // getter, setter //
   ////////////////////////////////////////////////////////
   public HttpServletRequest getHttpRequest ()
   {
      // Any exception, such as an unset httpServletRequest or a failed cast, yields null instead
      // of propagating.
      try
      {
         return (HttpServletRequest) this.httpServletRequest.getHttpServletRequest ();
      }
      catch (Exception e)
      {
         return null;
      }
   }

   public HttpServlet getHttpServlet ()
   {
      // Returns null on any failure, including an unset httpServer or a failed cast.
      try
      {
         return (HttpServlet) this.httpServer.getHttpServlet ();
      }
      catch (Exception e)
      {
         return null;
      }
   }

   public void setHttpServer (OZHttpServer httpServer)
   {
      this.httpServer = httpServer;
   }

   public OZHttpServer getHttpServer ()
   {
      return this.httpServer;
   }

   public void setHttpServletRequest (OZHttpServletRequest req)
   {
      this.httpServletRequest = req;
   }

   public OZHttpServletRequest getHttpServletRequest ()
   {
      return this.httpServletRequest;
   }

   /**
    * Read by handleRequest to choose the logger, so it must be set before handleRequest; it is
    * also sent to the scheduler with every request.
    */
   public void setPriority (String priority)
   {
      this.priority = priority;
   }

   /**
    * Used as the log prefix through logPrefix and sent to the scheduler with every request.
    */
   public void setProcessorID (String processorID)
   {
      this.processorID = processorID;
   }

   /**
    * Sent on the channel only when the chosen scheduler entry enables access IDs; null goes out as
    * "".
    */
   public void setAccessID (String accessID)
   {
      this.accessID = accessID;
   }

   /**
    * Sent to the scheduler with every request; starts as "" rather than null.
    */
   public void setGlobalAccessID (String globalAccessID)
   {
      this.globalAccessID = globalAccessID;
   }

   /**
    * JSON source for newFrame, checkStatus, getPage, requestExport, checkExport, requestPrint,
    * checkPrint and getPDFPage; getMHTPage reads its own body instead.
    */
   public void setJsonString (String jsonString)
   {
      this.jsonString = jsonString;
   }

   /**
    * Token for the handlers that read this field; each of them overwrites it with the transformed
    * form, so after dispatch it no longer holds the client's value.
    */
   public void setToken (String token)
   {
      this.token = token;
   }

   ////////////////////////////////////////////////////////
   // Logging 부분 //
   ////////////////////////////////////////////////////////
   public String getUser ()
   {
      // This service reports no user.
      return "";
   }

   public void setStartTime (long sTime)
   {
      this.startTime = sTime;
   }

   public long getStartTime ()
   {
      return this.startTime;
   }

   public void setClientIP (String IP)
   {
      this.clientIP = IP;
   }

   public String getClientIP ()
   {
      return this.clientIP;
   }

   public int getServiceCode ()
   {
      // The code comes from serviceName, not from the function dispatched, so it is fixed when the
      // object is constructed.
      return codeOfFunction (this.serviceName);
   }

   public void setServiceParameterString (String paramString)
   {
      // readRequestParam stores the request body or q value here.
      this.serviceParameterString = paramString;
   }

   public String getServiceParameterString ()
   {
      return this.serviceParameterString;
   }

   public int getServiceStatus ()
   {
      // Stays 0, since nothing in this class assigns it.
      return this.serviceStatus;
   }

   public String getDBSessionIDList ()
   {
      return "";
   }

   public void setRecentLogData (RecentLogData logData)
   {
      recentLogData = logData;
   }

   public RecentLogData getRecentLogData ()
   {
      return recentLogData;
   }

   public String getErrorMsg ()
   {
      return errorMsg;
   }

   public int getErrorCode ()
   {
      return errorCode;
   }

   public String getErrorStackTrace ()
   {
      return errorStackTrace;
   }

   public String getThreadName ()
   {
      // The name of the thread calling this getter, which is the request thread only when called
      // during handling.
      return Thread.currentThread ().getName ();
   }

   public String getDBConns ()
   {
      return "";
   }

   public Object getHttpRequest_Servlet5 ()
   {
      // Returns the OZHttpServletRequest wrapper as an Object rather than casting it to a servlet
      // type.
      return getHttpServletRequest ();
   }

   public Object getHttpServlet_Servlet5 ()
   {
      // Returns the OZHttpServer object itself, untyped, as set through setHttpServer.
      return getHttpServer ();
   }
}
