/*
 * Entry point for viewer requests: fetchMessage builds an SVGViewerService from the query string,
 * fills it with request values, and runs it between MonitorLogManager start and end records. When
 * the query string matches SVGViewerService.shortFunctionRegex, values come from the request body.
 * readBody reads and URL-decodes that body, and a JSON-shaped body is treated either as a wrapper
 * holding q and the other keys or as the JSON payload itself. Otherwise every value comes from
 * request parameters.
 */
package oz.framework.svgviewer;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import oz.framework.log.OZLogManager;
import oz.framework.monitor.MonitorLogManager;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZServletException;
import oz.util.OZServerSystem;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class SVGViewerHandler
{
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".SVGViewerHandler");

    public void fetchMessage(OZHttpServer oz_server, OZHttpServletRequest oz_request, OZHttpServletResponse oz_response) throws OZServletException, IOException
    {
        logger.info("Start Handing Message.");

        String queryStr = oz_request.getQueryString();
        SVGViewerService service = null;
        if(SVGViewerService.shortFunctionRegex.matcher(queryStr).matches())
        {          
            service = new SVGViewerService(queryStr);
            // These are the defaults kept when the body is not JSON-shaped: every value stays
            // empty except accessID, which stays null.
            String priority = "";
            String accessID = null;
            String globalAccessID = "";
            String processorID = "";
            String jsonString = "";
            String token = "";

            // The body is read before the try, so an OZServletException from reading goes straight
            // to the caller instead of being logged below.
            String postData = readBody(oz_request, queryStr);

            try
            {
                if(isJsonText(postData))
                {
                    JSONObject serviceParameter = (JSONObject)new JSONParser().parse(postData);

                    if(serviceParameter.containsKey("q"))
                    {
                        // toString keeps q as text even when it holds a nested object; for example
                        // {"q":{"a":1}} gives {"a":1}.
                        jsonString = serviceParameter.get("q").toString();

                        // Each optional key is read only when present, so missing keys keep the
                        // defaults above.
                        if(serviceParameter.containsKey("processorid"))
                        {
                            processorID = serviceParameter.get("processorid").toString();
                        }

                        if(serviceParameter.containsKey("serverloglevel"))
                        {
                            priority = serviceParameter.get("serverloglevel").toString();
                        }

                        if(serviceParameter.containsKey("accessid"))
                        {
                            accessID = serviceParameter.get("accessid").toString();
                        }

                        if(serviceParameter.containsKey("accessid"))
                        {
                            globalAccessID = serviceParameter.get("accessid").toString();
                        }

                        if(serviceParameter.containsKey("token"))
                        {
                            token = serviceParameter.get("token").toString();
                        }
                    }
                    else
                    {
                        // the body itself is the JSON; other values come from the request parameters
                        jsonString = postData;
                        priority = getParamOrEmpty(oz_request, "serverloglevel");
                        processorID = getParamOrEmpty(oz_request, "processorid");
                        accessID = getParamOrEmpty(oz_request, "accessid");
                        globalAccessID = getParamOrEmpty(oz_request, "accessid");
                        token = getParamOrEmpty(oz_request, "token");
                    }
                }

                // The same setters run whether or not the body was JSON-shaped, and the decoded
                // body always goes to setServiceParameterString.
                service.setClientIP(oz_request.getRemoteAddr());
                service.setHttpServer(oz_server);
                service.setHttpServletRequest(oz_request);

                service.setPriority(priority);
                service.setProcessorID(processorID);
                service.setGlobalAccessID(globalAccessID);
                service.setAccessID(accessID);
                service.setJsonString(jsonString);
                service.setToken(token);
                service.setServiceParameterString(postData);

            }
            catch (Exception e)
            {
                // Any parse or setter failure is logged with its stack trace and rethrown carrying
                // only the message.
                logger.error(e.getMessage(), e);
                throw new OZServletException(e.getMessage());
            }

        }
        else
        {
            // For a non-matching query no body is read, and every value comes from request
            // parameters.
            service = new SVGViewerService(queryStr);

            String priority = getParamOrEmpty(oz_request, "serverloglevel");
            String processorID = getParamOrEmpty(oz_request, "processorid");
            String globalAccessID = oz_request.getParameter("accessid");
            String accessID = getParamOrEmpty(oz_request, "accessid");
            String token = getParamOrEmpty(oz_request, "token");

            service.setClientIP(oz_request.getRemoteAddr());
            service.setHttpServer(oz_server);
            service.setHttpServletRequest(oz_request);

            service.setPriority(priority);
            service.setProcessorID(processorID);
            service.setGlobalAccessID(accessID);
            service.setAccessID(globalAccessID);
            service.setToken(token);
        }

        // Start is logged before handleRequest and end after it; with no finally, an exception
        // from handleRequest skips logEnd.
        MonitorLogManager.getInstance().logStart(service);
        service.handleRequest(oz_request, oz_response);

        if(service != null)
            MonitorLogManager.getInstance().logEnd(service);

        logger.info("End Handing Message.");
    }

    /**
     * Checks shape only: after trimming, the text must start and end with matching braces or
     * brackets, and its content is not validated. For example "  {abc} " gives true, while "{abc"
     * and blank or null text give false.
     */
    private boolean isJsonText(String text)
    {
        if(text == null || text.trim().length() == 0)
            return false;

        String dummy = text.trim();

        if((dummy.startsWith("{") && dummy.endsWith("}"))
                || (dummy.startsWith("[") && dummy.endsWith("]")) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the whole body as characters in 128-char chunks with the platform default charset, and
     * URL-decodes it when it is non-empty.
     */
    private String readBody(OZHttpServletRequest oz_request, String queryStr) throws OZServletException
    {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();

        try {
            InputStream input = oz_request.getInputStream();

            if (input != null) {
                reader = new BufferedReader(new InputStreamReader(input));
                char[] charBuffer = new char[128];
                int bytesRead = -1;

                while ((bytesRead = reader.read(charBuffer)) > 0) {
                    sb.append(charBuffer, 0, bytesRead);
                }
            }
        } catch (IOException ex) {
            // An IOException while reading becomes an OZServletException with only its message.
            throw new OZServletException(ex.getMessage());
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the request input stream it wraps, and a
                    // failure here is ignored.
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }

        String strQuery = sb.toString();
        if (!StringUtil.isEmpty(strQuery)) {
            // Decoding turns + into a space and %XX escapes into characters, so a%20b+c becomes "a
            // b c".
            strQuery = urlDecode(strQuery);
        }

        logger.debug(queryStr + " post : " + strQuery);

        // empty body: fall back to the "q" request parameter
        if (StringUtil.isEmpty(strQuery)) {
            strQuery = ((oz_request.getParameter("q") != null) ? oz_request.getParameter("q") : "");
            logger.debug(queryStr + " get : " + strQuery);
        }

        return strQuery;

    }

    /**
     * Shared by all handlers; it caches the two-argument URLDecoder.decode method after its first
     * lookup.
     */
    private static Method decodeMethod = null;

    /**
     * Decodes as UTF-8 through the two-argument URLDecoder.decode, called by reflection, when
     * OZServerSystem.IS_14_AND_OVER is set; otherwise it uses the one-argument form with the
     * platform default charset.
     */
    private String urlDecode(String encodedString)
    {
        String urlDecodeString = "";
        try
        {
            if (OZServerSystem.IS_14_AND_OVER)
            {
                Class[] classes = new Class[2];
                classes[0] = String.class;
                classes[1] = String.class;

                Object[] argument = new Object[2];
                argument[0] = encodedString;
                argument[1] = "UTF-8";

                Class urlDecoderClass = Class.forName("java.net.URLDecoder");

                if(decodeMethod == null)
                    decodeMethod = urlDecoderClass.getMethod("decode", classes);

                // decode is static, so the target passed to invoke is not used.
                urlDecodeString = (String) decodeMethod.invoke(urlDecoderClass, argument);
            }
            else
            {
                urlDecodeString = URLDecoder.decode(encodedString);
            }
        }
        catch (Exception ex)
        {
            // On any failure, such as a malformed escape like %zz, the input is returned unchanged
            // and the error is logged.
            urlDecodeString = encodedString;
            logger.error(ex.getMessage(), ex);
        }

        return urlDecodeString;

    }

    /**
     * Returns the request parameter for the key, turning an absent one into an empty string so
     * callers need no null check.
     */
    private String getParamOrEmpty(OZHttpServletRequest oz_request, String keyVal)
    {
        String logLevel = oz_request.getParameter(keyVal);

        if (logLevel == null)
        {
            logLevel = "";
        }

        return logLevel;
    }

}
