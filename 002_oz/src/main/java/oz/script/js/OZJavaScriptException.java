package oz.script.js;

/**
 * Thrown when a data module's JavaScript (an ODI SCRIPT event) fails to compile or to run.
 */
public class OZJavaScriptException extends Exception {

    public OZJavaScriptException(String message) {
        super(message);
    }

    public OZJavaScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
