/*
 * Base class for REST handlers of a web console: each subclass implements call, and the shared
 * helpers read the request body or parameters, check that required keys are present, open
 * scheduler TCP channels, and write JSON or CSV responses. Every writer sets the CORS headers when
 * CorsSettings.enabled is on, then the content type, then prints the body and closes the output,
 * so each helper finishes a response. The instance fields context and sID are filled through their
 * setters for subclasses to read. Failures are carried as WebConsoleException codes, and
 * getErrorCode turns any exception into such a code.
 */
package oz.webconsole;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import oz.framework.log.OZLogManager;
import oz.framework.svgviewer.SchedulerInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZServletContext;
import oz.util.OZAttributeList;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.oauth.common.model.ApiResult;
import oz.webconsole.util.StreamCloser;
import oz.webconsole.util.StringUtil;

public abstract class BaseRestfulService {
    /**
     * The logger name is built from the framework log version plus a fixed suffix, so every
     * subclass logs under one shared category.
     */
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRestfulService");
    public static String CONTENTTYPE_JSON = "application/json; charset=utf-8";
    public static String CONTENTTYPE_CSV = "text/csv; charset=utf-8";
    protected static String APPLICATION_OCTETSTREAM = "application/octet-stream";
    public static String UTF8 = "UTF-8";
    protected static String fileDownType = "attachment";

    public static String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
    public static String ACCESS_CONTROL_ALLOW_METHODS = "Access-Control-Allow-Methods";
    public static String ACCESS_CONTROL_ALLOW_HEADERS = "Access-Control-Allow-Headers";
    /**
     * Used as the value of all three CORS headers, which allows any origin, method and header.
     */
    public static String asterisksymbol = "*";

    /**
     * Starts as an empty string, not null, so code that reads it before setSID gets "".
     */
    protected String sID = "";
    protected boolean isValid = false;

    protected static final String EMPTY_ERROR_MSG = "empty value not allowed as an variable: ";

    protected static final int VIEWER_TYPE_ETC	= 65280;

    public abstract void call(OZHttpServletRequest req, OZHttpServletResponse res);

    /**
     * Writes a string as the JSON body through the response writer; an IOException is only
     * printed, and the writer is closed in every case, so nothing more can be written through it
     * after this call.
     */
    public void sendAsJson(OZHttpServletResponse res, String Contents) {
        // Headers go out before the writer is obtained and printed, because once the body is
        // flushed the response is committed and later headers would be ignored.
        if (CorsSettings.enabled) {
            res.setHeader(ACCESS_CONTROL_ALLOW_ORIGIN, asterisksymbol);
            res.setHeader(ACCESS_CONTROL_ALLOW_METHODS, asterisksymbol);
            res.setHeader(ACCESS_CONTROL_ALLOW_HEADERS, asterisksymbol);
        }
        res.setContentType(CONTENTTYPE_JSON);

        PrintWriter ps = null;
        try {
            ps = res.getWriter();
            ps.print(Contents);
            ps.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamCloser.close(ps);
        }
    }

    /**
     * Same as the writer-based variant, but encodes the text as UTF-8 bytes onto a stream the
     * caller supplies and closes that stream afterwards; Contents must not be null.
     */
    public void sendAsJson(OZHttpServletResponse res, OutputStream os, String Contents) {
        if (CorsSettings.enabled) {
            res.setHeader(ACCESS_CONTROL_ALLOW_ORIGIN, asterisksymbol);
            res.setHeader(ACCESS_CONTROL_ALLOW_METHODS, asterisksymbol);
            res.setHeader(ACCESS_CONTROL_ALLOW_HEADERS, asterisksymbol);
        }
        res.setContentType(CONTENTTYPE_JSON);
        try {
            os.write(Contents.getBytes(UTF8));
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamCloser.close(os);
        }
    }

    protected OZServletContext context = null;

    public void setContext(OZServletContext context) {
        this.context = context;
    }

    /**
     * The signed-in user (the user id of the request's access token) the services act for.
     */
    public void setSID(String sID) {
        this.sID = sID;
    }

    /**
     * Sends text as a CSV download: the file name is placed after "attachment; filename=" as
     * given, with no quoting or escaping.
     */
    public void sendAsCsv(OZHttpServletResponse res, String Contents, String fileName) {
        if (CorsSettings.enabled) {
            res.setHeader(ACCESS_CONTROL_ALLOW_ORIGIN, asterisksymbol);
            res.setHeader(ACCESS_CONTROL_ALLOW_METHODS, asterisksymbol);
            res.setHeader(ACCESS_CONTROL_ALLOW_HEADERS, asterisksymbol);
        }
        res.setContentType(CONTENTTYPE_CSV);
        res.setHeader("Content-Disposition", "attachment; filename=" + fileName);

        PrintWriter ps = null;
        try {
            ps = res.getWriter();
            ps.print(Contents);
            ps.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamCloser.close(ps);
        }
    }

