package oz.webconsole.oauth.request;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import oz.server.servlet.OZHttpServletRequest;
import oz.webconsole.oauth.common.exception.OAuthError;
import oz.webconsole.oauth.common.model.types.GrantType;
import oz.webconsole.util.StringUtil;

/**
 * A token request (RFC 6749 sections 4.3 and 6). The client credentials come from the
 * client_id/client_secret parameters or, when those are absent, from HTTP Basic authentication.
 */
public class OAuthRequest {

    private static final String MISSING = "Missing required parameter: ";

    private final OZHttpServletRequest request;
    private String basicClientId = null;
    private String basicClientSecret = null;

    public OAuthRequest(OZHttpServletRequest request) throws OAuthError {
        this.request = request;
        readBasicCredentials();

        String grantType = getParameter("grant_type");
        if (StringUtil.isEmpty(grantType)) {
            throw OAuthError.create("invalid_request", MISSING + "grant_type", 1000006);
        }
        if (GrantType.PASSWORD.toString().equals(grantType)) {
            if (StringUtil.isEmpty(getUsername())) {
                throw OAuthError.create("invalid_request", MISSING + "username", 1000006);
            }
            if (getPassword() == null) {
                throw OAuthError.create("invalid_request", MISSING + "password", 1000006);
            }
        }
    }

    private void readBasicCredentials() {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            if (colon < 0) {
                basicClientId = decoded;
            } else {
                basicClientId = decoded.substring(0, colon);
                basicClientSecret = decoded.substring(colon + 1);
            }
        } catch (IllegalArgumentException e) {
            // not Base64: no credentials in the header
        }
    }

    public String getParameter(String name) {
        return request.getParameter(name);
    }

    public String getClientId() {
        String clientId = getParameter("client_id");
        return clientId != null ? clientId : basicClientId;
    }

    public String getClientSecret() {
        String clientSecret = getParameter("client_secret");
        return clientSecret != null ? clientSecret : basicClientSecret;
    }

    public String getUsername() {
        return getParameter("username");
    }

    public String getPassword() {
        return getParameter("password");
    }

    public String getRefreshToken() {
        return getParameter("refresh_token");
    }
}
