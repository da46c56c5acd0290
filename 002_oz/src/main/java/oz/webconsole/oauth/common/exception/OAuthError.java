package oz.webconsole.oauth.common.exception;

/**
 * An OAuth 2.0 error (RFC 6749 section 5.2): the error code word, its description and the web
 * console's numeric error code.
 */
public class OAuthError extends Exception {

    private static final long serialVersionUID = 1L;

    private final String error;
    private final String description;
    private final int errorCode;

    private OAuthError(String error, String description, int errorCode) {
        super(description == null ? error : error + ": " + description);
        this.error = error;
        this.description = description;
        this.errorCode = errorCode;
    }

    public static OAuthError create(String error, String description, int errorCode) {
        return new OAuthError(error, description, errorCode);
    }

    public String getError() {
        return error;
    }

    public String getDescription() {
        return description;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
