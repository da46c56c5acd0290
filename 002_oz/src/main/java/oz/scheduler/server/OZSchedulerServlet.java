/*
 * Servlet front end that starts one shared scheduler for every instance in the container and hands
 * each request to a new OZHttpScheduler. The first init builds path settings, configuration, the
 * license check, the resource manager and the background checker and queue threads, all kept in
 * static fields. Each init then rebinds the shared ResourceManager and the static fields of
 * OZHttpScheduler to itself. A static instance count makes startup run once and lets only the last
 * destroy stop the threads. The order of startup steps matters, because later steps read
 * singletons and the logger set up by earlier ones.
 */
package oz.scheduler.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oz.dm.VersionInfo;
import oz.framework.log.OZLogManager;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.html2eForm.Html2OZCheck;
import oz.scheduler.item.PeriodicallyCheckItem;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.run.PeriodicallyCheck;
import oz.scheduler.run.QueueThread;
import oz.scheduler.run.WaitQueue;
import oz.server.LicenseHandler;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.ServletContextAdapter;
import oz.server.servlet.HttpRequestAdapter;
import oz.server.servlet.HttpResponseAdapter;
import oz.system2.LicenseChecker;
import oz.version.OZSCHEDULERVER;

public class OZSchedulerServlet extends HttpServlet implements MainService {
	public final static String PRODUCT_NAME	= "OZSCHEDULER-SERVLET";
	public final static String MAJOR_VERSION	= OZSCHEDULERVER.getMajor();
	public final static String MINOR_VERSION	= OZSCHEDULERVER.getMinor();
	public final static String VERSION			= OZSCHEDULERVER.getVersion();
	
	/**
	 * Name of the init parameter passed to PathProperties as the home directory; a missing
	 * parameter gives null, and PathProperties then searches the classpath first.
	 */
	public final static String OZSCHECULER_HOME	= "OZSCHEDULER_HOME";

	private static ResourceManager resourceManager;

	private MessageHandler messageHandler;

	/**
	 * Number of servlet instances that have entered startScheduler; only the call that raises it
	 * to 1 performs startup, and shutdownInstance lowers it.
	 */
	private static int instanceCount = 0;
	/**
	 * Null until checkLicenseAndLog runs, which may swap it for a product-specific logger after
	 * the license check.
	 */
	private static OZLog logger = null;
	private static PathProperties pathProperties;
	
	public static String getServletParameter(OZHttpServletRequest request, String key) {
		String servletParam = request.getParameter(key);
		
		return servletParam;
	}
	
	public void init(ServletConfig config) throws ServletException {

		super.init(config);

		System.out.println("Loaded the OZScheduler Servlet " + VERSION);
		System.out.println("Get "+ OZSCHECULER_HOME + " init parameter -> " + config.getInitParameter(OZSCHECULER_HOME));

		// Must run before the next line, because resourceManager is static and created only by the
		// first instance; later instances reuse it.
		startScheduler(config);
		
		// Every init makes this servlet the service, so the most recently initialized instance
		// receives ResourceManager's stop and restart calls.
		resourceManager.setService(this);
		messageHandler = new MessageHandler(resourceManager);

		// Static fields shared by all the per-request handler objects that doGet and doPost
		// create.
		OZHttpScheduler.mngr = resourceManager;
		OZHttpScheduler.msghandler = messageHandler;
		// Only the value "true", in any letter case, enables this; a missing parameter compares
		// false.
		OZHttpScheduler.isWebconsole = "true".equalsIgnoreCase(config.getInitParameter("enable_webconsole"));
	}
	
	private static TaskInfoManager taskInfoManager				= null;
	private static PeriodicallyCheck		checker				= null;
	private static PeriodicallyCheckItem 	itemChecker			= null;
	private static QueueThread				queueThread			= null;
	/**
	 * The same queue is handed to both PeriodicallyCheck and QueueThread in startScheduler.
	 */
	public static WaitQueue				queue				= null;
	private static String                   statusText          = "";
	private static Html2OZCheck             html2OZCheck        = null;
	
