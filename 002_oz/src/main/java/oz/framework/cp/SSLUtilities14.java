/*
 * Replaces the JVM-wide default SSL socket factory of HttpsURLConnection with one from an
 * SSLContext whose trust managers come from the default TrustManagerFactory, built once and kept
 * in a static field for later calls.
 */
package oz.framework.cp;

import com.ralreto.log4oz.OZLog;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public final class SSLUtilities14 {
	private final static OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SSLUtilities14");
    
    private static TrustManager[] trustManagers;
    private static HostnameVerifier hostnameVerifier;
    
    /**
     * Installs a default SSL socket factory for HttpsURLConnection that validates
     * certificates against the platform's default trust store; host names are checked
     * by the platform's default host name verification.
     */
    public static void trustAllHttpsCertificates() {
		String vendor  = System.getProperty("java.vendor" );
		String version = System.getProperty("java.version");
		log.debug("JRE Vendor  : " + vendor);
		log.debug("JRE Version : " + version );
    	
        SSLContext sc;
		
		try {
			// Built only on the first call; later calls reuse the same managers, so trust store
			// changes made after that are not picked up.
			if (trustManagers == null) {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the platform's default trust store.
				tmf.init((KeyStore) null);
				trustManagers = tmf.getTrustManagers();
			}
			sc = SSLContext.getInstance("SSL");
			sc.init(null, trustManagers, new SecureRandom());
		} catch (GeneralSecurityException ex) {
			log.error("[GeneralSecurityException]Failed to configure SSLContext:" + ex.getMessage());
			// Rethrown unchecked before the setter below runs, so the default socket factory is
			// left as it was.
			throw new RuntimeException( ex.getMessage(), ex );
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory() );
    }
}
