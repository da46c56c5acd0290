package common.io.url;

import java.util.ArrayList;
import java.util.List;

public class UrlAllowList {

  private final List httpEntries;
  private final List fileEntries;
  private       boolean allowAll   = false;
  private       boolean allowHttp  = false;
  private       boolean allowHttps = false;
  private       boolean allowFile  = false;

  public UrlAllowList(List list) {
    httpEntries = new ArrayList();
    fileEntries = new ArrayList();

    if (list != null) {
      for (String url : (List<String>) list) {
        if (url != null) {
          url = url.trim();
          if (url.endsWith("*")) {
            // A lone "*" allows everything and leaves the loop, so later entries are never read.
            if (url.length() == 1) {
              // allow all path
              allowAll = true;
              return;
            }
            if ("https://*".equals(url)) {
              allowHttps = true;
              continue;
            }
            if ("http://*".equals(url)) {
              allowHttp = true;
              continue;
            }
            if ("file://*".equals(url)) {
              allowFile = true;
              continue;
            }
          }
          addEntry(url);
        }
      }
    }
  }

  /**
   * Entries classified as anything but HTTP or FILE, invalid ones included, are silently dropped.
   */
  public void addEntry(String uriPath) {
    ResourceLocator locator = ResourceLocator.fromString(uriPath);
    switch (locator.type) {
      case HTTP:
        httpEntries.add(locator);
        break;

      case FILE:
        fileEntries.add(locator);
        break;
    }
  }

  /**
   * Returns whether the resource will be allowed to reference based on allow list settings.
   *
   * @param url input url string
   * @return true if the resource is allowed to reference
   */
  public boolean isAllowed(String url) {
    // An empty url is always allowed; url must not be null, since isEmpty is called on it.
    if (allowAll || url.isEmpty()) return true;

    ResourceLocator locator = ResourceLocator.fromString(url);
    switch (locator.type) {
      case INVALID:
        return false;

      case HTTP:
      case HTTP_INVALID:
        // http(s)://* will allow all protocol urls
        if (allowHttp && allowHttps) {
          return true;

        } else if (allowHttps && locator.location.startsWith("https://")) {
          return true;

        } else if (allowHttp && locator.location.startsWith("http://")) {
          return true;
        }

        // HTTP_INVALID passes only through a scheme wildcard, never through a prefix entry.
        if (locator.type == SourceType.HTTP_INVALID) {
          return false;
        }

        return startsWithAny(this.httpEntries, locator);

      case FILE:
        if (allowFile) return true;

        return startsWithAny(this.fileEntries, locator);

      default:
        return true;
    }
  }

  private boolean startsWithAny(List entries, ResourceLocator locator) {
    for (ResourceLocator entry : (List<ResourceLocator>) entries) {
      if (isWithin(locator, entry.location)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isWithin(ResourceLocator locator, String base) {
    String location = locator.location;
    if (!location.startsWith(base)) return false;
    if (location.length() == base.length() || base.endsWith("/")) return true;
    boolean http = locator.type == SourceType.HTTP;
    if (http && (base.indexOf('?') >= 0 || base.indexOf('#') >= 0)) return true;
    char next = location.charAt(base.length());
    return next == '/' || (http && (next == '?' || next == '#'));
  }
}
