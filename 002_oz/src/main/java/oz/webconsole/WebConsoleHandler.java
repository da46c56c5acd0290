package oz.webconsole;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import oz.framework.cp.io.Environment;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.LicenseHandler;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZServletContext;
import oz.util.StringUtil;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.oauth.OAuthKeys;
import oz.webconsole.oauth.common.message.types.TokenLocation;
import oz.webconsole.oauth.jwt.JsonWebToken;
import oz.webconsole.oauth.resource.request.OAuthResourceRequest;
import oz.webconsole.util.RequestUtil;
import oz.webconsole.util.StreamCloser;

/**
 * REST dispatcher of the report server's web console. A path /v1/a/b/c is served by the class
 * oz.webconsole.v1.a.b.C and needs a valid bearer token; /oauth/token is served by
 * oz.webconsole.oauth.endpoints.Token.
 */
public class WebConsoleHandler {

    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".WebConsole");

    private static final String PACKAGE_PREFIX = "oz.webconsole";
    private static final String OAUTH_PATH = "/oauth/";

    public void handle(OZHttpServletRequest req, OZHttpServletResponse res, OZServletContext sc) throws IOException {
        try {
            req.setCharacterEncoding(BaseRestfulService.UTF8);
        } catch (UnsupportedEncodingException ex) {
        }

        String pathInfo = req.getPathInfo();

        if (CorsSettings.enabled && req.getMethod().equalsIgnoreCase("OPTIONS")) {
            res.setStatus(200);
            res.setHeader(BaseRestfulService.ACCESS_CONTROL_ALLOW_ORIGIN, BaseRestfulService.asterisksymbol);
            res.setHeader(BaseRestfulService.ACCESS_CONTROL_ALLOW_METHODS, BaseRestfulService.asterisksymbol);
            res.setHeader(BaseRestfulService.ACCESS_CONTROL_ALLOW_HEADERS, BaseRestfulService.asterisksymbol);
            res.setHeader("Access-Control-Max-Age", "8600");
            res.setContentType(BaseRestfulService.CONTENTTYPE_JSON);

            PrintWriter prWriter = null;
            try {
                prWriter = res.getWriter();
                prWriter.flush();
            } finally {
                StreamCloser.close(prWriter);
            }
            return;
        }

        if (pathInfo == null || pathInfo.equals("/")) {
            res.sendError(400);
            return;
        }

        if (!isRequestUriAllowed(req)) {
            JSONObject temp = new JSONObject();
            temp.put("error", "invalid_request");
            temp.put("error_description", "Not registered on the license REQUEST-URI.");
            writeJsonResponse(res, temp.toString(), 400);
            return;
        }

        String className = toClassName(pathInfo);
        boolean isOAuth = pathInfo.startsWith(OAUTH_PATH);

        if (CorsSettings.debugEnabled) {
            log.debug("pathInfo=" + pathInfo);
            log.debug("method=" + req.getMethod());
            log.debug("className=" + className);
            logRequest(req, className);
        }

        OAuthKeys.loadKey();

        // Everything but the token endpoint needs a valid access token; its user is the one the
        // service acts for.
        String userId = "";
        if (!isOAuth) {
            boolean isAuthenticated = false;
            boolean denyGuestAccount = false;
            boolean allowedByIp = true;
            try {
                OAuthResourceRequest oAuthRequest = new OAuthResourceRequest(req, TokenLocation.HEADER);
                JsonWebToken jwt = new JsonWebToken(oAuthRequest.getAccessToken());
                isAuthenticated = jwt.isValid();
                userId = jwt.getUserId();
                if (jwt.getUserId().equalsIgnoreCase(CorsSettings.guestAccount)) {
                    denyGuestAccount = true;
                    isAuthenticated = false;
                }
                if (isAuthenticated) {
                    allowedByIp = isIpAllowed(req, jwt.getUserId());
                    isAuthenticated = allowedByIp;
                }
            } catch (Exception e) {
                log.error(e);
            }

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

        BaseRestfulService baseService = null;
        try {
            baseService = (BaseRestfulService) Class.forName(className).newInstance();
        } catch (Throwable e) {
            log.error(e);
            JSONObject temp = new JSONObject();
            temp.put("error", "invalid_request");
            temp.put("error_description", "The type of the parameter or its value do not meet the protocol requirements");
            writeJsonResponse(res, temp.toString(), 400);
            return;
        }

        baseService.setContext(sc);
        baseService.setSID(userId);
        baseService.call(req, res);
    }

    /**
     * /v1/a/b/c gives oz.webconsole.v1.a.b.C; /oauth/token gives oz.webconsole.oauth.endpoints.Token.
     */
    static String toClassName(String pathInfo) {
        String[] param = pathInfo.split("/");
        StringBuilder sbClassName = new StringBuilder(1024);
        sbClassName.append(PACKAGE_PREFIX).append('.');
        if (pathInfo.startsWith(OAUTH_PATH)) {
            sbClassName.append("oauth.endpoints.");
        } else {
            for (int i = 1; i < param.length - 1; i++) {
                sbClassName.append(param[i]).append('.');
            }
        }
        String last = param[param.length - 1];
        if (last.length() > 0) {
            sbClassName.append(Character.toUpperCase(last.charAt(0))).append(last.substring(1));
        }
        return sbClassName.toString();
    }

    private void logRequest(OZHttpServletRequest req, String className) {
        log.debug("================================ Request Headers ================================");
        for (Enumeration em = req.getHeaderNames(); em.hasMoreElements();) {
            String headerName = (String) em.nextElement();
            if ("Authorization".equalsIgnoreCase(headerName)) {
                log.debug(headerName + "=****");
            } else {
                log.debug(headerName + "=" + req.getHeader(headerName));
            }
        }

        if (className.endsWith(CorsSettings.sensitiveClassSuffix1) || className.endsWith(CorsSettings.sensitiveClassSuffix2)
                || className.endsWith(CorsSettings.sensitiveClassSuffix3) || className.endsWith(CorsSettings.sensitiveClassSuffix4)
                || className.endsWith(".Token")) {
            return;
        }

        log.debug("================================ Request Parameters ================================");
        for (Enumeration em = req.getParameterNames(); em.hasMoreElements();) {
            String paramName = (String) em.nextElement();
            log.debug(paramName + "=" + req.getParameter(paramName));
        }
        log.debug("====================================================================================");
    }

    /**
     * The repository's allowed-IP rule for the token's user; any failure counts as denied.
     */
    private boolean isIpAllowed(OZHttpServletRequest req, String userName) {
        try {
            Environment env = new Environment();
            env.setUser(userName);
            env.setClientIP(req.getRemoteAddr());
            OZRepositoryAdapterFactory.getInstance().getOZRepository().checkRepositoryAllowip(env, req.getRemoteAddr());
        } catch (Exception e) {
            log.warn(e.getMessage());
            return false;
        }
        return true;
    }

    public boolean isRequestUriAllowed(OZHttpServletRequest request) {
        boolean isOk = true;
        if (!StringUtil.isEmpty(LicenseHandler.requestURI)) {
            String requestURI = RequestUtil.getRequestUri(request);
            if (LicenseHandler.requestURI.indexOf(requestURI) < 0) {
                isOk = false;
                log.error("The current REQUEST-URI is " + requestURI + ". But the license one is " + LicenseHandler.requestURI);
            }
        }
        return isOk;
    }

    public void writeJsonResponse(OZHttpServletResponse res, String json, int statusCode) {
        res.setStatus(statusCode);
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
            log.error(e);
        } finally {
            StreamCloser.close(prWriter);
        }
    }
}
