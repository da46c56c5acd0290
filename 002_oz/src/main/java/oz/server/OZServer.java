package oz.server;

import com.ralreto.log4oz.OZLog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JFrame;

import oz.dm.meta.OZDataModuleImpl;
import oz.framework.log.OZErrorSendMail;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.framework.mail.OZMailManager;
import oz.system2.LicenseChecker;
import oz.util.OZServerSystem;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.xml.ParserFactory;
import oz.xml.PropertiesLoader;

/**
 * The stand-alone OZ Server. Run as a TCP daemon it serves the OZ common protocol on the port of
 * ozserver.properties; run bare (-bare PORT) it is the viewer's local helper: an embedded Jetty on
 * 127.0.0.1 serving "/bareserver", with the configuration read from %OZ_HOME%/config.
 *
 * <pre>
 * java oz.server.OZServer [-home OZ_HOME]
 * java oz.server.OZServer -bare PORT [-home OZ_HOME] [-temp TEMP_FOLDER]
 * </pre>
 *
 * The static fields are the process-wide state the other server classes read.
 */
public class OZServer {

	public static final String PRODUCT_NAME = "OZ-SERVER-FRAMEWORK-DAEMON";
	public static final String MAJOR_VERSION = OZSERVERFRAMEWORKVER.getMajor();
	public static final String MINOR_VERSION = OZSERVERFRAMEWORKVER.getMinor();
	public static final String VERSION = OZSERVERFRAMEWORKVER.getVersion();

	/** True when the server runs as the viewer's loopback-only helper. */
	public static boolean isBareStandAlone = false;

	/** The port of the bare server; TcpServer moves it up when the port is taken. */
	public static int BareStandAlone_port = 8002;

	/** The window a failed report preview shows its error in, one at a time. */
	public static JFrame errorFrame = null;

	/** OZReportAPI.previewRunToServer, looked up once by the first preview. */
	public static Method previewRunMethod = null;

	/** The preview threads running, by thread name. */
	public static Hashtable previewThreads = new Hashtable();

	/** The log position the next status mail starts from. */
	private static RecentLogData recentLogData = null;

	private OZServer() {
	}

	public static void main(String[] args) {
		String home = null;
		String temp = "temp";

		for (int i = 0; i < args.length; i++) {
			if ("-bare".equalsIgnoreCase(args[i]) && i + 1 < args.length) {
				isBareStandAlone = true;
				BareStandAlone_port = Integer.parseInt(args[++i]);
			} else if ("-home".equalsIgnoreCase(args[i]) && i + 1 < args.length) {
				home = args[++i];
			} else if ("-temp".equalsIgnoreCase(args[i]) && i + 1 < args.length) {
				temp = args[++i];
			} else {
				System.out.println("Usage: java oz.server.OZServer [-home OZ_HOME]");
				System.out.println("       java oz.server.OZServer -bare PORT [-home OZ_HOME] [-temp TEMP_FOLDER]");
				System.exit(2);
			}
		}

		if (isBareStandAlone) {
			// The servlet boots the framework when Jetty initialises it.
			System.out.println("Starting the OZ bare server on 127.0.0.1:" + BareStandAlone_port);
			new Thread(new BareWebServer(temp, home), "BareServer").start();
			return;
		}

		// TcpServer returns from serve only to restart; a stop ends the process.
		while (true) {
			ResourceManager resourceManager;
			try {
				resourceManager = boot(home);
			} catch (Throwable e) {
				e.printStackTrace();
				OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server").fatal(e);
				System.exit(1);
				return;
			}
			TcpServer server = new TcpServer(resourceManager);
			printSystemInfo(server);
			server.serve();
		}
	}

	/**
	 * Reads the configuration, checks the licence and builds the managers, in the order of
	 * OZServlet's boot. A licence the check refuses stops the boot with its reason.
	 */
	static ResourceManager boot(String home) throws ManagerException {
		OZDataModuleImpl.fromDesigner = false;

		PathProperties pathProperties = new PathProperties(home, null);
		new OZMailManager(pathProperties.getOZMailManagerConfigFileName());
		new OZLogManager(pathProperties.getLogConfigureFileName());
		captureRecentLogs();

		OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");
		OZServerSystem.saveServerInformation(log, pathProperties.getHomeDir(),
		                                     pathProperties.getSecurityPolicyConfigureFileName());
		try {
			ParserFactory.setProperties(PropertiesLoader.load(pathProperties.getXMLConfigureFileName()));
			log.info("Set XML parser properties.");
		} catch (java.io.IOException e) {
			String msg = "Fail to read xml properties file";
			log.fatal(msg, e);
			throw new ManagerException(msg + " : " + e);
		}

		System.out.println("check license: " + pathProperties.getLicenseFileName());
		String msg = LicenseHandler.check(pathProperties.getLicenseFileName(), PRODUCT_NAME,
		                                  MAJOR_VERSION, 1, new Hashtable());
		if (msg != null) {
			log.fatal(msg);
			throw new ManagerException(msg);
		}
		System.out.println("License is OK");

		ResourceManager resourceManager = new ResourceManager();
		resourceManager.initialize();
		resourceManager.loadingFramework();
		log.info("OZ Server is ready up.");
		return resourceManager;
	}

	/**
	 * Prints what runs where: the service, the Java and the OZ Server version.
	 */
	public static void printSystemInfo(Object service) {
		System.out.println("  ------------------------------------------------  ");
		System.out.println("   Service           : " + (service == null ? "" : service.getClass().getName()));
		System.out.println("   OS                : " + System.getProperty("os.name") + " " + System.getProperty("os.version"));
		System.out.println("   Java              : " + System.getProperty("java.vendor") + " " + System.getProperty("java.version"));
		System.out.println("   OZ Server         : " + VERSION + (isBareStandAlone ? " (bare stand-alone, port " + BareStandAlone_port + ")" : ""));
		System.out.println("   License expiration: " + LicenseChecker.getExpireDate());
		System.out.println("  ------------------------------------------------  ");
	}

	private static void captureRecentLogs() {
		if (OZLogManager.getInstance().getMailActive()) {
			try {
				recentLogData = OZLogManager.getInstance().getRecentLogs(-1L, -1, false);
			} catch (ManagerException me) {
				me.printStackTrace();
			}
		}
	}

	/**
	 * Mails the server's status ("Started", "Stoped", "Start Error", ...) with the log written
	 * since the last status mail, on its own thread; nothing is sent while mail is off.
	 */
	public static void sendMail(String status) {
		if (!OZLogManager.getInstance().getMailActive())
			return;
		try {
			if (recentLogData == null) {
				captureRecentLogs();
				if (recentLogData == null)
					return;
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			RecentLogData data = OZLogManager.getInstance().getRecentLogs(recentLogData.getLastSentTime(), recentLogData.getOffset(), false);
			new Thread(new OZErrorSendMail(data.getByteArray(), df.format(new Date()) + " : OZ Server " + status, "",
			                               status.endsWith("Started"))).start();
			recentLogData = OZLogManager.getInstance().getRecentLogs(-1L, -1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
