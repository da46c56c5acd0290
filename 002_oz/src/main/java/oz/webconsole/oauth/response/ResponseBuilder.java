package oz.webconsole.oauth.response;

import oz.util.json.JSONObject;
import oz.webconsole.CorsSettings;
import oz.webconsole.oauth.common.exception.HandlerException;
import oz.webconsole.oauth.common.model.ApiResult;

/**
 * Builds the JSON answers of the token endpoint: the token response (RFC 6749 section 5.1) and
 * the error response (section 5.2), the latter with the web console's numeric error code.
 */
public class ResponseBuilder {

    private final int statusCode;
    private final JSONObject body = new JSONObject();

    private ResponseBuilder(int statusCode) {
        this.statusCode = statusCode;
    }

    public static ResponseBuilder tokenResponse(int statusCode) {
        return new ResponseBuilder(statusCode);
    }

    public static ResponseBuilder errorResponse(int statusCode) {
        return new ResponseBuilder(statusCode);
    }

    public ResponseBuilder setAccessToken(String accessToken) {
        return set("access_token", accessToken);
    }

    public ResponseBuilder setRefreshToken(String refreshToken) {
        return set("refresh_token", refreshToken);
    }

    public ResponseBuilder setTokenType(String tokenType) {
        return set("token_type", tokenType);
    }

    public ResponseBuilder setExpiresIn(long expiresIn) {
        body.put("expires_in", expiresIn);
        return this;
    }

    public ResponseBuilder setError(String error) {
        return set("error", error);
    }

    public ResponseBuilder setErrorDescription(String description) {
        return set("error_description", description);
    }

    public ResponseBuilder setErrorUri(String uri) {
        return set("error_uri", uri);
    }

    public ResponseBuilder setErrorCode(int errorCode) {
        body.put(CorsSettings.errorCodeKey, errorCode);
        return this;
    }

    // null values are left out of the answer.
    private ResponseBuilder set(String key, String value) {
        if (value != null) {
            body.put(key, value);
        }
        return this;
    }

    public ApiResult build() throws HandlerException {
        return buildJson();
    }

    public ApiResult buildJson() throws HandlerException {
        try {
            return new ApiResult(statusCode, body.toString());
        } catch (Exception e) {
            throw new HandlerException(e);
        }
    }
}
