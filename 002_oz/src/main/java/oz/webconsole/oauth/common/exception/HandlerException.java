package oz.webconsole.oauth.common.exception;

/**
 * Failure while handling an OAuth request or building its response.
 */
public class HandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    public HandlerException(String message) {
        super(message);
    }

    public HandlerException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public HandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
