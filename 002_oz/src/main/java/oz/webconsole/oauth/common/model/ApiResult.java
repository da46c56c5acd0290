package oz.webconsole.oauth.common.model;

/**
 * A response ready to send: the HTTP status and the body.
 */
public class ApiResult {

    private final int statusCode;
    private final String content;

    public ApiResult(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