    /**
     * Unlike the other JSON writers this one also sets the HTTP status from the ApiResult before
     * writing its content.
     */
    public void sendAsJson(OZHttpServletResponse res, ApiResult apiResult) {
        if (CorsSettings.enabled) {
            res.setHeader(ACCESS_CONTROL_ALLOW_ORIGIN, asterisksymbol);
            res.setHeader(ACCESS_CONTROL_ALLOW_METHODS, asterisksymbol);
            res.setHeader(ACCESS_CONTROL_ALLOW_HEADERS, asterisksymbol);
        }
        res.setContentType(CONTENTTYPE_JSON);
        res.setStatus(apiResult.getStatusCode());

        PrintWriter ps = null;
        try {
            ps = res.getWriter();
            ps.print(apiResult.getContent());
            ps.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamCloser.close(ps);
        }
    }

    protected static final String POST_COLON = " post : ";
    protected static final String GET_COLON = " get : ";
    protected static final String Q = "q";
    protected static final String BLANK = "";
    /**
     * Matches strings of digits only; because of the star the empty string also matches.
     */
    protected static final String regExp = "^[0-9]*$";

    protected static final String KEY_TRUE = "true";
    protected static final String KEY_FALSE = "false";
    protected static final String get = "get";
    protected static final String SET = "set";
    protected static final String MESSAGE = "message";
    protected static final String STATUS = "status";
    protected static final String RESULT = "result";
    protected static final String ERRORCODE = "errorCode";

    protected static final String POST = "POST";
    protected static final String GET = "GET";
    protected static final String PUT = "PUT";
    protected static final String DELETE = "DELETE";
    protected static final String OPTIONS = "OPTIONS";
    protected static final String PATCH = "PATCH";

    protected static final String DOT = ".";
    /**
     * Character class used by validParameterEx: digits, Latin letters, Hangul jamo and syllable
     * ranges, hyphen and underscore; the star lets an empty string match too.
     */
    protected static final String pattern =  "[0-9|a-z|A-Z|\u3131-\u314e|\u314f-\u3163|\uac00-\ud79d|\\-_]*";

