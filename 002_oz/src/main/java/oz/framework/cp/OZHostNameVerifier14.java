/*
 * Host name check that hands off to HttpsURLConnection's current default verifier, but rejects
 * every host when that default is this class itself, which would otherwise call back into itself.
 */
package oz.framework.cp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class OZHostNameVerifier14 implements HostnameVerifier {

  public boolean verify(String hostname, SSLSession session) {
    HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    if (defaultVerifier instanceof OZHostNameVerifier14) {
      return false;
    }
    return defaultVerifier.verify(hostname, session);
  }

}
