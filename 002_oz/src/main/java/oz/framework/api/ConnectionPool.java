package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkConnectionPoolAPI;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolStatus;

public class ConnectionPool {
    OZFrameworkConnectionPoolAPI connectionPoolApi;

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
    public ConnectionPool(String host, int port, String user, String password,
    boolean ssl) throws OZCPException {
        // A null productName means the target is not a cluster.
        this.connectionPoolApi = new OZFrameworkConnectionPoolAPI(host, port,
                user, password, ssl, null);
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
    public ConnectionPool(String host, int port, String user, String password,
    boolean ssl, String productName) throws OZCPException {
        this.connectionPoolApi = new OZFrameworkConnectionPoolAPI(host, port,
                user, password, ssl, productName);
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
    public ConnectionPool(String host, int port, String user, String password)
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
    public ConnectionPool(String host, int port, String user, String password,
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
    public ConnectionPool(String host, int port, String user, String password,
    boolean ssl, boolean isAppendPassword) throws OZCPException {
        this.connectionPoolApi = new OZFrameworkConnectionPoolAPI(host, port,
                user, password,
                ssl, isAppendPassword, null);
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
    public ConnectionPool(String host, int port, String user, String password,
    boolean ssl, boolean isAppendPassword, String productName)
    throws OZCPException {
        this.connectionPoolApi = new OZFrameworkConnectionPoolAPI(host, port,
                user, password,
                ssl, isAppendPassword,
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
    public ConnectionPool(String host, String portOrSSLParam, String userID,
            boolean isSSL) throws OZCPException {
        // There is no password parameter here, and the port or SSL setting is passed as a String
        // rather than an int.
        this.connectionPoolApi = new OZFrameworkConnectionPoolAPI(host,
                portOrSSLParam, userID, isSSL, null);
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
    public ConnectionPool(String host, String portOrSSLParam, String userID,
            boolean isSSL, String productName) throws OZCPException {
        this.connectionPoolApi = new OZFrameworkConnectionPoolAPI(host,
                portOrSSLParam, userID, isSSL, productName);
    }
    
    /**
     * ID/Password 인증이 사용되는 Server에 접속할 때 사용.
     *
     * @param host Host Name.
     * @param portOrSSLParam Fort/SSL Port.
     * @param userID User ID
     * @throws OZCPException OZCPException.
     */
    public ConnectionPool(String host, String portOrSSLParam, String userID)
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
    public ConnectionPool(String host, String portOrSSLParam, String userID,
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
    public ConnectionPool(String host, String portOrSSLParam, String userID,
            boolean isSSL, boolean isAppendPassword)
    throws OZCPException {
        this.connectionPoolApi = new OZFrameworkConnectionPoolAPI(host,
                portOrSSLParam, userID, isSSL,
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
    public ConnectionPool(String host, String portOrSSLParam, String userID,
            boolean isSSL, boolean isAppendPassword, String productName)
    throws OZCPException {
        this.connectionPoolApi = new OZFrameworkConnectionPoolAPI(host,
                portOrSSLParam, userID, isSSL,
                isAppendPassword, productName);
    }

    /**
     * Pool 이름에 해당하는 Pool 설정 정보를 리턴한다.
     *
     * @param poolName Pool 이름
     * @return ConnectionPoolInfo db의 접속 정보를 가지고 있는 ConnectionPoolInfo.
     * @throws OZCPException OZCPException.
     */
    public ConnectionPoolInfo getPoolInfo(String poolName)
    throws OZCPException {
        return this.connectionPoolApi.getPoolInfo(poolName);
    }

    /**
     * 현재 설정되어 있는 모든 Pool의 상태를 리턴 한다.
     *
     * @return ConnectionPoolStatus[] ConnectionPool 상태 정보를 가지고 있는 array.
     * @throws OZCPException OZCPException.
     */
    public ConnectionPoolStatus[] getPoolStatusList() throws OZCPException {
        return this.connectionPoolApi.getPoolStatusList();
    }

    /**
     * 현재 설정되어 있는 정보 정보를 리턴 한다.
     *
     * @return ConnectionPoolInfo[] Connection Pool 설정 정보를 가지고 있는 arrqy.
     * @throws OZCPException OZCPException.
     */
    public ConnectionPoolInfo[] getPoolInfoList() throws OZCPException {
        return this.connectionPoolApi.getPoolInfoList();
    }

    /**
     * ConnectionPool의 설정 정보를 추가.
     *
     * @param pool 추가 가능한 ConnectionPool 설정 정보.
     * @throws OZCPException OZCPException.
     */
    public void addPool(ConnectionPoolInfo pool) throws OZCPException {
        // Adds or removes pools only through the API. Call save() to make the change permanent.
        this.connectionPoolApi.addPool(pool);
    }
    
    /**
     * ConnectionPool의 설정 정보를 삭제.
     *
     * @param poolName 삭제할 ConnectionPool의 이름.
     * @throws OZCPException OZCPException.
     */
    public void removePool(String poolName) throws OZCPException {
        this.connectionPoolApi.removePool(poolName);
    }

    /**
     * ConnectionPool의 변경된 정보를 영구 저장.
     *
     * @throws OZCPException OZCPException.
     */
    public void save() throws OZCPException {
        // Persists the pool changes made so far with addPool and removePool.
        this.connectionPoolApi.save();
    }
}
