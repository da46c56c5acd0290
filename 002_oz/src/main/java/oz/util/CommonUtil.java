package oz.util;

public class CommonUtil {
}
