package oz.webconsole.util;

public class TextUtil {
}
