package common.io.net;

import javax.net.ssl.SSLContext;

/** Makes sure the JDK's default TLS context is set up before the first https connection. */
public class SslSupport {
    public static void init() throws java.security.NoSuchAlgorithmException {
        SSLContext.getDefault();
    }
}
