package oz.framework.api;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkLogAPI;

/**
 * LogManager에 대한 Control API를 제공하는 Class.
 */
public class Log {
    OZFrameworkLogAPI logApi;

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
    public Log(String host, int port, String user, String password, boolean ssl)
    throws OZCPException {
        // A null productName means the target is not a cluster.
        this.logApi = new OZFrameworkLogAPI(host, port, user, password,
                ssl, null);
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
    public Log(String host, int port, String user, String password, boolean ssl,
    String productName) throws OZCPException {
        this.logApi = new OZFrameworkLogAPI(host, port, user, password,
                ssl, productName);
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
    public Log(String host, int port, String user, String password)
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
    public Log(String host, int port, String user, String password,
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
    public Log(String host, int port, String user, String password,
    boolean ssl, boolean isAppendPassword) throws OZCPException {
        this.logApi = new OZFrameworkLogAPI(host, port, user, password, ssl,
                isAppendPassword, null);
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
    public Log(String host, int port, String user, String password,
    boolean ssl, boolean isAppendPassword, String productName)
    throws OZCPException {
        this.logApi = new OZFrameworkLogAPI(host, port, user, password, ssl,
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
    public Log(String host, String portOrSSLParam, String userID, boolean isSSL)
    throws OZCPException {
        // There is no password parameter here, and the port or SSL setting is passed as a String
        // rather than an int.
        this.logApi = new OZFrameworkLogAPI(host, portOrSSLParam,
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
    public Log(String host, String portOrSSLParam, String userID, boolean isSSL,
    String productName) throws OZCPException {
        this.logApi = new OZFrameworkLogAPI(host, portOrSSLParam,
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
    public Log(String host, String portOrSSLParam, String userID)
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
    public Log(String host, String portOrSSLParam, String userID,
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
    public Log(String host, String portOrSSLParam, String userID, boolean isSSL,
    boolean isAppendPassword) throws OZCPException {
        this.logApi = new OZFrameworkLogAPI(host, portOrSSLParam,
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
    public Log(String host, String portOrSSLParam, String userID, boolean isSSL,
    boolean isAppendPassword, String productName) throws OZCPException {
        this.logApi = new OZFrameworkLogAPI(host, portOrSSLParam,
                userID, isSSL,
                isAppendPassword, productName);
    }

    /**
     * LogManager의 설정 내용을 리턴한다.
     *
     * @return String Configure 내용.
     * @throws OZCPException OZCPException.
     */
    public String getConfigure() throws OZCPException {
        return this.logApi.getConfigure();
    }

    /**
     * LogManager의 설정을 변경.
     *
     * @param cfgStr Configure 내용.
     * @throws OZCPException OZCPException.
     */
    public void setConfigure(String cfgStr) throws OZCPException {
        this.logApi.setConfigure(cfgStr);
    }

    /**
     * OZServer 로그 내용을 읽어들임.
     *
     * @return byte[] OZServer 로그 내용.
     * @throws OZCPException OZCPException.
     */
    public byte[] downloadLog() throws OZCPException {
        // Returns the whole log in memory as one array. For large logs, use the overload that
        // writes to a file.
        return this.logApi.downloadLog();
    }

    /**
     * OZServer 로그 내용을 읽어들임.
     *
     * @param filePath 파일 저장 경로.
     * @throws OZCPException OZCPException.
     * @throws IOException 로그 내용을 얻지 못했을 때  exception.
     */
    public void downloadLog(String filePath) throws OZCPException, IOException {
        // Writes the log to filePath, which may throw IOException in addition to OZCPException.
        this.logApi.downloadLog(filePath);
    }

    /**
     * OZServer OZ Logger 우선순위 설정 내용을 변경.
     *
     * @param logPriority OZ Logger 우선순위 설정 Stream.
     * @throws OZCPException OZCPException.
     */
    public void setPriority(String logPriority) throws OZCPException {
        this.logApi.setPriority(logPriority);
    }
}
