package oz.webconsole;

/**
 * Settings shared by the web console request handlers and services: whether CORS headers are
 * sent (and OPTIONS pre-flight requests answered), whether requests are traced in the debug log,
 * the services whose parameters hold secrets and are kept out of that log, the account refused
 * by the console, and the key of the numeric error code in JSON answers.
 */
public class CorsSettings {

    public static boolean enabled = false;

    public static boolean debugEnabled = false;

    public static String sensitiveClassSuffix1 = ".User";
    public static String sensitiveClassSuffix2 = ".Admin";
    public static String sensitiveClassSuffix3 = ".Createadmin";
    public static String sensitiveClassSuffix4 = ".Db";

    public static String guestAccount = "guest";

    public static String errorCodeKey = "errorCode";

    private CorsSettings() {
    }
}
