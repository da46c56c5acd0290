package oz.webconsole.util;

public class MapUtil {
}
