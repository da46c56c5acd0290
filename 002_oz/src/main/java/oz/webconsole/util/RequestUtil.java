package oz.webconsole.util;

public class RequestUtil {
}
