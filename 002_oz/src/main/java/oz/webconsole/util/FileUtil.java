package oz.webconsole.util;

public class FileUtil {
}
