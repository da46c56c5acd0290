package oz.webconsole.util;

public class PathUtil {
    /**
     * The text after the last slash; a path whose only slash is its first character, or that has
     * none, is returned whole. "a/b/c" gives "c".
     */
    public static String lastPathSegment(String path) {
        return StringUtil.lastPathSegment(path);
    }
}
