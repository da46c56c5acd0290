/*
 * A servlet that boots the report server framework once per JVM, however many servlet instances
 * the container creates, and hands every HTTP request and report-building call to a fresh
 * OZHttpServer. init runs bootFramework, which reads paths, log and mail settings, XML parser
 * properties and the license, then builds the shared ResourceManager. init then creates the
 * request handlers and publishes them to static fields of OZHttpServer. Static state
 * (pathProperties, resourceManager, instanceCount, recentLogData) is shared by all instances and
 * reference-counted, so only the last destroy releases the framework. Optional status mails
 * bracket start and stop, using a log snapshot taken just before each.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oz.dm.VersionInfo;
import oz.dm.meta.OZDataModuleImpl;
import oz.framework.html5manager.Html5ManagerHandler;
import oz.framework.log.OZErrorSendMail;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.framework.mail.OZMailManager;
import oz.framework.svgviewer.SVGViewerHandler;
import oz.framework.ws.OZWebServiceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZServletException;
import oz.server.servlet.HttpRequestAdapter;
import oz.system2.LicenseChecker;
import oz.util.OZServerSystem;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.TokenDelete;
import oz.xml.ParserFactory;
import oz.xml.PropertiesLoader;

public class OZServlet extends HttpServlet implements MainService {
    /**
     * Product name passed with MAJOR_VERSION to LicenseHandler.check, so it must match what the
     * license file expects for this servlet.
     */
    public static final String PRODUCT_NAME = "OZ-SERVER-FRAMEWORK-SERVLET";
    public static final String MAJOR_VERSION = OZSERVERFRAMEWORKVER.getMajor();
    public static final String MINOR_VERSION = OZSERVERFRAMEWORKVER.getMinor();
    public static final String VERSION = OZSERVERFRAMEWORKVER.getVersion();
    
    /**
     * Name of the servlet init parameter whose value becomes the home path handed to
     * PathProperties; init also prints it.
     */
    public static final String OZSERVER_HOME = "OZSERVER_HOME";
    
    /**
     * Set by configure and cleared by releaseFramework; shared by all servlet instances.
     */
    private static PathProperties pathProperties;
    /**
     * Built once by the first instance to boot and used by every later instance; null before boot
     * and after the last release.
     */
    private static ResourceManager resourceManager;
    private MessageHandler messageHandler;
    private SOAPHandler soapHandler;
    private SVGViewerHandler svgViewerHandler;
    private Html5ManagerHandler html5ManagerHandler;
    /**
     * Number of instances that have entered bootFramework and not yet been released; read and
     * changed only inside the static synchronized boot and release methods.
     */
    private static int instanceCount = 0;
    private static boolean firstEntered = false;
    private static boolean integrationToServerTried = false;
    private static boolean webConsole = false;
    /**
     * Created in init only when the web console is on and the repository type is at least 2;
     * destroy shuts it down only when it is not null.
     */
    ScheduledExecutorService scheduler = null;
    
    /**
     * Plain delegation to the request adapter's own parameter lookup.
     */
    public static String getServletParameter(OZHttpServletRequest detail, String paramName){
        return detail.getParameter(paramName);
    }
    
    /**
     * <OZ Server Framework> 최초 servlet 호출시 초기화
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        OZServer.printSystemInfo(this);
        System.out.println("Loaded the OZ Servlet " + VERSION);
        System.out.println("Get OZSERVER_HOME init parameter -> " + config.getInitParameter(OZSERVER_HOME));
        
        // Must come first: every later step reads resourceManager or OZLogManager, which exist
        // only after the first boot has finished.
        bootFramework(config);  
        // Runs on every instance, so with several instances the shared manager ends up pointing at
        // whichever one ran init last.
        resourceManager.setService(this);
        messageHandler = new oz.server.MessageHandler(resourceManager);
        // The SOAP handler is created only when the web service manager reports web service as
        // enabled; otherwise soapHandler stays null and null is published to OZHttpServer below.
        if(ResourceManager.getInstance().getWebServiceManager().getISWebService()){
					soapHandler = new oz.server.SOAPHandler();
				}		
        svgViewerHandler = new SVGViewerHandler();
        html5ManagerHandler = new oz.framework.html5manager.Html5ManagerHandler();
        // The health check is started only when the SVG viewer manager's checker flag is on;
        // OZHttpServer.mngr is set just before, since the check runs through OZHttpServer.
        boolean checkerActive = resourceManager.getSVGViewerManager().getCheckerActive();
        OZHttpServer.mngr = resourceManager;
        if(checkerActive){
            OZHttpServer.healthCheckStart();
        }
        if(OZLogManager.getInstance().getViewerDebugActive()){
            OZHttpServer.viewerDebugFileCheck();
        }
        // Sends mail only if mail is active and configure captured a log snapshot during the first
        // boot; a second instance finds the snapshot already cleared and sends nothing.
        sendStatusMail("Start");
				ResourceManager.getInstance().getWebServiceManager();	
				webConsole = OZWebServiceManager.getWebConsole();
				
				int repositoryTypeAsInt = resourceManager.getRepositoryAdapter().getRepositoryTypeAsInt();
        // The token-cleanup job is scheduled only when both the web console flag is set and the
        // repository type number is 2 or higher.
        if(webConsole && repositoryTypeAsInt>=2){ 
            
            scheduler = Executors.newScheduledThreadPool(1);
            
            try
            {
                // With 1 and 43200 in seconds, the first run comes one second after init and each
                // later run 12 hours after the previous start.
                TokenDelete tokenDelete = new TokenDelete();
                // runs every 12 hours
                scheduler.scheduleAtFixedRate(tokenDelete, 1L, 43200L, TimeUnit.SECONDS);
                
            }
            catch (Throwable t)
            {
                // A failure while scheduling is only printed, so init still completes and the
                // handlers below are still published.
                System.out.println(t.getMessage());
            }
        }
        // OZHttpServer holds these handlers in static fields, so every instance's init overwrites
        // them and requests use the last values set.
        OZHttpServer.soapHandler = soapHandler;
        OZHttpServer.msghandler = messageHandler;
        OZHttpServer.svgHandler = svgViewerHandler;
        OZHttpServer.isWebconsole = webConsole;
        OZHttpServer.html5Handler = html5ManagerHandler;
    }
    
    /**
     * Always throws; this servlet cannot stop or pause itself and leaves its lifecycle to the
     * container.
     */
    public synchronized void stop(boolean pause) {
        throw new RuntimeException("The OZ Servlet Server do not support self stopping.");
    }
    
    public synchronized void restart() {
        throw new RuntimeException("The OZ Servlet Server do not support self restarting.");
    }
    
    /**
     * Always throws, like stop and restart.
     */
    public void stopForNTService() {
        throw new RuntimeException("The OZ Servlet Server do not support self stopping.");
    }
    
    @Override
    public void destroy() {
    	// The snapshot is taken first so that sendStatusMail below has a starting point for the
    	// Stop mail.
    	captureRecentLogs();
        OZHttpServer.healthCheckStop();
        OZHttpServer.viewerDebugFileCheckStop();
        
        // After shutdown no further periodic runs of the token cleanup are started; scheduler is
        // null when init did not schedule it.
        if(scheduler != null){
            scheduler.shutdown();
        }
        
        super.destroy();
        // The Stop mail goes out before releaseFramework, while the log manager's appenders are
        // still in place.
        sendStatusMail("Stop");
        releaseFramework();
    }
    
    /**
     * servlet doPost() 메소드 호출
     *
     * @param httpRequest
     * @param httpResponse
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    public void doPost(HttpServletRequest httpRequest,
                       HttpServletResponse httpResponse) throws javax.servlet.ServletException, java.io.IOException {
    	// Each request gets its own OZHttpServer, and the servlet request, response and context
    	// are wrapped in adapters before the handoff.
    	try {
    		OZHttpServer ozServer= new OZHttpServer(this);
            
            ozServer.doPost(new HttpRequestAdapter(httpRequest),
                            new oz.server.servlet.HttpResponseAdapter(httpResponse),
                            new oz.server.servlet.ServletContextAdapter(this.getServletContext()));
        } catch (OZServletException e) {
            // OZServletException is rethrown as a ServletException keeping the message and the
            // cause; IOException passes through unchanged.
            throw new javax.servlet.ServletException(e.getMessage(), e);
        }
    }

    /**
     * servlet doDelete() 메소드 호출
     *
     * @param req
     * @param res
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    protected void doDelete(HttpServletRequest req,
                            HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException {        
        // Same per-request handoff as doPost, for DELETE.
        try {
        		OZHttpServer ozServer= new OZHttpServer(this);
            ozServer.doDelete(new HttpRequestAdapter(req),
                              new oz.server.servlet.HttpResponseAdapter(res),
                              new oz.server.servlet.ServletContextAdapter(this.getServletContext()));
        } catch (OZServletException e) {
            throw new javax.servlet.ServletException(e.getMessage(), e);
        }
    }

    /**
     * servlet doOptions() 메소드 호출
     *
     * @param req
     * @param res
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    protected void doOptions(HttpServletRequest req,
                             HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException {
        // Replaces the container's own OPTIONS handling, so the reply comes entirely from
        // OZHttpServer.doOptions.
        try {
        		OZHttpServer ozServer= new OZHttpServer(this);
            ozServer.doOptions(new HttpRequestAdapter(req),
                               new oz.server.servlet.HttpResponseAdapter(res),
                               new oz.server.servlet.ServletContextAdapter(this.getServletContext()));
        } catch (OZServletException e) {
            throw new javax.servlet.ServletException(e.getMessage(), e);
        }
    }

    /**
     * servlet doPut() 메소드 호출
     *
     * @param req
     * @param res
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    protected void doPut(HttpServletRequest req,
                         HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException {
        // Same per-request handoff as doPost, for PUT.
        try {
        	OZHttpServer ozServer= new OZHttpServer(this);        	
            ozServer.doPut(new HttpRequestAdapter(req),
                           new oz.server.servlet.HttpResponseAdapter(res),
                           new oz.server.servlet.ServletContextAdapter(this.getServletContext()));
        } catch (OZServletException e) {
            throw new javax.servlet.ServletException(e.getMessage(), e);
        }
    }

    /**
     * servlet doGet() 메소드 호출
     *
     * @param httpRequest
     * @param httpResponse
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    public void doGet(HttpServletRequest httpRequest,
                      HttpServletResponse httpResponse) throws javax.servlet.ServletException, java.io.IOException {
        // HEAD requests also arrive here, because HttpServlet's default doHead calls doGet and
        // discards the body.
        try {
        		OZHttpServer ozServer= new OZHttpServer(this);
            ozServer.doGet(new HttpRequestAdapter(httpRequest),
                           new oz.server.servlet.HttpResponseAdapter(httpResponse),
                           new oz.server.servlet.ServletContextAdapter(this.getServletContext()));
        } catch (OZServletException e) {            
            throw new javax.servlet.ServletException(e.getMessage(), e);
        }
    }

    /**
     * configure
     *
     * @param homepath
     * @param runningPath
     * @param properties
     * @throws javax.servlet.ServletException
     */
    private static void configure(String homepath,
                                  String runningPath,
                                  Hashtable properties) throws ServletException {
        // Cleared before anything else is built, so the data module runs in server mode for the
        // rest of the boot.
        OZDataModuleImpl.fromDesigner = false;
        try {
            pathProperties =
                    new PathProperties(homepath, runningPath);
            // The mail and log managers are constructed only for their side effects; neither
            // instance is kept here, and later code reaches them through static methods.
            new OZMailManager(pathProperties.getOZMailManagerConfigFileName());
            new OZLogManager(pathProperties.getLogConfigureFileName());
            // Must follow the log manager's construction, because captureRecentLogs goes through
            // OZLogManager.getInstance(); it saves the snapshot later used for the Start mail.
            captureRecentLogs();
            OZLog log =
                    OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");
            OZServerSystem.saveServerInformation(log,
                                                 pathProperties.getHomeDir(),
                                                 pathProperties.getSecurityPolicyConfigureFileName());
            String msg;
            
            try {
                // Parser properties are set before the license check and before ResourceManager is
                // built; an unreadable XML configuration file stops the boot with a
                // ServletException.
                ParserFactory.setProperties(PropertiesLoader.load(pathProperties.getXMLConfigureFileName()));                
                log.info("Set XML parser properties.");                
            } catch (java.io.IOException e) {
                msg = "Fail to read xml properties file";
                log.fatal(msg, e);
                throw new ServletException(msg + " : " + e);
            }
            System.out.println("servlet init2: check license: " + pathProperties.getLicenseFileName());
            // A null message means the license check passed; any other value is logged as fatal
            // and becomes the ServletException message. The properties table carries the
            // ServletConfig under INIT_CONFIG.
            msg = LicenseHandler.check(pathProperties.getLicenseFileName(),
                                       PRODUCT_NAME,
                                       MAJOR_VERSION, 1, properties);
            if (msg != null) {
                log.fatal(msg);
                throw new ServletException(msg);
            }
            System.out.println("License is OK");
            // resourceManager stays null until this point, so a failure anywhere above leaves
            // nothing for releaseFramework to release.
            resourceManager = new ResourceManager();
            resourceManager.initialize();
        } catch (ManagerException e) {
            // Only ManagerException is converted here; other exceptions and errors propagate to
            // bootFramework, which catches Throwable.
            throw new ServletException("<OZ Servlet> Error in configure. : " + e.getAllInformation());
        }
    }

    /**
     * release framework
     */
    private static synchronized void releaseFramework() {
        OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");

        // Reference count: with two instances booted the first destroy lowers 2 to 1 and returns,
        // and the second finds 1, resets to 0 and really releases.
        if (instanceCount > 1) {
            instanceCount--;
            log.info("OZServlet instance : " + instanceCount);
            return;
        } else {
            // Reached with a count of 1 or less, including the failure path of bootFramework,
            // where the count is 1.
            instanceCount = 0;
        }
        log.info("Stopping OZ Servlet ..... ");
        if (resourceManager != null) {
            resourceManager.release();
            resourceManager = null;
        }
        log.info("Released all resources");
        log.info("Fine.");
        // Appenders are dropped on both the server logger and the base logger; only the base
        // logger is checked for null first.
        log.removeAllAppenders();
        log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer());
        if (log != null) {
            log.removeAllAppenders();
        }
        // Clearing the static state lets a later init boot the framework again from scratch.
        pathProperties = null;
    }

    /**
     * boot framework
     *
     * @param config
     * @throws javax.servlet.ServletException
     */
    private static synchronized void bootFramework(ServletConfig config) throws ServletException {
        // Counted before the check, so the first caller moves 0 to 1 and boots, while a second
        // caller moves 1 to 2 and reuses the static state already built.
        instanceCount++;
        if (instanceCount > 1) {
            System.out.println("OZServlet Instance count... " + instanceCount);
            return;
        }

        try {
            // INIT_CONFIG gives the license check access to the servlet configuration.
            Hashtable properties = new Hashtable();
            properties.put("INIT_CONFIG", config);
            // May be null when the init parameter is absent; it is passed on unchanged to
            // PathProperties.
            String homepath = config.getInitParameter(OZSERVER_HOME);
            String runningPath = null;

            try {
                if (null != config) {
                    ServletContext ctx = config.getServletContext();
                    if (null != ctx) {
                        // getRealPath can return null when the container cannot map the path to a
                        // directory, and any Throwable here is only printed, so runningPath may
                        // stay null.
                        runningPath = ctx.getRealPath("/");
                    }
                }
            } catch (Throwable t) {
                System.out.println("Error getting running path; " + t.getMessage());
            }

            // configure must finish before the logger is fetched and before loadingFramework,
            // since it creates both the log manager and resourceManager.
            configure(homepath, runningPath, properties);
            OZLog log =
                    OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");
            // Loads the framework through the resource manager that configure just initialized.
            resourceManager.loadingFramework();
            logSystemInfo(config);
            log.info("OZ Servlet is ready up.");
        } catch (Throwable e) {
            e.printStackTrace();
            OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server").
                    fatal(e);
            // Releasing on failure resets instanceCount from 1 to 0, so a later init attempt boots
            // again instead of skipping; every Throwable, errors included, is rethrown as a
            // ServletException.
            releaseFramework();
            throw new ServletException(e);
        }
    }

    /**
     * logging system info.
     *
     * @param config
     */
    private static void logSystemInfo(ServletConfig config) {
        OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");
        log.info("OS Name            : " + System.getProperty("os.name"));
        log.info("OS Version         : " + System.getProperty("os.version"));
        log.info("Java Vendor        : " + System.getProperty("java.vendor"));
        log.info("Java Version       : " + System.getProperty("java.version"));
        log.info("Hostname           : " + LicenseChecker.getHostname());
        try {
            int count = LicenseChecker.getAvailableProcessors();
            // The processor count is logged only when it is at least 1; any exception from the
            // lookup is ignored.
            if (count >= 1) {
                log.info("CPU Count          : " + count);
            }
        } catch (Exception e) {
            // Do nothing.
        }
        // Container info and running path fall back to "unknown" when the servlet context is null.
        ServletContext ctx = config.getServletContext();
        log.info("Servlet Container  : " +
                 (null == ctx? "unknown" : ctx.getServerInfo()));
        try {
            log.info("Running Path       : " +
                     (null == ctx? "unknown" : ctx.getRealPath("/")));
        } catch (Exception e) {
            // Do nothing
        }
        try {
            // An empty array makes ips[0] throw ArrayIndexOutOfBoundsException and a null array
            // throws NullPointerException; both are RuntimeExceptions and lead to the "Can not
            // detect" line.
            String[] ips = LicenseChecker.getSystemIPs();
            int index = 0;
            // The first address is written with the label, and addresses 2 onward go on indented
            // lines; with three IPs the output is [1th], [2th] and [3th].
            log.info("system.IPs         : [" + (index + 1) + "th] " + ips[index]);
            for (int i = index + 1; i < ips.length; i++) {
                log.info("                     [" + (i + 1) + "th]" + ips[i]);
            }
        } catch (RuntimeException e) {
            log.info(
                    "system.IPs         : Can not detect IP Address of this machine");
        }
        log.info("  ------------------------------------------------  ");
        log.info("  OZ Version Info.");
        log.info("   OZ Server                : " + VERSION);
        log.info("  ------------------------------------------------  ");
        log.info("   OZ Common Protocol");
        log.info("      Protocol              : 2007");
        log.info("   OZ DataModule");
        log.info("      Streaming Protocol    : " + VersionInfo.STREAMING);
        log.info("  ------------------------------------------------  ");
        log.info("   License expiration date  : " + LicenseChecker.getExpireDate());
        log.info("");
        log.info("This product includes Hypersonic SQL.");
        log.info("");
    }

    /**
     * <OZ Server Framework> OZD 생성 (os "memory")
     * @throws Exception
     */
    public final InputStream getOZD(String fullPathOfOZD,
                                    String remoteIP,
                                    Hashtable sdmInfos,
                                    Hashtable extConfigs, boolean multi,
                                    String globalSharedDatasetAlias,
                                    String globalSharedSql,
                                    String globalSharedWhereCondition,
                                    HttpServletRequest httpRequest) throws
                                                                       Exception {
        // Fixes os to "memory" and delegates to the overload that takes os, which then passes a
        // null selectedUserResource.
        return getOZD(fullPathOfOZD, remoteIP, "memory", sdmInfos, extConfigs,
                      multi, globalSharedDatasetAlias,
                      globalSharedSql, globalSharedWhereCondition, httpRequest);
    }

    /**
     * <OZ Server Framework> OZD 생성
     * @throws Exception
     */
    public final InputStream getOZD(String fullPathOfOZD,
                                    String remoteIP,
                                    String os,
                                    Hashtable sdmInfos,
                                    Hashtable extConfigs,
                                    Hashtable selectedUserResource, boolean multi,
                                    String globalSharedDatasetAlias,
                                    String globalSharedSql,
                                    String globalSharedWhereCondition,
                                    HttpServletRequest httpRequest) throws
                                                                       Exception {        
        // Creates a new OZHttpServer for this call and wraps the servlet request in an adapter;
        // the stream it builds is returned as is.
        OZHttpServer ozServer= new OZHttpServer(this);
        InputStream is = ozServer.getOZD(fullPathOfOZD,
                                         remoteIP,
                                         os,
                                         sdmInfos,
                                         extConfigs, selectedUserResource, multi,
                                         globalSharedDatasetAlias,
                                         globalSharedSql,
                                         globalSharedWhereCondition, new HttpRequestAdapter(httpRequest));
        return is;
    }

    /**
     * <OZ Server Framework> OZD 생성 (selectedUserResource 없음)
     * @throws Exception
     */
    public final InputStream getOZD(String fullPathOfOZD,
                                    String remoteIP,
                                    String os,
                                    Hashtable sdmInfos,
                                    Hashtable extConfigs, boolean multi,
                                    String globalSharedDatasetAlias,
                                    String globalSharedSql,
                                    String globalSharedWhereCondition,
                                    HttpServletRequest httpRequest) throws
                                                                       Exception {
        // Fills selectedUserResource with null and delegates to the single-report overload that
        // takes it.
        return getOZD(fullPathOfOZD, remoteIP, os, sdmInfos, extConfigs, null,
                      multi, globalSharedDatasetAlias, globalSharedSql,
                      globalSharedWhereCondition, httpRequest);
    }

    /**
     * <OZ Server Framework> 여러 OZD 생성
     * @throws Exception
     */
    public final InputStream getOZD(String[] fullPathOfOZD,
                                    String[] remoteIP,
                                    String os,
                                    Hashtable[] sdmInfos,
                                    Hashtable[] extConfigs,
                                    Hashtable[] selectedUserResource, boolean multi,
                                    String globalSharedDatasetAlias,
                                    String globalSharedSql,
                                    String globalSharedWhereCondition,
                                    HttpServletRequest httpRequest,
                                    String[] names,
                                    String[][] dsNames, Hashtable[] params) throws
                                                                            Exception {
    	// Multi-report form: parallel arrays for paths, IPs, SDM and config tables, together with
    	// names, dataset names and params, are handed as they are to OZHttpServer.
    	OZHttpServer ozServer= new OZHttpServer(this);        
        InputStream is = ozServer.getOZD(fullPathOfOZD,
                                         remoteIP,
                                         os,
                                         sdmInfos,
                                         extConfigs, selectedUserResource, multi,
                                         globalSharedDatasetAlias,
                                         globalSharedSql,
                                         globalSharedWhereCondition,
                                         new HttpRequestAdapter(httpRequest), names, dsNames,
                                         params);
        return is;
    }

    /**
     * <OZ Server Framework> 여러 OZD 생성 (selectedUserResource 없음)
     * @throws Exception
     */
    public final InputStream getOZD(String[] fullPathOfOZD,
                                    String[] remoteIP,
                                    String os,
                                    Hashtable[] sdmInfos,
                                    Hashtable[] extConfigs, boolean multi,
                                    String globalSharedDatasetAlias,
                                    String globalSharedSql,
                                    String globalSharedWhereCondition,
                                    HttpServletRequest httpRequest,
                                    String[] names,
                                    String[][] dsNames, Hashtable[] params) throws
                                                                            Exception {        
        // Fills selectedUserResource with null and delegates to the multi-report overload above.
        return getOZD(fullPathOfOZD, remoteIP, os, sdmInfos, extConfigs, null,
                      multi, globalSharedDatasetAlias, globalSharedSql,
                      globalSharedWhereCondition, httpRequest, names, dsNames,
                      params);
    }

    /**
     * <OZ Server Framework> 여러 OZD 생성 (os "memory")
     * @throws Exception
     */
    public final InputStream getOZD(String[] fullPathOfOZD,
                                    String[] remoteIP,
                                    Hashtable[] sdmInfos,
                                    Hashtable[] extConfigs, boolean multi,
                                    String globalSharedDatasetAlias,
                                    String globalSharedSql,
                                    String globalSharedWhereCondition,
                                    HttpServletRequest httpRequest,
                                    String[] names,
                                    String[][] dsNames,
                                    Hashtable[] params) throws Exception {
        // Fixes os to "memory" and delegates to the multi-report overload with os, which in turn
        // passes a null selectedUserResource.
        return getOZD(fullPathOfOZD, remoteIP, "memory", sdmInfos, extConfigs,
                      multi, globalSharedDatasetAlias,
                      globalSharedSql, globalSharedWhereCondition, httpRequest,
                      names, dsNames, params);
    }

    /**
     * <OZ Server Framework> 여러 OZD 생성 (os "memory", multi false, 빈 dataset alias)
     * @throws Exception
     */
    public final InputStream getOZD(String[] fullPathOfOZD,
                                    String[] remoteIP,
                                    Hashtable[] sdmInfos,
                                    Hashtable[] extConfigs, String globalSharedDatasetAlias,
                                    String globalSharedSql, HttpServletRequest httpRequest,
                                    String[] names,
                                    String[][] dsNames, Hashtable[] params) throws Exception {
        // Resolves to the overload with os and without selectedUserResource: os becomes "memory",
        // multi false, the shared dataset alias "", and the caller's alias and SQL go into the SQL
        // and where-condition positions.
        return getOZD(fullPathOfOZD, remoteIP, "memory", sdmInfos, extConfigs,
                      false, "", globalSharedDatasetAlias, globalSharedSql,
                      httpRequest, names, dsNames, params);
    }

    /**
     * <OZ Server Framework> 여러 OZD 생성 (paramInfos 포함)
     * @throws Exception
     */
    public final InputStream getOZD(String[] fullPathOfOZD,
                                    String[] remoteIP,
                                    String os,
                                    Hashtable[] sdmInfos,
                                    Hashtable[] extConfigs,
                                    Hashtable[] selectedUserResource,
                                    boolean multi,
                                    String globalSharedDatasetAlias,
                                    String globalSharedSql,
                                    String globalSharedWhereCondition,
                                    HttpServletRequest httpRequest,
                                    String[] names,
                                    String[][] dsNames,
                                    Hashtable[] params,
                                    Hashtable[] paramInfos) throws Exception {
    	// The fullest overload, which adds paramInfos; the other paramInfos variant funnels into
    	// it with os "memory".
    	OZHttpServer ozServer= new OZHttpServer(this);        
        InputStream is = ozServer.getOZD(fullPathOfOZD,
                                         remoteIP,
                                         os,
                                         sdmInfos,
                                         extConfigs,
                                         selectedUserResource,
                                         multi,
                                         globalSharedDatasetAlias,
                                         globalSharedSql,
                                         globalSharedWhereCondition,
                                         new HttpRequestAdapter(httpRequest), names, dsNames,
                                         params, paramInfos);
        return is;
    }

    /**
     * <OZ Server Framework> 여러 OZD 생성 (paramInfos 포함, os "memory").
     * selectedUserResource 는 전달되지 않고 null 이 사용됨.
     * @throws Exception
     */
    public final InputStream getOZD(String[] fullPathOfOZD,
                                    String[] remoteIP,
                                    Hashtable[] sdmInfos,
                                    Hashtable[] extConfigs,
                                    Hashtable[] selectedUserResource,
                                    boolean multi,
                                    String globalSharedDatasetAlias,
                                    String globalSharedSql,
                                    String globalSharedWhereCondition,
                                    HttpServletRequest httpRequest,
                                    String[] names,
                                    String[][] dsNames,
                                    Hashtable[] params,
                                    Hashtable[] paramInfos) throws Exception {
        // Calls the overload with os and selectedUserResource, passing "memory" and null for them.
        return getOZD(fullPathOfOZD, remoteIP, "memory", sdmInfos, extConfigs, null,
                      multi, globalSharedDatasetAlias, globalSharedSql,
                      globalSharedWhereCondition, httpRequest, names, dsNames,
                      params, paramInfos);
    }

    /**
     * <OZ Server Framework> SDM 을 지정한 OZD 생성
     * @throws Exception
     */
    public final InputStream getOZDWithSDM(String fullPathOfOZD,
                                           String remoteIP,
                                           Hashtable selectedSDM,
                                           Hashtable useParamDSTableRule,
                                           boolean multi,
                                           String globalSharedDatasetAlias,
                                           String globalSharedSql,
                                           String globalSharedWhereCondition,
                                           HttpServletRequest httpRequest) throws
                                                                           Exception {
    	// Variant that passes the selected SDM table and the paramDS table rule instead of the SDM
    	// info tables, through a new OZHttpServer per call.
    	OZHttpServer ozServer= new OZHttpServer(this);        
        InputStream is = ozServer.getOZDWithSDM(fullPathOfOZD, remoteIP,
                                                selectedSDM, useParamDSTableRule,
                                                multi, globalSharedDatasetAlias,
                                                globalSharedSql,
                                                globalSharedWhereCondition,
                                                new HttpRequestAdapter(httpRequest));
        return is;
    }
    
 		/**
 		 * A log snapshot waiting to be mailed; null means there is nothing to send, and
 		 * sendStatusMail clears it after each mail.
 		 */
 		private static RecentLogData recentLogData = null; 
 		
 		/**
 		 * Does nothing unless mail is active. On ManagerException the trace is printed and the
 		 * previous snapshot is kept.
 		 */
 		private static void captureRecentLogs() {
 			if(OZLogManager.getInstance().getMailActive()) {
         try {
       		// Called from configure during the first boot and again from destroy, so each of the
       		// Start and Stop mails has a fresh snapshot.
       		recentLogData = OZLogManager.getInstance().getRecentLogs(-1L, -1, false);
         } catch (ManagerException me) {
             me.printStackTrace();
         }
 			}
 		}
 		private static void sendStatusMail(String status) {
 			if(OZLogManager.getInstance().getMailActive()) {
 				try {
						// Without a snapshot nothing is sent, which is why only the first instance
						// to boot sends a Start mail.
						if(recentLogData != null) {
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							long lastSentTime = recentLogData.getLastSentTime();
							int offset = recentLogData.getOffset();
							
							// The snapshot's last sent time and offset mark where to resume, and
							// the reloaded logs are what get mailed.
							recentLogData = OZLogManager.getInstance().getRecentLogs(lastSentTime, offset, false);
				  		Thread t = null;
				  		// Mail goes out on a separate thread so init and destroy do not wait for
				  		// it; the subject is the formatted time plus the status, and the last
				  		// argument is true only when status equals "Start", ignoring case.
				  		t = new Thread(new OZErrorSendMail(recentLogData.getByteArray(), df.format(new Date(System.currentTimeMillis())) + " : OZ Server " + status, "", "Start".equalsIgnoreCase(status)));
				  		t.start();
				  		
				  		// Clearing the snapshot means each capture feeds at most one mail.
				  		recentLogData = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
 			}
 		}
    
}
