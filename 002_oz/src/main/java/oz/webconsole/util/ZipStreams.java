package oz.webconsole.util;

public class ZipStreams {
}