    /**
     * URL-decodes as UTF-8; if the charset were rejected the input is returned unchanged. A null
     * value is not guarded here, so callers pass non-empty text.
     */
    public String decode(String value) {
        String result = value;
        try {
            result = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * Reads the whole request body as UTF-8 in 128-character chunks; an IOException is logged and
     * whatever was read so far is kept.
     */
    public String getBody(OZHttpServletRequest req) {
        String requestFrom = null;

        StringBuffer buffer = new StringBuffer();
        InputStream is = null;
        BufferedReader reader = null;

        try {
            is = req.getInputStream();
            if (is != null) {
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                char[] charBuffer = new char[128];
                int bytesRead = -1;
                while ((bytesRead = reader.read(charBuffer)) > 0) {
                    buffer.append(charBuffer, 0, bytesRead);
                }
            }
        } catch (IOException ex) {
            logger.warn(ex.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    logger.warn(ex.getMessage());
                }
            }
        }

        requestFrom = buffer.toString();

        // Escaping every percent sign and plus before decode makes the decode step give the body
        // back as sent: "a+b%20" becomes "a%2Bb%2520" and decodes back to "a+b%20", so a plus is
        // not turned into a space.
        if(requestFrom.indexOf("%") > -1){
            requestFrom = requestFrom.replaceAll("%", "%25");
        }

        if(requestFrom.indexOf("+") > -1){
            requestFrom = requestFrom.replaceAll("[+]", "%2B");
        }

        if(!StringUtil.isEmpty(requestFrom)){
            requestFrom = decode(requestFrom);
        }

        logger.debug(POST_COLON + requestFrom);
        // With an empty body the value falls back to the query parameter q, and to an empty string
        // when that is absent too, so the result is never null.
        if (StringUtil.isEmpty(requestFrom)) {
            if (req.getParameter(Q) != null) {
                requestFrom = req.getParameter(Q);
            } else {
                requestFrom = BLANK;
            }

            logger.debug(GET_COLON + requestFrom);
        }

        return requestFrom;
    }

    /**
     * Checks only that each name is present as a key in the request parameters, not that its value
     * is non-empty; all missing names are gathered before one throw, e.g. names {"id","name"} with
     * only id sent gives "Missing parameters: name ". This overload throws without a numeric code,
     * unlike the JSON ones, which use 2010001.
     */
    public static void validParameter(OZHttpServletRequest req, String[] parameterNames) throws Exception {
        StringBuffer msg = new StringBuffer("Missing parameters: ");
        boolean bLossParameter = false;

        for (String name : parameterNames) {
            if (!req.getParameterMap().containsKey(name)) {
                msg.append(name).append(" ");
                bLossParameter = true;
            }
        }

        if (bLossParameter) {
            throw new WebConsoleException(msg.toString());
        }
    }


    public static void validParameter(JSONObject obj, String[] parameterNames) throws Exception {
        StringBuffer msg = new StringBuffer("Missing parameters: ");
        boolean bLossParameter = false;

        for (String name : parameterNames) {
            if (!obj.has(name)) {
                msg.append(name).append(" ");
                bLossParameter = true;
            }
        }

        if (bLossParameter) {
            throw new WebConsoleException(2010001, msg.toString());
        }
    }

    /**
     * The special-character checks run before the presence check, so a bad alias fails with
     * 1010103 even when required keys are also missing. Each checked alias is trimmed and written
     * back into obj, so the caller sees the trimmed value afterwards.
     */
    public static void validParameterEx(JSONObject obj, String[] parameterNames) throws Exception {
        StringBuffer msg = new StringBuffer("Missing parameters: ");
        boolean bLossParameter = false;

        // 특수문자체크
        if(obj.has("aliasName")){
            String aliasName =  obj.get("aliasName").toString().trim();
            if(!aliasName.matches(pattern)){
                throw new WebConsoleException(1010103, "Special characters cannot be used");
            }
            obj.put("aliasName", aliasName);
        }

        if(obj.has("modifyAliasName")){
            String modifyAliasName =  obj.get("modifyAliasName").toString().trim();
            if(!modifyAliasName.matches(pattern)){
                throw new WebConsoleException(1010103, "Special characters cannot be used");
            }
            obj.put("modifyAliasName", modifyAliasName);
        }

        for (String name : parameterNames) {
            if (!obj.has(name)) {
                msg.append(name).append(" ");
                bLossParameter = true;
            }
        }

        if (bLossParameter) {
            throw new WebConsoleException(2010001, msg.toString());
        }
    }

    /**
     * Every element of the array must be a JSON object; a missing name is appended once per
     * element lacking it, so two elements both lacking "id" give "Missing parameters: id id ".
     */
    public static void validParameter(JSONArray objArray, String[] parameterNames) throws Exception {
        StringBuffer msg = new StringBuffer("Missing parameters: ");
        boolean bLossParameter = false;

        for(int i=0; i<objArray.length(); i++){
            JSONObject obj = objArray.getJSONObject(i);
            for (String name : parameterNames) {
                if (!obj.has(name)) {
                    msg.append(name).append(" ");
                    bLossParameter = true;
                }
            }
        }

        if (bLossParameter) {
            throw new WebConsoleException(2010001, msg.toString());
        }
    }

    public String getParameter(OZHttpServletRequest req, String name) {

        // Turns a missing parameter into an empty string so callers can test with isEmpty instead
        // of null checks.
        return req.getParameter(name) == null ? BLANK : req.getParameter(name);
    }


    /**
     * setHeader then addHeader leaves two Cache-Control values on the response; Expires set to 0
     * is the epoch date, so the response counts as already expired.
     */
    protected void nocache(OZHttpServletResponse res) {
        res.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        res.addHeader("Cache-Control", "post-check=0, pre-check=0");
        res.setHeader("Pragma", "no-cache");
        res.setDateHeader("Expires", 0);
    }

    protected void nocacheIE8(OZHttpServletResponse res) {
        res.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
        res.addHeader("Cache-Control", "post-check=0, pre-check=0");
        res.setHeader("Pragma", "");
        res.setDateHeader("Expires", 0);
    }

    protected static String PARAMETER = "parameter";
    public static String NAME = "name";
    protected static String VALUE = "value";
    protected static String BASEDAY = "baseday";
    protected static String TYPE = "type";
    protected static String START = "start";
    protected static String END = "end";
    protected static String ID = "id";
    protected static String PID_2 = "pID";
    protected static String ITEM = "item";
    protected static String ODLKEY = "oldKey";
    protected static String HOLIDAY = "holiday";
    protected static String odiPrefix = "odi.";
    protected static String odePrefix = "ude.";
    protected static String connectionPrefix = "connection.args";
    protected static String childPrefix = "child";
    protected static String EQUAL_SIGN = "=";
    protected static String ODI_ODINAMES = "odi.odinames";
    protected static String ODI_NAME = "odi_name";
    protected static String SUFFIX_PCOUNT = ".pcount";
    protected static String SUFFIX_FRAMEWORKURL = ".frameworkurl";
    protected static String prefix_odi_parameter_name = "odi_parameter_name_";
    protected static String prefix_odi_parameter_value = "odi_parameter_value_";
    protected static String FORMAT = "format";
    protected static String DOT_ARGS = ".args";
    protected static String SLASH = "/";
    protected static final String SERVER_URL = "serverURL";

    /**
     * Looks up the key "domain.item", e.g. domain "odi" and item "pcount" read "odi.pcount"; a
     * missing or empty value gives defaultValue.
     */
    protected String getAttr(OZAttributeList properties, String domain, String item, String defaultValue) {
        String returnValue = properties.getValue(domain + "." + item);

        if (oz.util.StringUtil.isEmpty(returnValue)) {
            return defaultValue;
        }

        return returnValue;
    }

    protected String getAttr(OZAttributeList properties, String item, String defaultValue) {
        String returnValue = properties.getValue(item);
        if (oz.util.StringUtil.isEmpty(returnValue)) {
            return defaultValue;
        }
        return returnValue;
    }

    /**
     * A non-empty url takes priority, and ip, port and ssl are then not used; otherwise the
     * channel targets ip and port, with port falling back to 9521 through parseIntOrDefault. Any
     * Throwable, from parsing or from building the channel, is logged and replaced by code
     * 1040003, so the original cause only shows in the log.
     */
    protected SCHDTCPChannel getChannel(OZHttpServletRequest request) throws WebConsoleException {
        SCHDTCPChannel config = null;
        SchedulerInfo schedulerInfo = null;

        try {
            String ip = getParameter(request, "ip");
            int port = oz.util.StringUtil.parseIntOrDefault(getParameter(request, "port"), 9521);
            boolean ssl = oz.util.StringUtil.parseBoolean(getParameter(request, "ssl"));
            boolean accessID = oz.util.StringUtil.parseBoolean(getParameter(request, "isAccessid"));
            String url = getParameter(request, "url");

            if (!oz.util.StringUtil.isEmpty(url)) {
                schedulerInfo = new SchedulerInfo(url, true, "", "");
            } else {
                schedulerInfo = new SchedulerInfo(ip, port, true, "", ssl);
            }

            config = new SCHDTCPChannel(schedulerInfo);
            // The isAccessid flag only decides whether setAccessID is called, and it is always
            // called with an empty string.
            if (accessID) config.setAccessID("");
        } catch(Throwable ex) {
            logger.warn(ex.getMessage(), ex);
            throw new WebConsoleException(1040003, EMPTY_ERROR_MSG);
        }

        return config;
    }


    /**
     * Same as getChannel but reads all five settings from a JSON object; every key is read before
     * the url test, and any failure while reading or building ends as code 1040003.
     */
    protected SCHDTCPChannel getChannelEx(JSONObject param) throws WebConsoleException {
        SCHDTCPChannel config = null;
        SchedulerInfo schedulerInfo = null;
        try {
            String ip = param.getString("ip");
            int port = param.getInt("port");
            boolean ssl = param.getBoolean("ssl");
            boolean accessID = param.getBoolean("isAccessid");
            String url = param.getString("url");

            if (!oz.util.StringUtil.isEmpty(url)) {
                schedulerInfo = new SchedulerInfo(url, true, "", "");
            } else {
                schedulerInfo = new SchedulerInfo(ip, port, true, "", ssl);
            }

            config = new SCHDTCPChannel(schedulerInfo);
            if (accessID) config.setAccessID("");
        } catch(Throwable ex) {
            logger.warn(ex.getMessage(), ex);
            throw new WebConsoleException(1040003, EMPTY_ERROR_MSG);
        }

        return config;
    }

    /**
     * Here the caller picks URL or host mode through bURLUse, instead of testing whether url is
     * empty, and no access id is set.
     */
    protected SCHDTCPChannel getChannel(String ip, int port, boolean ssl, String url, boolean bURLUse) throws WebConsoleException {
        SCHDTCPChannel config = null;
        SchedulerInfo schedulerInfo = null;
        try {
            if (bURLUse) {
                schedulerInfo = new SchedulerInfo(url, true, "", "");
            } else {
                schedulerInfo = new SchedulerInfo(ip, port, true, "", ssl);
            }
            config = new SCHDTCPChannel(schedulerInfo);
        } catch(Throwable ex) {
            logger.warn(ex.getMessage(), ex);
            throw new WebConsoleException(1040003, EMPTY_ERROR_MSG);
        }

        return config;
    }

    protected String getRequestURI(OZHttpServletRequest req) {
        String requestURI = req.getScheme() + "://" + req.getServerName();

        if (req.getServerPort() != 80 && req.getServerPort() != 443) {
            requestURI += ":"+req.getServerPort();
        }

        String tmpUri = req.getRequestURI();
        // A path that begins with a double slash loses one slash, so the joined URL has no empty
        // segment after the host.
        if (tmpUri.startsWith("//")) {
            tmpUri = tmpUri.substring(1);
        }

        requestURI += tmpUri;

        // If the path does not contain "/v1/config", indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        requestURI = requestURI.substring(0, requestURI.indexOf("/v1/config"));

        return requestURI;
    }

    /**
     * Opens a file and skips a leading byte order mark when there is one; the caller owns the
     * returned stream and must close it.
     */
    protected InputStream getStream(File file) throws Exception {

        InputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(file));
            // The mark covers the up to three bytes checkByteOrderMark may read, so reset returns
            // to the first byte when no mark is found.
            is.mark(3);

            if (!checkByteOrderMark(is)) {
                is.reset();
            }
        } catch (IOException ie) {
            // On a read failure the half-opened stream is closed before the error is rethrown as a
            // plain Exception, so no file handle is left open.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException innerE) {
                }
            }

            logger.error(ie.getMessage());
            throw new Exception("dbconfig.xml format is wrong : "+ie.getMessage());
        }

        return is;
    }

    /**
     * Reads two bytes and then, only if they are not a UTF-16 mark, a third; returns true only
     * when the bytes form a UTF-16 little endian, UTF-16 big endian or UTF-8 byte order mark.
     * After true the stream sits just past the mark; after false the caller must reset.
     */
    protected boolean checkByteOrderMark(InputStream is)
            throws IOException {

        byte[] bom = new byte[2];
        int readLength = is.read(bom, 0, 2);

        // Files shorter than two bytes cannot hold a mark.
        if (2 > readLength) {
            return false;
        }

        if (-1 == bom[0] && -2 == bom[1]) {
            if (logger.isDebugEnabled()) {
                logger.debug("Stream is composed of UTF-16 little endian");
            }

            return true;
        }

        if (-2 == bom[0] && -1 == bom[1]) {
            if (logger.isDebugEnabled()) {
                logger.debug("Stream is composed of UTF-16 big endian");
            }

            return true;
        }

        byte a = (byte) is.read();

        // A third read of -1 means end of stream, so a two-byte file with no UTF-16 mark returns
        // false here.
        if (-1 == a) {
            return false;
        }

        if (-17 == bom[0] && -69 == bom[1] && -65 == a) {
            if (logger.isDebugEnabled()) {
                logger.debug("Stream is composed of UTF-8");
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the code mapped to the first key that occurs as a substring of msg, or code when
     * none matches; since Hashtable order is not fixed, overlapping keys such as "time" and
     * "timeout" can match either way. msg must not be null.
     */
    protected int getErrorCode(String msg, Hashtable errors, int code) {
        int result = code;

        for (String er : (Set<String>) errors.keySet()) {
            if (msg.indexOf(er) > -1) {
                result = (Integer) errors.get(er);
                break;
            }
        }

        return result;
    }

    /**
     * Precedence: a WebConsoleException's own non-zero code, then 1040002 for any
     * SchedulerException, then a substring search of the message in errors. A WebConsoleException
     * with code 0 keeps the default without searching, and a null message also keeps the default.
     */
    protected int getErrorCode(Exception e, Hashtable errors, int code) {
        int result = code;
        String msg = e.getMessage();

        if( e instanceof WebConsoleException) {
            if (((WebConsoleException)e).getErrorCode() != 0) {
                result = ((WebConsoleException)e).getErrorCode();
            }
        } else if(e instanceof SchedulerException){
            result = 1040002;
        } else if (msg != null) {
            for (Iterator itr = errors.keySet().iterator() ; itr.hasNext();) {
                String er = (String) itr.next();

                if (msg.indexOf(er) > -1) {
                    result = (Integer) errors.get(er);
                    break;
                }
            }
        }

        return result;
    }

}
