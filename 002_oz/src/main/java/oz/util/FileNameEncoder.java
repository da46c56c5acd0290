package oz.util;

public class FileNameEncoder {
}
