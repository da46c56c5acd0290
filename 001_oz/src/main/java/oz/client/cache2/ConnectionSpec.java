package oz.client.cache2;

import app.core.StringRef;

/**
 * One request for a repository item: its URL, where the bytes go, the extended URL found on the
 * way, and how to fetch it.
 */
public class ConnectionSpec {
    public StringRef url;
    public StringRef result;
    public StringRef extUrl;
    public boolean fetchAll;
    public boolean noCache;
    public boolean throwUp;

    /**
     * fetchAll defaults to true and extUrl to a StringRef holding null.
     */
    public ConnectionSpec(StringRef url, StringRef result, boolean noCache) {
        this(url, result, noCache, true);
    }

    public ConnectionSpec(StringRef url, StringRef result, boolean noCache, boolean fetchAll) {
        this(url, result, new StringRef(null), noCache, fetchAll);
    }

    public ConnectionSpec(StringRef url, StringRef result, StringRef extUrl, boolean noCache, boolean fetchAll) {
        this.url = url;
        this.result = result;
        this.extUrl = extUrl;
        this.fetchAll = fetchAll;
        this.noCache = noCache;
        // Every new request reports its errors to the caller.
        this.throwUp = true;
    }
}
