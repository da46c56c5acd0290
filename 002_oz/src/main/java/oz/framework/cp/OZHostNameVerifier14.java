package oz.framework.cp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class OZHostNameVerifier14 implements HostnameVerifier {

  public boolean verify(String hostname, SSLSession session) {
    return true;
  }

}
