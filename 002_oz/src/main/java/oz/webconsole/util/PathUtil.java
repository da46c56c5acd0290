package oz.webconsole.util;

public class PathUtil {
}
