package oz.webconsole.util;

public class TextUtil {
    /** True for null and for a zero-length string. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
