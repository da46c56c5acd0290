/*
 * Routes web console REST calls to service classes loaded by name from the request path. When CORS
 * is on, service answers preflight requests itself. It then rejects an empty path or a request URI
 * that the license does not list, and builds a class name under oz.webconsole from the path
 * segments. Paths under /v1 also need a valid bearer token whose user is not the guest account.
 * The class is created by reflection as a BaseRestfulService, given the servlet context and user
 * id, and handed the request; each error reply goes out through writeJsonResponse as JSON with
 * error and error_description.
 */
package oz.scheduler.server.request;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import oz.framework.log.OZLogManager;
import oz.scheduler.server.OZSchedulerServletException;
import oz.scheduler.server.ResourceManager;
import oz.server.LicenseHandler;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZServletContext;
import oz.util.StringUtil;
import oz.util.json.JSONObject;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.CorsSettings;
import oz.webconsole.oauth.OAuthKeys;
import oz.webconsole.oauth.common.message.types.TokenLocation;
import oz.webconsole.oauth.jwt.JsonWebToken;
import oz.webconsole.oauth.resource.request.OAuthResourceRequest;
import oz.webconsole.util.RequestUtil;
import oz.webconsole.util.StreamCloser;

public class WebConsoleRequestHandler {

    private static final OZLog log = oz.framework.log.OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".RequestWrapper");
    /**
     * Filled lazily on the first request that passes the path check; static, so every handler
     * instance shares it.
     */
    private static ResourceManager resourceManager = null;

    public void service(OZHttpServletRequest req, OZHttpServletResponse res, OZServletContext sc) throws OZSchedulerServletException, IOException {
        try {
            // Set before any parameter is read so parameters decode as UTF-8; if this fails, the
            // container default encoding stays.
            req.setCharacterEncoding(BaseRestfulService.UTF8);
        } catch (UnsupportedEncodingException ex) {
        }
        
        boolean isVersion = false;
        String pathInfo = req.getPathInfo();
        // A path such as "/v1/task/list" sets the flag, and only flagged requests go through the
        // token check below.
        if (pathInfo != null && pathInfo.startsWith("/v1")) {
            isVersion = true;
        }
        
        // Preflight requests are answered here with 200, wildcard CORS headers and an empty JSON
        // body, before the path and license checks, so they never reach a service class.
        if (CorsSettings.enabled) {
            if (req.getMethod().equalsIgnoreCase("OPTIONS")) {
                res.setStatus(200);
                res.setHeader(BaseRestfulService.ACCESS_CONTROL_ALLOW_ORIGIN, BaseRestfulService.asterisksymbol);
                res.setHeader(BaseRestfulService.ACCESS_CONTROL_ALLOW_METHODS, BaseRestfulService.asterisksymbol);
                res.setHeader(BaseRestfulService.ACCESS_CONTROL_ALLOW_HEADERS, BaseRestfulService.asterisksymbol);
                // Under the CORS standard this value is in seconds; it lets the browser reuse the
                // preflight result.
                res.setHeader("Access-Control-Max-Age", "8600");
                res.setContentType(BaseRestfulService.CONTENTTYPE_JSON);
                
                PrintWriter prWriter = null;
                try {
                    prWriter = res.getWriter();
                    // Flushing commits the status and headers even though no body is written.
                    prWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (prWriter != null) {
                        prWriter.close();
                    }
                }
                
                return;
            }
        }

        // A null or "/" path has no segment to map to a class; this 400 uses sendError, not the
        // JSON error format.
        if (pathInfo == null || pathInfo.equals("/")) {
            res.sendError(400);
            return;
        }

        if (resourceManager == null) {
            resourceManager = ResourceManager.getInstance();
        }

        // Checked before the path is turned into a class name, so a request that fails the license
        // check never loads a service.
        if (!isRequestUriAllowed(req)) {
            JSONObject temp = new JSONObject();
            temp.put("error", "invalid_request");
            temp.put("error_description", "Not registered on the license REQUEST-URI.");
            writeJsonResponse(res, temp.toString(), 400);
            return;
        }

        // Build the service class name from the path segments
        StringBuilder sbClassName = new StringBuilder(1024);
        // "/v1/task/list" splits to ["", "v1", "task", "list"]; the loop skips the leading empty
        // element, the middle segments become package parts and the last becomes the class, giving
        // oz.webconsole.v1.task.List. String.split drops trailing empty strings, so "/v1/task/"
        // ends in "task".
        String[] param = pathInfo.split("/");
        sbClassName.append("oz.webconsole");
        sbClassName.append(".");
        // OAuth paths ignore their middle segments: "/oauth/token" becomes
        // oz.webconsole.oauth.endpoints.Token.
        if (pathInfo.startsWith("/oauth/")) sbClassName.append("oauth.endpoints.");
        else for (int i = 1; i < param.length - 1; i++) {
            sbClassName.append(param[i]);
            sbClassName.append(".");
        }
        StringBuilder sbClass = new StringBuilder(param[param.length - 1]);
        // Only the first character is upper-cased; the rest of the segment keeps its case.
        sbClass.setCharAt(0, Character.toUpperCase(param[param.length - 1].charAt(0)));
        sbClassName.append(sbClass.toString());
        
        String className = sbClassName.toString();
        if (CorsSettings.debugEnabled) {
            log.debug("pathInfo=" + pathInfo);
            log.debug("method=" + req.getMethod());
            log.debug("className=" + className);
        }
        
        String logMsg = "";
        String userId = "";
        // Called for every routed request, versioned or not, before any token is parsed.
        OAuthKeys.loadKey();
        
        if (isVersion) {
            // start debug log
            if (CorsSettings.debugEnabled) {
                log.debug("================================ Request Headers ================================");
                for (Enumeration em = req.getHeaderNames(); em.hasMoreElements();) {
                    String headerName = ((String) em.nextElement());
                    // The Authorization value is masked so bearer tokens never reach the debug
                    // log.
                    if ("Authorization".equalsIgnoreCase(headerName)) {
                        logMsg = headerName + "=****";
                    } else {
                        logMsg = headerName + "=" + req.getHeader(headerName);
                    }

                    log.debug(logMsg);
                }

                log.debug("================================ Request Parameters ================================");
                boolean isShowParameters = true;
                // A class name ending in any of the four configured sensitive suffixes has its
                // parameters left out of the log, and the closing separator line is skipped too.
                if (className.endsWith(CorsSettings.sensitiveClassSuffix1) || className.endsWith(CorsSettings.sensitiveClassSuffix2) || className.endsWith(CorsSettings.sensitiveClassSuffix3) || className.endsWith(CorsSettings.sensitiveClassSuffix4)) {
                    isShowParameters = false;
                }

                if (isShowParameters) {
                    for (Enumeration em = req.getParameterNames(); em.hasMoreElements();) {
                        String paramName = ((String) em.nextElement());
                        logMsg = paramName + "=" + req.getParameter(paramName);
                        log.debug(logMsg);
                    }
                    log.debug("====================================================================================");
                }
            }
            // end debug log
            
            boolean isAuthenticated = false;
            // Set when the token's user matches the guest account, ignoring case; it turns a valid
            // token into a 403 reply instead of a pass.
            boolean denyGuestAccount = false;
            boolean allowedByIp = true;
            try {
                // Any exception while reading, parsing or validating the header token is logged
                // and leaves isAuthenticated false, which leads to the expired_token 401 below.
                OAuthResourceRequest oAuthRequest = new OAuthResourceRequest(req, TokenLocation.HEADER);
                String token_aa = oAuthRequest.getAccessToken();

                JsonWebToken jwt = new JsonWebToken(token_aa);
                isAuthenticated = jwt.isValid();
                // Kept for setSID; for requests outside /v1 it stays the empty string.
                userId = jwt.getUserId();
                if (jwt.getUserId().equalsIgnoreCase(CorsSettings.guestAccount)) {
                    denyGuestAccount = true;
                    isAuthenticated = false;
                }
                
                req.getRemoteAddr();
            } catch (Exception e) {
                log.error(e);
            }

            
            // A guest user gets 403 and every other failure gets 401 expired_token; each reply
            // carries a numeric code under the configured error code key, and the request stops
            // here.
            if (!isAuthenticated) {
                JSONObject temp = new JSONObject();
                if (denyGuestAccount) {
                    temp.put("error", "access_denied");
                    temp.put("error_description", "Deny guest account acces");
                    temp.put(CorsSettings.errorCodeKey, 1000003);
                    writeJsonResponse(res, temp.toString(), 403);
                } else if (!allowedByIp) {
                    temp.put("error", "access_denied");
                    temp.put("error_description", "Deny access to ip address");
                    temp.put(CorsSettings.errorCodeKey, 1000004);
                    writeJsonResponse(res, temp.toString(), 403);
                } else {
                    temp.put("error", "expired_token");
                    temp.put("error_description", "The access token provided has expired.");
                    temp.put(CorsSettings.errorCodeKey, 1000002);
                    writeJsonResponse(res, temp.toString(), 401);
                }
                return;
            }
        }
        
        try {
            // The target class needs a public no-argument constructor. A missing class, a class
            // that is not a BaseRestfulService, or any Throwable from call itself all produce the
            // same 400 invalid_request reply.
            BaseRestfulService baseService = (BaseRestfulService) Class.forName(className).newInstance();
            baseService.setContext(sc);
            baseService.setSID(userId);
            baseService.call(req, res);
        } catch (Throwable e) {
            log.error(e);
            JSONObject temp = new JSONObject();
            temp.put("error", "invalid_request");
            temp.put("error_description", "The type of the parameter or its value do not meet the protocol requirements");
            writeJsonResponse(res, temp.toString(), 400);
        }
    }

    /**
     * Returns true when the license holds no request URI. Otherwise it passes only if the request
     * URI occurs as a substring of the license value, so a license value "A;B" accepts request URI
     * "B".
     */
    public boolean isRequestUriAllowed(OZHttpServletRequest request) {
        boolean isOk = true;
        if (!StringUtil.isEmpty(LicenseHandler.requestURI)) {
            String requestURI = RequestUtil.getRequestUri(request);
            // Every checked URI is logged at info level, not just rejected ones.
            log.info("REQUEST-URI : " + requestURI);
            if (LicenseHandler.requestURI.indexOf(requestURI) < 0) {
                isOk = false;
                log.error("The current REQUEST-URI is " + requestURI + ". But the license one is " + LicenseHandler.requestURI);
            }
        }
        return isOk;
    }

    /**
     * error_code becomes the HTTP status as given. CORS headers are added only when CORS is
     * enabled, matching the preflight reply in service.
     */
    public void writeJsonResponse(OZHttpServletResponse res, String json, int error_code) {
        res.setStatus(error_code);
        if (CorsSettings.enabled) {
            res.setHeader(BaseRestfulService.ACCESS_CONTROL_ALLOW_ORIGIN, BaseRestfulService.asterisksymbol);
            res.setHeader(BaseRestfulService.ACCESS_CONTROL_ALLOW_METHODS, BaseRestfulService.asterisksymbol);
            res.setHeader(BaseRestfulService.ACCESS_CONTROL_ALLOW_HEADERS, BaseRestfulService.asterisksymbol);
        }
        res.setContentType(BaseRestfulService.CONTENTTYPE_JSON);

        PrintWriter prWriter = null;
        try {
            prWriter = res.getWriter();
            prWriter.print(json);
            prWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The writer is closed after the body is written. If getWriter fails, the stack trace
            // is printed and no body is sent.
            StreamCloser.close(prWriter);
        }
    }
}
