package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.repository.OZRepositoryConst;
import oz.framework.log.RecentLogData;
import oz.framework.monitor.MonitoredService;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.usl.IOZUSLServer;
import oz.framework.errorcode.OZErrorCode;

/**
 * Base of every request the server reads from the OZ common protocol. The message handler reads
 * the class name, builds the request, calls read and then fetchMessage, which writes the
 * response. The request also reports itself to the monitor log as a MonitoredService.
 */
abstract public class OZCPRequestAbstract extends OZCPMessageAbstract implements OZRepositoryConst, MonitoredService {

    /**
	 * Request Type
	 */
    protected int type;

    /**
     * The session owner the repository login gave for the request's user, set by the message
     * handler once the session is checked; the repository calls take it as their owner.
     */
    protected Object sID = null;

    /**
     * The request's parameters as text for the monitor log, filled by read.
     */
    protected StringBuffer serviceParameter = new StringBuffer();

    private String clientIP = "";
    private long startTime = 0L;
    private int serviceStatus = 0;
    private int errorCode = -1905;
    private String errorMsg = "";
    private String errorStackTrace = "";
    private RecentLogData recentLogData;
    private OZHttpServer httpServlet;
    private OZHttpServletRequest httpRequest;
    private IOZUSLServer usl;
    private java.util.Vector[] cacheItemIDs;

    public OZCPRequestAbstract() { }

    public void read(OZDataInputStream dis) throws IOException, OZCPException {
        env.read(dis);
    }

    public void write(OZDataOutputStream dos) throws IOException, OZCPException {
        env.write(dos);
    }

    /**
     * Serves the request and writes its response; a request class that serves nothing refuses.
     */
    public void fetchMessage(OZDataOutputStream dos, OZHttpServer server, OZHttpServletRequest req) throws OZCPException {
        throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE, "Requested service is not supported in this version");
    }

    public void setType(int nType) {
        this.type = nType;
    }

    public int getType() {
        return type;
    }

    public void setSID(Object sID) {
        this.sID = sID;
    }

    public Object getSID() {
        return sID;
    }

    /**
     * Copies what the response has to carry back of the request's environment: the user, the
     * session and the protocol version agreed with the client.
     */
    public void translateEnv(Environment target) {
        target.setUser(env.getUser());
        target.setUserID(env.getUserID());
        target.setSessionID(env.getSessionID());
        target.setCPYourVersion(env.getCPYourVersion());
        target.setViewerType(env.getViewerType());
        target.setRViewerType(env.getRViewerType());
        target.setClientIP(env.getClientIP());
        target.setServerSessionTimeOut(env.getServerSessionTimeOut());
    }

    /**
     * Prefix for this request's log lines, naming the handler thread.
     */
    public String getTaskID() {
        return "[" + getThreadName() + "] ";
    }

    public String getForceDebug() {
        return env.getForceDebug();
    }

    /**
     * A request sent with a USL protocol version asks for the USL check of its items.
     */
    public boolean isUSLRequest() {
        return m_nVersion == OZ30_CP_VERSION_USL25 || m_nVersion == OZ30_CP_VERSION_USL30;
    }

    public IOZUSLServer getUSL() {
        return usl;
    }

    public void setUSL(IOZUSLServer usl) {
        this.usl = usl;
    }

    public void setHttpServlet(OZHttpServer httpServlet) {
        this.httpServlet = httpServlet;
    }

    public OZHttpServer getHttpServlet() {
        return httpServlet;
    }

    public void setHttpRequest(OZHttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    public OZHttpServletRequest getOZHttpRequest() {
        return httpRequest;
    }

    /**
     * The container's javax request, or null outside a servlet container or for a jakarta one.
     */
    public javax.servlet.http.HttpServletRequest getHttpRequest() {
        if (httpRequest == null)
            return null;
        Object r = httpRequest.getHttpServletRequest();
        return (r instanceof javax.servlet.http.HttpServletRequest) ? (javax.servlet.http.HttpServletRequest) r : null;
    }

    /**
     * The container's request object as it is, for USL servers written against Servlet 5.
     */
    public Object getHttpRequest_Servlet5() {
        return httpRequest == null ? null : httpRequest.getHttpServletRequest();
    }

    /**
     * Where the request records the repository items its result depends on, for the export
     * cache; null when the cache is not used.
     */
    public java.util.Vector[] getCacheItemIDs() {
        return cacheItemIDs;
    }

    public void setCacheItemIDs(java.util.Vector[] cacheItemIDs) {
        this.cacheItemIDs = cacheItemIDs;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setServiceOK() {
        this.serviceStatus = 9001;
        this.errorCode = -1905;
        this.errorMsg = "";
        this.errorStackTrace = "";
    }

    public void setServiceFail(int errorCode, String errorMsg, String errorStackTrace) {
        this.serviceStatus = 9002;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorStackTrace = errorStackTrace;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStackTrace() {
        return errorStackTrace;
    }

    // MonitoredService

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThreadName() {
        return Thread.currentThread().getName();
    }

    public int getServiceCode() {
        return getType();
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public String getServiceParameterString() {
        return serviceParameter.toString();
    }

    public String getDBSessionIDList() {
        return "";
    }

    public String getDBConns() {
        return "";
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setRecentLogData(RecentLogData logData) {
        this.recentLogData = logData;
    }

    public RecentLogData getRecentLogData() {
        return recentLogData;
    }

    public static boolean RPIsUnknownID(String id) {
        return (id.equals("-1") || id.equals(""));
    }

    public static boolean RPIsRootCategory(String category) {
        return (category.equals("0") || category.equals("/"));
    }

    public static boolean RPIsRootGroup(String group) {
        return (group.equals("0") || group.equals("/"));
    }
}
