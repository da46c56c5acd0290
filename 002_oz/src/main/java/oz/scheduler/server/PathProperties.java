/*
 * Resolves the scheduler home directory and the paths of its configuration files. The constructor
 * finds ozscheduler.properties, trying a JVM system property, the home's conf folder and the
 * classpath in an order that depends on its arguments, and registers itself as the singleton. It
 * then derives the home from path.oz.scheduler.home by replacing a running-path token and making
 * the result canonical. Each path getter reads one key, falls back to a default that starts with
 * %SCH_HOME%, and replaces that token with the home.
 */
package oz.scheduler.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.framework.log.OZLogManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public final class PathProperties {
	/**
	 * Key for the configuration file
	 */
	public static final String KEY_CONFIG_FILE		= "path.main.configuration.file";

	/**
	 * Default value for configuration file
	 */
	private static final String schedulerConfigFile					= "%SCH_HOME%/conf/scheduler_server.properties";
	/**
	 * Like the configuration-file default above, these defaults start with %SCH_HOME%, which
	 * getResolvedConfigValue replaces with the home directory.
	 */
	private static final String logConfigFile						= "%SCH_HOME%/conf/scheduler_server_log.properties";
	private static final String holidayFile							= "%SCH_HOME%/conf/TaskHoliday.xml";
	private static final String html5ManagerConfigFile				= "%SCH_HOME%/conf/html5manager.properties";
	private static final String qrcodeConfigFile					= "%SCH_HOME%/conf/ozqrcode.properties";
	private static final String html2EformConfigFile				= "%SCH_HOME%/conf/html2eform.properties";
	
	private static final String securityPolicyFile     				= "%SCH_HOME%/conf/spmgr.properties";
 
	/**
	 * Home directory of OZ
	 */
	private String home;

	/**
	 * Properties object
	 */
	private SortProperties properties;

	/**
	 * Singleton object
	 */
	private static PathProperties instance;

	/**
	 * Returns the most recently constructed instance, or logs an error and returns null if none
	 * has been built yet.
	 */
	public static synchronized PathProperties getInstance() {
		if (instance != null) {
			return instance;
		} else {
			OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".scheduler-Configuration");
			log.error("[OZ Internal Error] Not instantiated yet");

			return null;
		}

	}

	/**
	 * Constructor
	 */
	public PathProperties(String ozhome, String runningPath) throws OZSchedulerServletException {
		// A null logger stops construction with an exception whose message names a missing logging
		// class.
		OZLog l = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".scheduler.Configuration");
		if (l == null) {
			throw new OZSchedulerServletException("java.lang.NoClassDefFoundError: org/apache/log4j/Category");
		}

		String currentPath = new File(".").getAbsolutePath();
		String configFile = "ozscheduler.properties";
		System.out.println("oz scheduler home: " + ozhome);
		System.out.println("[Comment] If oz scheduler can not find ozscheduler.properties"
				+ "          then put the file to following 'oz_current_path'.");
		System.out.println("oz_current_path: " + currentPath);

		// The instance is registered before the properties load, and a later construction replaces
		// an earlier one after printing a warning.
		if (instance != null) System.out.println("Warring!!. Already Instantiated");
		instance = this;
		SortProperties loadedProp = null;

		// check configuration file from JAVA parameter
		String configFromParam = System.getProperty(KEY_CONFIG_FILE);
		// Search order: when the system property is set, only that file is read; with no home, the
		// classpath is tried and then ozscheduler.properties in the working directory; with a
		// home, home/conf is tried and then the classpath. A failure on the last option leaves the
		// constructor with its exception.
		if (configFromParam == null) {
			// if ozhome is null.
			if (ozhome == null) {
				//1. try to get file from CLASSPATH. (it can not find from jar format server.)
				try {
					loadedProp = loadFromClasspath(configFile);
				} catch (OZSchedulerServletException e1) {
					//2. try from file
					loadedProp = loadFromFile(configFile);
				}
			} else {
				//1. try to get from file.
				try {
					loadedProp = loadFromFile(ozhome + "/conf/" + configFile);
				} catch (OZSchedulerServletException e) {
					//2. try from CLASSPATH
					loadedProp = loadFromClasspath(configFile);
				}
			}
		} else {
			//	from command line parameter
			loadedProp = loadFromFile(configFromParam);
		}
		properties = loadedProp;

		String temp = properties.getProperty("path.oz.scheduler.home");

		// Without the key the home is the working directory, which becomes absolute once the path
		// is made canonical below.
		if (temp == null) {
			//# set current path as home
			temp = ".";
			l.warn("Can't find 'path.oz.scheduler.home' in configuratoin file. Default path(current working directory) '.' ("
							+ currentPath + ") will be used.");
		}
		else {
			// handle relative runtime path from servlet container, if possible
			int stPos = temp.indexOf("%OZ_RUNNING_PATH%");
			// Only the first token is replaced: "%OZ_RUNNING_PATH%/sch" with running path
			// "/srv/app" becomes "/srv/app/sch", and with a null or empty running path it becomes
			// "./sch".
			if (-1 < stPos) {
				if (StringUtil.isEmpty(runningPath)) {
					l.warn("Runtime path value is not available; " +
							"relative path from runtime root will be ignored.");
					// path will be based on working folder instead of runtime root folder
					temp = temp.substring(0, stPos) + "." + temp.substring(stPos + "%OZ_RUNNING_PATH%".length());
				}
				else {
					// path will be based on runtime root folder
					temp = temp.substring(0, stPos) + runningPath + temp.substring(stPos + "%OZ_RUNNING_PATH%".length());
				}
			}
		}
		// Canonicalization turns "." and ".." into an absolute path; if it throws IOException the
		// unresolved string is kept.
		try {
			File file = new File(temp);
			String canonical = file.getCanonicalPath();

			if (canonical != null) {
				temp = canonical;
			}
		} catch (IOException ignore) {
			; // Use original value.
		}
		setHome(temp);
	}

	/**
	 * Trims the value, rejects null or blank input with a RuntimeException, and strips one
	 * trailing slash, so "/opt/sch/" becomes "/opt/sch" and "/opt/sch//" becomes "/opt/sch/".
	 */
	public void setHome(String aDiroktory) {
		if (aDiroktory == null) {
			throw new RuntimeException("OZ Home is null");
		}

		aDiroktory = aDiroktory.trim();

		if (aDiroktory.equals("")) {
			throw new RuntimeException("OZ Home is not set");
		}

		if (aDiroktory.endsWith("/")) aDiroktory = aDiroktory.substring(0, aDiroktory.length() - 1);

		home = aDiroktory;
	}

	/**
	 * Load properties file from CLASSPATH
	 *
	 * @return SortProperties
	 */
	private SortProperties loadFromClasspath(String fileName) throws OZSchedulerServletException {
		OZLog l = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".scheduler.Configuration");

		System.out.println("Try to get '" + fileName + "' from CLASSPATH...");
		// The classpath root is tried first, then a conf folder on the classpath.
		InputStream in = this.getClass().getResourceAsStream("/" + fileName);

		if (in == null) {
			System.out.println("Try to get '" + "/conf/" + fileName + "' from CLASSPATH...");
			in = this.getClass().getResourceAsStream("/conf/" + fileName);
		}

		if (in == null) {
			l.error("Can't find '" + "/conf/" + fileName + "'. Check CLASSPATH.");
			throw new OZSchedulerServletException("Can't find '" + fileName + "' or '" + "/conf/" + fileName
					+ "'. Check CLASSPATH.");
		}

		SortProperties properties = new SortProperties();

		try {
			System.out.println(fileName + " is found. loading...");
			properties.load(in);
		} catch (IOException e) {
			l.error("Can't find '" + fileName + "' in CLASSPATH", e);
			throw new OZSchedulerServletException("Can't find '" + fileName + "' in CLASSPATH", e);
		} finally {
			// The stream is closed in every case, whether loading succeeded or threw.
			StreamCloser.close(in);
		}

		return properties;
	}

	/**
	 * Load properties file from file system
	 *
	 * @return SortProperties
	 */
	private SortProperties loadFromFile(String fileName) throws OZSchedulerServletException {

		System.out.println("Try to get '" + fileName + "'...");

		FileInputStream in = null;

		// Any failure, whether a missing file or a read error, is wrapped with the working
		// directory in the message so the expected location can be seen.
		try {
			in = new FileInputStream(fileName);

			SortProperties properties = new SortProperties();

			System.out.println(fileName + " is found. loading...");
			properties.load(in);

			return properties;
		} catch (Exception e) {
			File f = new File("./");
			System.out.println("oz currnet path: " + f.getAbsolutePath());
			System.out.println(" Fail to read properties file '" + fileName + "'." + e);
			throw new OZSchedulerServletException("oz currnet path: " + f.getAbsolutePath()
					+ "\n Fail to read properties file '" + fileName + "'.", e);
		} finally {
			StreamCloser.close(in);
		}
	}

	/**
	 * The default is used only when the key is absent; a key present with an empty value returns
	 * the empty string.
	 */
	private String getConfigValue(String key, String defaultValue) {
		OZLog l = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".scheduler.Configuration");
		String value = properties.getProperty(key);

		// if the property does not exists, 'defaultValue' will be used
		if (value == null) {
			l.warn("Can't find '" + key + "'. So use default value '" + defaultValue + "'");
			value = defaultValue;
		}

		return value;
	}

	public String getSchedulerConfigureFileName() {
		return getResolvedConfigValue("path.scheduler.file", schedulerConfigFile);
	}

	public String getLicenseFileName() {
		// The license default is written inline rather than in a constant, and it is resolved the
		// same way as the others.
		return getResolvedConfigValue("path.scheduler.license", "%SCH_HOME%/license/ozlicense.xml");
	}

	public String getHTML5ManagerConfigFileName() {
		return getResolvedConfigValue("path.html5manager.file", html5ManagerConfigFile);
	}

	public String getLogConfigureFileName() {
		return getResolvedConfigValue("path.scheduler_log.file", logConfigFile);
	}

	public String getQRCODEConfigureFileName() {
		return getResolvedConfigValue("path.ozqrcode.file", qrcodeConfigFile);
	}
	public String getHtml2EformConfigureFileName() {
		return getResolvedConfigValue("path.html2eform.file", html2EformConfigFile);
	}

	public String getTaskHolidayFileName() {
		return getResolvedConfigValue("path.taskholiday.file", holidayFile);
	}
	public String getSecurityPolicyConfigureFileName() {
		return getResolvedConfigValue("path.securitypolicy.file", securityPolicyFile);
	}	

	private String getResolvedConfigValue(String key, String defaultValue) {
		return replaceOZSCHOME(getConfigValue(key, defaultValue));
	}

	public String getHomeDir() {
		return home;
	}
	/**
	 * Replaces only the first occurrence, and checks %SCH_HOME% before $SCH_HOME$. Both tokens are
	 * 10 characters long, so index + 10 skips the token; "%SCH_HOME%/conf/a.xml" with home
	 * "/opt/sch" gives "/opt/sch/conf/a.xml". A path containing both forms has only the percent
	 * form replaced.
	 */
	public String replaceOZSCHOME(String aPath) {
		String prefix = "%SCH_HOME%";
		int index = aPath.indexOf(prefix);
		if (index != -1) {
			String prefixPath = aPath.substring(0, index);
			String suffixPath = aPath.substring(index + 10);

			aPath = prefixPath + getHomeDir() + suffixPath;
		} else {
			prefix = "$SCH_HOME$";
			index = aPath.indexOf(prefix);
			if(index != -1){
				String prefixPath = aPath.substring(0, index);
				String suffixPath = aPath.substring(index + 10);

				aPath = prefixPath + getHomeDir() + suffixPath;
			}

		}

		return aPath;
	}
}
