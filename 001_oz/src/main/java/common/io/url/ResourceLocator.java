package common.io.url;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class ResourceLocator {

  /**
   * Normalized text for FILE and for parsed HTTP results; the input as given for every other type.
   */
  public final String     location;
  public final SourceType type;

  public static String normalizePath(String path) {
    if (path == null || path.isEmpty()) return "";

    // 1. handle file:// protocol and Windows drive root ordinary paths
    if (path.toLowerCase().startsWith("file://")) {
      if (path.length() == 7) {
        // if path is "file://"only
        path = System.getProperty("os.name").toLowerCase().contains("win") ? "" : "/";
      } else {
        path = path.substring(7); // remove "file://"
      }
    }

    // 2. normalize the separators
    path = path.replace("\\", "/");

    // 3. handle the Windows drive Letter (C:/...)
    String drivePrefix = "";
    boolean isAbsolute = false;
    // Any letter followed by ':' counts as a drive, so "c:foo" becomes "c:/foo".
    if (path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':') {
      drivePrefix = path.substring(0, 2).toLowerCase(); // "c:"
      path = path.substring(2);
      isAbsolute = true;
    }

    // 4. split the path and process the ".." and "." (order retained)
    List<String> parts = new ArrayList<>();
    for (String part : path.split("/")) {
      if (part.isEmpty() || ".".equals(part)) continue;
      // '..' removes the previous segment but is ignored at the top, so "/../etc" yields "/etc".
      if ("..".equals(part)) {
        if (!parts.isEmpty()) parts.remove(parts.size() - 1);
      } else {
        parts.add(part);
      }
    }

    // 5. restore the path
    StringBuilder sb = new StringBuilder();
    sb.append(drivePrefix);

    // With no segments left, an absolute input keeps its root, "c:/" or "/", while "." or "a/.."
    // becomes empty.
    if (parts.isEmpty()) {
      if (isAbsolute) {
        // Windows: C:/
        sb.append("/");
      } else if (path.startsWith("/")) {
        // Unix: /
        sb.append("/");
      }
    } else {
      // Each kept segment gets a leading '/', so "/a/b/" becomes "/a/b".
      for (String part : parts) {
        sb.append("/").append(part);
      }
    }

    return sb.toString();
  }

  public static ResourceLocator fromString(String uriPath) {
    // Return empty type if uriPath is null or empty
    if (uriPath == null || uriPath.isEmpty())
      return new ResourceLocator("", SourceType.EMPTY);

    int len = uriPath.length();
    String head = uriPath.substring(0, Math.min(len, 8)).toLowerCase();

    if (len > 6 && head.startsWith("ozp://")) {
      return new ResourceLocator(uriPath, SourceType.OZP);

    } else if (len > 5 && head.startsWith("data:")) {
      return new ResourceLocator(uriPath, SourceType.BASE64);

    } else {

      if (head.startsWith("http://") || head.startsWith("https://")) {
        URI uri = parseHttpUri(uriPath);
        if (uri != null) {
          String path = uri.toString();
          // add suffix "/" to the root path. (https://example.org -> https://example.org/)
          if (uri.getPath().isEmpty()) {
            path = uri.getScheme() + "://" + uri.getRawAuthority() + "/"
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "")
                + (uri.getRawFragment() != null ? "#" + uri.getRawFragment() : "");
          }
          return new ResourceLocator(path, SourceType.HTTP);
        }

        return new ResourceLocator(uriPath, SourceType.HTTP_INVALID);

      } else {
        // process file://, WIN drive letter, Linux/Mac root path
        String normalizedPath = normalizePath(uriPath);

        if (!normalizedPath.isEmpty() && isAbsolutePath(normalizedPath)) {
          return new ResourceLocator(normalizedPath, SourceType.FILE);
        } else {
          return new ResourceLocator(uriPath, SourceType.INVALID);
        }
      }
    }
  }

  /**
   * The encoded copy is tried only when the raw string throws URISyntaxException; a raw URI that
   * parses but fails sanitizeHttpUri returns null at once.
   */
  private static URI parseHttpUri(String uriPath) {
    if (hasControlChars(uriPath)) {
      return null;
    }
    try {
      // return null if not a valid http path
      return sanitizeHttpUri(new URI(uriPath));
    } catch (URISyntaxException e) {
    }

    // Process abnormal chars, e.g. [http://]
    try {
      return sanitizeHttpUri(new URI(encodeUri(uriPath)));
    } catch (URISyntaxException e) {
    }

    return null;
  }

  private static URI sanitizeHttpUri(URI uri) {
    String scheme = uri.getScheme();
    if (scheme == null) {
      return null;
    }
    scheme = scheme.toLowerCase();

    if (!"http".equals(scheme) && !"https".equals(scheme)) {
      return null;
    }

    String host = uri.getHost();
    if (host == null || host.isEmpty()) {
      return null;
    }
    // disable: https://abc.example./abc/, https://abc.example.../abc/ and https://../abc/
    if (host.endsWith(".") || host.equals("..")) {
      return null;
    }

    if (uri.getUserInfo() != null) {
      return null;
    }

    String path = uri.getPath();
    if (path != null && path.contains("..")) {
      return null;
    }

    URI normalized = uri.normalize();
    if (!normalized.equals(uri)) {
      return null;
    }

    // add default port. (https://example.org -> https://example.org:443)
    if (uri.getPort() <= 0) {
      try {
        int port = uri.toURL().getDefaultPort();
        if (port > 0) {
          StringBuilder sb = new StringBuilder();
          sb.append(uri.getScheme()).append("://").
              append(uri.getHost()).append(":").append(port);

          if (uri.getRawPath() != null) sb.append(uri.getRawPath());
          if (uri.getRawQuery() != null) sb.append("?").append(uri.getRawQuery());
          if (uri.getRawFragment() != null) sb.append("#").append(uri.getRawFragment());
          uri = new URI(sb.toString());

        } else
          return null;
      } catch (Throwable e) {
        return null;
      }
    }

    return uri;
  }

  /**
   * Percent-encodes every UTF-8 byte outside printable ASCII or in the listed delimiter set, e.g.
   * "[" becomes "%5B" and "é" becomes "%C3%A9"; '%' itself is escaped, so "%41" becomes "%2541".
   */
  private static String encodeUri(String input) {
    byte[] bytes = null;
    try {
      bytes = input.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      return input;
    }

    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      int low = b & 0xFF;

      if (low > 0x20 && low <= 0x7E && low != '%' && low != '"' && low != '<' && low != '>'
          && low != '\\' && low != '^' && low != '`' && low != '{' && low != '|' && low != '}'
          && low != '[' && low != ']') {
        sb.append((char) low);
      } else {
        sb.append(String.format("%%%02X", low));
      }
    }

    return sb.toString();
  }

  private static boolean isAbsolutePath(String localPath) {
    if (hasControlChars(localPath)) {
      return false;
    }

    // only checks '^[A-Za-z]:/';
    if (localPath.length() >= 2 && Character.isLetter(localPath.charAt(0))
        && localPath.charAt(1) == ':') {
      // A bare drive such as "c:" is not absolute; "c:/x" is.
      return localPath.length() != 2;
    }

    return localPath.startsWith("/");
  }

  private static boolean hasControlChars(String input) {
    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);
      if (c <= 0x1F || c == 0x7F) {
        return true;
      }
    }
    return false;
  }

  private ResourceLocator(String location, SourceType type) {
    this.location = location;
    this.type = type;
  }
}
