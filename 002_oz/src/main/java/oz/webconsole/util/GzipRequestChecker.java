package oz.webconsole.util;

public class GzipRequestChecker {
}
