package oz.client.cache2;

import app.core.StringRef;

public class ConnectionSpec {
    public StringRef source;
    public StringRef target;
    public StringRef buffer;
    public boolean reversed;
    public boolean keepOpen;
    public boolean active;

    /**
     * keepOpen defaults to true and buffer to a StringRef holding null.
     */
    public ConnectionSpec(StringRef source, StringRef target, boolean reversed) {
        this(source, target, reversed, true);
    }

    public ConnectionSpec(StringRef source, StringRef target, boolean reversed, boolean keepOpen) {
        this(source, target, new StringRef(null), reversed, keepOpen);
    }

    public ConnectionSpec(StringRef source, StringRef target, StringRef buffer, boolean reversed, boolean keepOpen) {
        this.source = source;
        this.target = target;
        this.buffer = buffer;
        this.reversed = reversed;
        this.keepOpen = keepOpen;
        // Every new connection starts active, whatever the constructor.
        this.active = true;
    }
}
