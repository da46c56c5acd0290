package common.io.net;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The response stream of a URL connection, passed through as it is. */
public class InputStreamWrapper extends FilterInputStream {
    public InputStreamWrapper(InputStream in) {
        super(in);
    }
}
