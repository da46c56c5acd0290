package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkCacheAPI;
import oz.util.SortProperties;

/**
 * CacheManager에 대한 Control API를 제공하는 Class.
 */
public class Cache {
    OZFrameworkCacheAPI cacheApi;

    /**
     * 인증이 필요 없는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param port Fort/SSL Port.
     * @param user User Name.
     * @param password Password.
     * @param ssl Use SSL.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, int port, String user, String password,
    boolean ssl) throws OZCPException {
        // A null productName means the target is not a cluster.
        this.cacheApi = new OZFrameworkCacheAPI(host, port, user,
                password, ssl,
                null);
    }

    /**
     * 인증이 필요 없는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param port Fort/SSL Port.
     * @param user User Name.
     * @param password Password.
     * @param ssl Use SSL.
     * @param productName If you use Cluster.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, int port, String user, String password,
    boolean ssl, String productName) throws OZCPException {
        this.cacheApi = new OZFrameworkCacheAPI(host, port, user,
                password, ssl,
                productName);
    }

    /**
     * 인증이 필요 없는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param port Fort Port.
     * @param user User Name.
     * @param password Password.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, int port, String user, String password)
    throws OZCPException {
        // Same as the five-argument form with ssl set to false.
        this(host, port, user, password, false);
    }

    /**
     * 인증이 필요 없는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param port Fort Port.
     * @param user User Name.
     * @param password Password.
     * @param productName If you use Cluster.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, int port, String user, String password,
    String productName) throws OZCPException {
        // Same as the six-argument form with ssl set to false.
        this(host, port, user, password, false, productName);
    }

    /**
     * 인증이 필요 없는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param port Fort/SSL Port.
     * @param user User Name.
     * @param password Password.
     * @param ssl Use SSL.
     * @param isAppendPassword Authenticate to OZServer with UserName + Passwrod.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, int port, String user, String password,
    boolean ssl, boolean isAppendPassword) throws OZCPException {
        this.cacheApi = new OZFrameworkCacheAPI(host, port, user,
                password, ssl,
                isAppendPassword,
                null);
    }

    /**
     * 인증이 필요 없는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param port Fort/SSL Port.
     * @param user User Name.
     * @param password Password.
     * @param ssl Use SSL.
     * @param isAppendPassword Authenticate to OZServer with UserName + Passwrod.
     * @param productName If you use Cluster.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, int port, String user, String password,
    boolean ssl, boolean isAppendPassword, String productName)
    throws OZCPException {
        this.cacheApi = new OZFrameworkCacheAPI(host, port, user,
                password, ssl,
                isAppendPassword,
                productName);
    }

    /**
     * ID/Password 인증이 사용되는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param portOrSSLParam Fort/SSL Port.
     * @param userID User ID
     * @param isSSL SSL Use.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, String portOrSSLParam, String userID,
            boolean isSSL) throws OZCPException {
        // There is no password parameter here, and the port or SSL setting is passed as a String
        // rather than an int.
        this.cacheApi = new OZFrameworkCacheAPI(host, portOrSSLParam,
                userID, isSSL, null);
    }

    /**
     * ID/Password 인증이 사용되는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param portOrSSLParam Fort/SSL Port.
     * @param userID User ID
     * @param isSSL SSL Use.
     * @param productName If you use Cluster.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, String portOrSSLParam, String userID,
            boolean isSSL, String productName) throws OZCPException {
        this.cacheApi = new OZFrameworkCacheAPI(host, portOrSSLParam,
                userID, isSSL, productName);
    }

    /**
     * ID/Password 인증이 사용되는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param portOrSSLParam Fort/SSL Port.
     * @param userID User ID
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, String portOrSSLParam, String userID)
    throws OZCPException {
        // Delegates with isSSL set to false and productName set to null.
        this(host, portOrSSLParam, userID, false);
    }

    /**
     * ID/Password 인증이 사용되는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param portOrSSLParam Fort/SSL Port.
     * @param userID User ID
     * @param productName If you use Cluster.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, String portOrSSLParam, String userID,
            String productName) throws OZCPException {
        // Delegates with isSSL set to false.
        this(host, portOrSSLParam, userID, false, productName);
    }

    /**
     * ID/Password 인증이 사용되는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param portOrSSLParam Fort/SSL Port.
     * @param userID User ID
     * @param isSSL SSL Use.
     * @param isAppendPassword Authenticate to OZServer with UserName + Passwrod.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, String portOrSSLParam, String userID,
            boolean isSSL, boolean isAppendPassword) throws OZCPException {
        this.cacheApi = new OZFrameworkCacheAPI(host, portOrSSLParam,
                userID, isSSL,
                isAppendPassword, null);
    }

    /**
     * ID/Password 인증이 사용되는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param portOrSSLParam Fort/SSL Port.
     * @param userID User ID
     * @param isSSL SSL Use.
     * @param isAppendPassword Authenticate to OZServer with UserName + Passwrod.
     * @param productName If you use Cluster.
     * @throws OZCPException OZCPException.
     */
    public Cache(String host, String portOrSSLParam, String userID,
            boolean isSSL, boolean isAppendPassword, String productName)
    throws OZCPException {
        this.cacheApi = new OZFrameworkCacheAPI(host, portOrSSLParam,
                userID, isSSL,
                isAppendPassword,
                productName);
    }

    /**
     * CacheManager의 설정을 가지고 있는 Properties를 리턴한다.
     *
     * @return Properties CacheManager의 설정에 대한 Properties.
     * @throws OZCPException OZCPException.
     */
    public SortProperties getCacheConfiguration() throws OZCPException {
        return this.cacheApi.getCacheConfiguration();
    }

    /**
     * CacheManager의 설정을 변경.
     *
     * @param props CacheManager의 속성을 가지고 있는 Properties.
     * @throws OZCPException OZCPException.
     */
    public void setCacheConfiguration(SortProperties props)
    throws OZCPException {
        // Sends the properties to the server. Whether and when they are persisted is decided by
        // the cache API.
        this.cacheApi.setCacheConfiguration(props);
    }
}