	/**
	 * Static and synchronized, so concurrent inits run one at a time; for example the first call
	 * raises the count to 1 and starts everything, and a second raises it to 2 and returns at
	 * once.
	 */
	private static synchronized void startScheduler(ServletConfig config) throws ServletException {
		instanceCount++;
		if (1 < instanceCount) {
			System.out.println("OZScheduler Servlet Instance count... " + instanceCount);
			return;
		}

		try {
			Hashtable properties = new Hashtable();
			// The servlet config travels to the license check inside this map, alongside the
			// version entries added in checkLicenseAndLog.
			properties.put("INIT_CONFIG", config);

			// Initialize constant parameters
			String configHome = config.getInitParameter(OZSCHECULER_HOME);
			// Stays null when the context is absent or getRealPath fails; PathProperties then puts
			// "." in place of the running-path token.
			String runningPath = null;
			try {
				// get the running path from the servlet context
				if (null != config) {
					ServletContext servCont = config.getServletContext();
					if (null != servCont) {
						runningPath = servCont.getRealPath("/");
					}
				}
			}
			catch (Throwable t) { System.out.println("Error getting running path; " + t.getMessage()); }
			// The constructor registers itself as the PathProperties singleton, which
			// ResourceManager.initialize looks up further down.
			pathProperties = new PathProperties(configHome, runningPath);	// initialize PathProperties

			// The license path is resolved against the home directory that the constructor above
			// has just computed.
			System.out.println("servlet init2: check license: " + pathProperties.getLicenseFileName());

			// Initialize configuration manager
			PropertiesManager.startLoader(defaultConfigFileName, runningPath, false);
			
			// Check license and Log initialize
			checkLicenseAndLog(properties);
			
			// Initialize resource manager
			resourceManager = new ResourceManager();
			// The constructor registers the ResourceManager singleton; initialize then fetches
			// PathProperties and creates the ActivityMonitor.
			resourceManager.initialize();
			
			// check viewer type
			checkViewerType();

			// Log system info
			logSystemInfo(config);

			// Initialize resource container
			ClientManager.getInstance();

			// Initialize TaskInfoManager
			taskInfoManager = TaskInfoManager.getReference();
			// Item info is loaded before its vector is handed to PeriodicallyCheckItem below.
			taskInfoManager.schedulingItemInfoLoad(PropertiesManager.getItemInfoDir());
			queue = new WaitQueue();

			// Start the periodic checks
			checker = new PeriodicallyCheck(taskInfoManager.getTaskInfoVector(), queue, PropertiesManager.getViewerConcurrentcount());
			// The task checker gets the task vector, the shared queue and the configured viewer
			// concurrency count.
			checker.start();
			itemChecker = new PeriodicallyCheckItem(taskInfoManager.getItemInfoVector());
			itemChecker.start();
			
			queueThread = new QueueThread(queue);
			queueThread.start();
			// The Html2OZ checker starts only if its repository path exists on disk; otherwise the
			// field stays null and shutdownInstance skips it.
			if(new File(PropertiesManager.getHtml2OZRepositoryPath()).exists()) {
				html2OZCheck = new Html2OZCheck(PropertiesManager.getHtml2OZConcurrentcount());
				html2OZCheck.start();
			}

			// Uses the logger assigned in checkLicenseAndLog.
			logger.info("OZScheduler Servlet is ready up.");
		} catch (Throwable t) {
			// Any Throwable ends startup, including the ServletException from a failed license
			// check, which is wrapped again below.
			t.printStackTrace();
			// A fresh logger is fetched because the static logger is still null if the failure
			// came before checkLicenseAndLog.
			OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".scheduler");
			log.fatal(t);

			// With the count at 1 this resets it to 0 and stops only the threads already started,
			// so a later init can retry startup.
			shutdownInstance();

			throw new ServletException(t);
		}
	}

	public static PeriodicallyCheck getChecker() {
		return checker;
	}

	/**
	 * Fills the map with version entries and the logger, then asks LicenseHandler to validate; a
	 * non-null return is an error message that is logged as fatal and thrown. On success the
	 * license flags choose the logger, and when both flags are set the HTMLFormServer logger wins
	 * because it is assigned last.
	 */
	private static void checkLicenseAndLog(Map properties) throws ServletException {
		logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".scheduler");
		properties.put("MAJOR_VERSION", OZSCHEDULERVER.MAJOR_VERSION);
		properties.put("MINOR_VERSION", OZSCHEDULERVER.MINOR_VERSION);
		properties.put("VERSION", OZSCHEDULERVER.VER);
		properties.put("OZLOG", logger);
		properties.put("OZSCLOG", logger);
		
		String errMsg = LicenseHandler.checkScheduler(OZSchedulerServlet.pathProperties.getLicenseFileName(), OZSchedulerServlet.PRODUCT_NAME, MAJOR_VERSION, 1, properties);

		if (null != errMsg) {
			logger.fatal(errMsg);
			throw new ServletException(errMsg);
		}

		if (LicenseHandler.isHtml5Manager) logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".HTML5Manager");
		if (LicenseHandler.isHtmlFormServer) logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".HTMLFormServer");
	}

	public void doGet(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws ServletException, IOException {

		// Create HttpScheduler Object and delegate get request to this object.
		try {
			// A new handler is built for each request around adapters for the servlet objects; its
			// OZSchedulerServletException is rethrown as ServletException with the same message
			// and cause, while IOException passes through unchanged.
			OZHttpScheduler httpScheduler = new OZHttpScheduler(this);
			httpScheduler.doGet(new HttpRequestAdapter(servletRequest), new HttpResponseAdapter(servletResponse), new ServletContextAdapter(getServletContext()));
		} catch (OZSchedulerServletException ex) {
			throw new ServletException(ex.getMessage(), ex);
		}
	}

	public void doPost(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws ServletException, IOException {

		// Create HttpScheduler Object and delegate post request to this object.
		try {
			OZHttpScheduler httpScheduler = new OZHttpScheduler(this);
			httpScheduler.doPost(new HttpRequestAdapter(servletRequest), new HttpResponseAdapter(servletResponse), new ServletContextAdapter(getServletContext()));
		} catch (OZSchedulerServletException ex) {
			throw new ServletException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Passed to PropertiesManager.startLoader; as a static initializer it is already set by the
	 * time startScheduler runs.
	 */
	static String defaultConfigFileName = "ozscheduler.properties";

	/**
	 * Rejects an unusable viewer setup during startup. With the SVG license flag set, only
	 * "applet" or "EXE" passes the first test, so "NONE" throws; an applet viewer needs the report
	 * API class to load; an EXE viewer needs a Windows OS. With the flag off, a type such as
	 * "NONE" matches no branch and passes.
	 */
	private static void checkViewerType() throws OZSchedulerServletException {
		String viewerType = PropertiesManager.getViewerType();
		if (isSvgService() && !viewerType.equalsIgnoreCase("applet") && !viewerType.equalsIgnoreCase("EXE")) {
			String errMsg = "ViewerType=NONE does not support OZHTML5MANAGER.";
			throw new OZSchedulerServletException(errMsg);
		}
		else if (viewerType.equalsIgnoreCase("applet")) {
			// read viewer version
			try {
				// The class is loaded and instantiated only to prove it is available; any failure,
				// including a missing class, becomes a startup error.
				Class cla = Class.forName("oz.api.OZReportAPI");
				Object obj = cla.newInstance(); 
			} catch (Throwable e) {
				String errMsg = "Applet Viewer ClassLoader Exception : " + e.getMessage();
				throw new OZSchedulerServletException(errMsg);
			}
		}
		else if (viewerType.equalsIgnoreCase("EXE")) {
			// Prefix match on os.name, so "Windows Server 2019" passes and "Linux" throws.
			String osName = System.getProperty("os.name");

			// Linux는 EXE Viewer 사용이 안됨
			if (!osName.startsWith("Windows") ) {				
				String errMsg = "EXE Viewer is available in Windows. your OS name is " + osName;
				throw new OZSchedulerServletException(errMsg);
			}
		}
	}
	
	private static boolean isSvgService() throws OZSchedulerServletException {
		return LicenseHandler.isSVGService;
	}
	
	/**
	 * Writes host, container and version details to the log on a best-effort basis; a failure to
	 * read the CPU count, real path, IPs or applet version is swallowed or replaced by a fallback
	 * line.
	 */
	private static void logSystemInfo(ServletConfig config) {
		logger.info("OS Name            : " + System.getProperty("os.name"));
		logger.info("OS Version         : " + System.getProperty("os.version"));
		logger.info("Java Vendor        : " + System.getProperty("java.vendor"));
		logger.info("Java Version       : " + System.getProperty("java.version"));
		logger.info("Hostname           : " + LicenseChecker.getHostname());
			
		try
		{
			int sunCPUs = LicenseChecker.getAvailableProcessors();
			// Logged only when at least one processor is reported.
			if(1 <= sunCPUs) 
				logger.info("CPU Count          : " + sunCPUs);
		}
		catch(Exception ex2) { }

		ServletContext servCont = config.getServletContext();
		logger.info("Servlet Container  : " + ((servCont == null) ? "unknown" : servCont.getServerInfo()));
		try {
			logger.info("Running Path       : " + ((servCont == null) ? "unknown" : servCont.getRealPath("/")));
		}
		catch (Exception t) { ; }

		try {
			String[] ips = LicenseChecker.getSystemIPs();
			// An empty IP array throws ArrayIndexOutOfBoundsException here, a RuntimeException, so
			// the fallback line is logged instead.
			logger.info("system.IPs         : [" + (0 + 1) + "th] " + ips[0]);

			for (int i = 1; i < ips.length; i++) {
				logger.info("                     [" + (i + 1) + "th]" + ips[i]);
			}
		} catch (RuntimeException ce) {
			logger.info("system.IPs         : Can not detect IP Address of this machine");
		}
		logger.info("  ------------------------------------------------  ");

		logger.info("  OZ Version Info.");
		logger.info("   OZ Scheduler                : " + VERSION);
		
		// The applet build version is read by reflection from static fields; if the class or a
		// field is missing, the line is left out.
		if (PropertiesManager.getViewerType().equalsIgnoreCase("applet")) {
			try {
				String classbuildVersion = "oz.viewer.app.BuildVersion";
				Class clsBuildVersion = Class.forName(classbuildVersion);

				Object envVersion = clsBuildVersion.getField("BUILD_OZ_NUMBER").get(null);
				Object envBuild = clsBuildVersion.getDeclaredField("BUILD_VERSION").get(null);
				String appletVersion = envVersion + "," + envBuild;

				logger.info("   OZ Applet Viewer            : " + appletVersion);
			} catch (Throwable e) {			
			}
		}
		logger.info("  ------------------------------------------------  ");
		logger.info("   OZ Common Protocol");
		logger.info("      Protocol              : 2007");
		logger.info("   OZ DataModule");

		logger.info("      Streaming Protocol    : " + VersionInfo.STREAMING);
		logger.info("  ------------------------------------------------  ");
		logger.info("   License expiration date  : " + LicenseChecker.getExpireDate());
	}

	/**
	 * Every destroyed instance calls shutdownInstance, but only the last one stops the shared
	 * threads.
	 */
	public void destroy() {
		super.destroy();
		shutdownInstance();
	}

	/**
	 * Reference-counted teardown. Only the last instance (count of 1 or less) resets the count to
	 * 0, stops the scheduler's threads and removes log appenders; earlier calls just decrement.
	 */
	private static synchronized void shutdownInstance() {
		OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".scheduler");
		if (1 < instanceCount) {
			instanceCount--;
			log.info("OZ Scheduler Servlet instance : " + instanceCount);
			return;
		} else {
			instanceCount = 0;
		}

		// Each thread field is null-checked because a failed startup may have stopped partway and
		// left later fields unset.
		log.info("Stopping OZ Scheduler Servlet ..... ");
		if (checker != null) checker.shutdown();
		if (itemChecker != null) itemChecker.shutdown();
		if (queueThread != null) queueThread.stopQueueThread();
		if (html2OZCheck != null) html2OZCheck.shutdown();

		log.info("Released all resources");
		log.info("Fine.");

		// Appenders are removed last so that the shutdown messages above are still written; both
		// the scheduler logger and the version-level logger are cleared.
		log.removeAllAppenders();

		log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer());
		if (log != null) log.removeAllAppenders();
	}

	/**
	 * The servlet container owns the lifecycle, so stop, stopForNTService and restart always
	 * throw; ResourceManager forwards its own stop and restart calls here.
	 */
	public void stop(boolean immediately) {
		throw new RuntimeException("The OZ Servlet Server do not support self stopping.");
	}

	public void stopForNTService() {
		throw new RuntimeException("The OZ Servlet Server do not support self stopping.");
	}

	public void restart() {
		throw new RuntimeException("The OZ Servlet Server do not support self restarting.");
	}
}
