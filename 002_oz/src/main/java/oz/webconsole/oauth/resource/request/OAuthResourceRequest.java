package oz.webconsole.oauth.resource.request;

import oz.server.servlet.OZHttpServletRequest;
import oz.webconsole.oauth.common.exception.OAuthError;
import oz.webconsole.oauth.common.message.types.TokenLocation;
import oz.webconsole.util.StringUtil;

/**
 * A request for a protected resource; reads the bearer access token from where it is expected
 * (RFC 6750 section 2): the Authorization header, or the access_token parameter of the body or
 * query.
 */
public class OAuthResourceRequest {

    private static final String BEARER = "Bearer";

    private final String accessToken;

    public OAuthResourceRequest(OZHttpServletRequest request, TokenLocation... locations) throws OAuthError {
        String token = null;
        for (TokenLocation location : locations) {
            if (location == TokenLocation.HEADER) {
                token = fromHeader(request.getHeader("Authorization"));
            } else {
                token = request.getParameter("access_token");
            }
            if (!StringUtil.isEmpty(token)) {
                break;
            }
        }
        if (StringUtil.isEmpty(token)) {
            throw OAuthError.create("invalid_request", "Missing access token", 1000002);
        }
        this.accessToken = token;
    }

    private static String fromHeader(String authorization) {
        if (authorization == null) {
            return null;
        }
        authorization = authorization.trim();
        if (authorization.length() > BEARER.length()
                && authorization.regionMatches(true, 0, BEARER, 0, BEARER.length())
                && Character.isWhitespace(authorization.charAt(BEARER.length()))) {
            return authorization.substring(BEARER.length()).trim();
        }
        return null;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
