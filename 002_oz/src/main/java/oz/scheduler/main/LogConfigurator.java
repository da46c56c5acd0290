/*
 * Builds the scheduler's logging setup from a property set. One shared instance resets three
 * logger categories (main, scheduler monitor and eForm monitor). It then either hands an external
 * log4j properties or XML file to log4j by reflection, leaves setup to the library, or builds
 * appenders itself. In that last case configure sets priorities and collects appender names, and
 * configureAppender routes each name to the main category, a monitor category or the UDL switch,
 * taking appender objects from createAppender. The file paths and options actually applied are
 * recorded in instance fields that the getters expose once configure has run.
 */
package oz.scheduler.main;

import com.ralreto.log4oz.IAsyncAppender;
import com.ralreto.log4oz.ICategory;
import com.ralreto.log4oz.IDailyRollingFileAppender;
import com.ralreto.log4oz.IRollingFileAppender;
import com.ralreto.log4oz.OZAppenderSuper;
import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.util.OZServerSystem;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSCHEDULERVER;

/**
 * Categories and monitor flags are static, so they are shared across calls of configure, while the
 * recorded settings belong to the single instance from getInstance.
 */
public class LogConfigurator
{
	/**
	 * Set to true once configureMonitor has attached its appender; nothing in this class sets it
	 * back to false.
	 */
	public static boolean monitorStarted = false;
	/**
	 * Bit set of monitor points: 1 for REQ, 2 for EXE, 4 for END, so 7 means all three. It is 0
	 * until a MONITOR point key is read or LibraryFile mode sets it to 7.
	 */
	public static int monitorPoint = 0;

	/**
	 * Property set from the latest configure call; every read helper looks values up here, so
	 * configure must run before any of them.
	 */
	private SortProperties properties;
	/**
	 * Main category, fetched on the first configure and reused by later calls, which empty or
	 * release it instead of fetching it again.
	 */
	protected static ICategory cat;
	protected static OZLog monitorCat;
	protected static OZLog eFormMonitorCat; // eFormMonitorCat를 별도로 생성
	public static boolean eFormMonitorStarted = false;
	public static int eFormMonitorPoint = 0;
	/**
	 * Single instance returned by getInstance, created on its first call.
	 */
	private static LogConfigurator instance;

	/**
	 * Private, so the instance is obtained only through getInstance.
	 */
	private LogConfigurator()
	{
	}

	public static LogConfigurator getInstance()
	{
		if (instance == null)
			instance = new LogConfigurator();
		return instance;
	}

	/**
	 * Each call first undoes what earlier calls attached and then reconfigures from the new
	 * properties, so it may be called again to reload logging.
	 */
	public void configure(SortProperties properties)
	{
		this.properties = properties;
		// LogPropertyType defaults to "OZ"; any other value skips the removal of appenders, and
		// "LibraryFile" also stops before any appender is built.
		String logPropertyType = readPropertyOrDefault("LogPropertyType", "OZ");
		if (cat != null)
		{
			// Outside OZ mode the main category is released rather than stripped, and the two
			// monitor categories keep their appenders.
			if (logPropertyType.equals("OZ"))
			{
				cat.removeAllAppenders();
			}
			else
			{
				cat.release();
			}
		}
		else
		{
			// The first call obtains the main category under the scheduler's log version name.
			// Under "OZ" it is emptied before appenders are added, and its lines go only to them,
			// not also to the root's console that main's basic configuration set up.
			cat = (ICategory) OZLogManager.getLogger(OZSCHEDULERVER.getLogVer());
			if (logPropertyType.equals("OZ"))
			{
				cat.removeAllAppenders();
				cat.setAdditivity(false);
			}
		}

		if (logPropertyType.equals("OZ") && monitorCat != null)
		{
			monitorCat.removeAllAppenders();
		}
		// Fetched again on every call, so later steps always work on the category the log manager
		// currently returns.
		monitorCat = OZLogManager.getLogger("scheduler_monitor");

		/*
		 * eFormMonitorCat 초기화
		 */
		if (logPropertyType.equals("OZ") && eFormMonitorCat != null)
		{
			eFormMonitorCat.removeAllAppenders();
		}
		eFormMonitorCat = OZLogManager.getLogger("eform_monitor");
		// An advanced properties file takes precedence over an XML file and over everything below.
		// When it is set, priorities and the built-in appenders are skipped entirely.
		String useAdvancedPropertyFile = readProperty("UseAdvancedPropertyFile");
		if (useAdvancedPropertyFile != null && !useAdvancedPropertyFile.equals(""))
		{
			configureLog4jFile(useAdvancedPropertyFile);
			return;
		}

		String useAdvancedXMLFile = readProperty("UseAdvancedXMLFile");
		if (useAdvancedXMLFile != null && !useAdvancedXMLFile.equals(""))
		{
			configureLog4jXmlFile(useAdvancedXMLFile);
			return;
		}

		// LibraryFile leaves configuration to the logging library but turns on all three point
		// bits for both monitors (7 = 1 REQ + 2 EXE + 4 END).
		if (logPropertyType.equals("LibraryFile"))
		{
			monitorPoint = 7;
			eFormMonitorPoint = 7;
			return;
		}

		// Priorities are set before appenders; a missing Priority key throws here, and no appender
		// is added.
		setPriorities();
		String[] names = getAppenderNames();
		// Names are configured in the order getAppenderNames returns them. An exception from one
		// name, such as an unknown or missing Type, ends the loop and leaves the later names
		// unconfigured.
		for (String appender : names)
		{
			configureAppender(appender);
		}
	}

	/**
	 * Invokes log4j's PropertyConfigurator.configure(String) by reflection, so this class needs no
	 * log4j at compile time. If the class or method is absent, or configuration throws, the error
	 * is swallowed and logging stays as the resets in configure left it.
	 */
	private void configureLog4jFile(String file)
	{
		Class<?> clazz;
		try
		{
			clazz = Class.forName("org.apache.log4j.PropertyConfigurator");
			Method method = clazz.getDeclaredMethod("configure", new Class[]
			{ String.class });
			// The target argument is ignored because configure is a static method.
			if (method != null)
				method.invoke(clazz, new Object[]
				{ file });
		}
		catch (Throwable e)
		{
		}
	}

	private void configureLog4jXmlFile(String xmlFile)
	{
		Class<?> clazz;
		// A missing XML file returns silently, while the properties variant always attempts the
		// load.
		if (!new File(xmlFile).exists())
			return;
		try
		{
			clazz = Class.forName("org.apache.log4j.xml.DOMConfigurator");
			Method method = clazz.getDeclaredMethod("configure", new Class[]
			{ String.class });
			if (method != null)
				method.invoke(clazz, new Object[]
				{ xmlFile });
		}
		catch (Throwable e)
		{
		}

	}

	/**
	 * Only the main level comes from the properties; both monitors are fixed at INFO, so their
	 * info-level start lines are written.
	 */
	private void setPriorities()
	{
		// set common category.
		String priority = readRequiredProperty("configuration file", "Priority");
		cat.setPriority(priority);
		monitorCat.setPriority("INFO");
		eFormMonitorCat.setPriority("INFO");
	}

	/**
	 * Derives appender names from keys: "ROLLING_FILE.Type" yields "ROLLING_FILE", the text before
	 * the last dot. The three .Active keys are matched case-insensitively after trimming and add
	 * their prefix only when their value is "true". For example, MONITOR.Active=false adds
	 * nothing, so no monitor file is opened.
	 */
	private String[] getAppenderNames()
	{
		Vector<?> keys = properties.propertyNames();
		Vector<String> appenderNames = new Vector<String>();
		for (int i = 0; i < keys.size(); i++)
		{
			String key = (String) keys.elementAt(i);
			if (key.endsWith(".Type"))
			{
				// lastIndexOf keeps inner dots, so "A.B.Type" becomes "A.B".
				appenderNames.addElement(key.substring(0, key.lastIndexOf(".")));
			}
			else if (key.trim().equalsIgnoreCase("MONITOR.Active"))
			{
				if (properties.getProperty("MONITOR.Active", "false").equalsIgnoreCase("true"))
				{
					appenderNames.addElement(key.substring(0, key.lastIndexOf(".")));
				}
			}
			else if (key.trim().equalsIgnoreCase("EFORM_MONITOR.Active"))
			{
				if (properties.getProperty("EFORM_MONITOR.Active", "false").equalsIgnoreCase("true"))
				{
					appenderNames.addElement(key.substring(0, key.lastIndexOf(".")));
				}
			}
			else if (key.trim().equalsIgnoreCase("OZ_UDL.Active"))
			{
				if (properties.getProperty("OZ_UDL.Active", "false").equalsIgnoreCase("true"))
				{
					appenderNames.addElement(key.substring(0, key.lastIndexOf(".")));
				}
			}
		}
		String[] result = new String[appenderNames.size()];
		appenderNames.copyInto(result);
		return result;
	}

	/**
	 * The special names are handled first and need no .Type key; every other name must have one,
	 * or readRequiredProperty throws.
	 */
	private void configureAppender(String name)
	{
		if (name.equalsIgnoreCase("MONITOR"))
		{
			configureMonitor(name);
			return;
		}

		if (name.equalsIgnoreCase("EFORM_MONITOR"))
		{
			configureEFormMonitor(name);
			return;
		}

		if (name.equalsIgnoreCase("OZ_UDL"))
		{
			configureUdl(name);
			return;
		}

		String type = readRequiredProperty(name, name + "." + "Type");
		// A Type of "none" on CONSOLE is the one way to list an appender by a Type key and still
		// not build it.
		if ((name.equalsIgnoreCase(("CONSOLE"))) && (type.equalsIgnoreCase("none")))
		{
			return;
		}
		// createAppender throws IllegalArgumentException for any type other than Stdout,
		// RollingFile, File, DailyRollingFile, NTEvent and Syslog.
		OZAppenderSuper appender = createAppender(type);
		appender.setName(name);

		// Only rolling and daily rolling appenders get file options here; this method gives a
		// plain File appender no path.
		if (appender instanceof IRollingFileAppender || appender instanceof IDailyRollingFileAppender)
		{
			// A missing .File falls back to %SCH_HOME%/logs/OZSchedulerMainLog.log, and the method
			// creates that directory if needed.
			if (this.properties.getProperty(name + ".File") == null)
			{
				System.out.println("Error! " + name + ".File item is null! please check the scheduler_server_log.properties file");
				String fileName = resolveLogPath("OZSchedulerMainLog.log");
				System.out.println("redirection log message to " + fileName);
				File f = new File(fileName).getParentFile();
				mainLogFile = fileName;
				if (!f.exists())
					f.mkdirs();
				if (appender instanceof IRollingFileAppender)
				{
					((IRollingFileAppender) appender).setFile(fileName);
					mainLogType = "RollingFile";
				}
				if (appender instanceof IDailyRollingFileAppender)
				{
					((IDailyRollingFileAppender) appender).setFile(fileName);
					mainLogType = "DailyRollingFile";
				}
			}
			else
			{
				String sVal = this.properties.getProperty(name + ".File");
				// Placeholders are replaced before normalization, so SCH_HOME and host name tokens
				// may appear anywhere in the configured path.
				sVal = PropertiesManager.replaceSCHHOME(sVal);
				sVal = PropertiesManager.replaceHostName(sVal);
				sVal = PathNormalizer.normalize(sVal);
				File f = new File(sVal).getParentFile();
				if (f != null && !f.exists())
				{
					// If the configured directory cannot be created, the default main log path is
					// used instead. mainLogFile ends up holding whichever path was given to the
					// appender.
					if (!f.mkdirs())
					{
						String oldFileName = sVal;
						sVal = resolveLogPath("OZSchedulerMainLog.log");
						mainLogFile = sVal;
						f = new File(sVal).getParentFile();
						if (!f.exists())
							f.mkdirs();
						System.out.println("Fail to Make Directory [" + oldFileName + "] So use default path : " + sVal);
					}
				}
				mainLogFile = sVal;
				if (appender instanceof IRollingFileAppender)
				{
					((IRollingFileAppender) appender).setFile(sVal);
				}
				if (appender instanceof IDailyRollingFileAppender)
				{
					((IDailyRollingFileAppender) appender).setFile(sVal);
				}
			}

			// Append is applied only when the key is present; otherwise the appender keeps its own
			// setting and mainAppend stays true.
			if ((null != (this.properties.getProperty(name + ".Append"))))
			{
				mainAppend = this.properties.getProperty(name + ".Append").equalsIgnoreCase("true");
				if (appender instanceof IRollingFileAppender)
				{
					((IRollingFileAppender) appender).setAppend(this.properties.getProperty(name + ".Append").equalsIgnoreCase("true"));
				}
				if (appender instanceof IDailyRollingFileAppender)
				{
					((IDailyRollingFileAppender) appender).setAppend(this.properties.getProperty(name + ".Append").equalsIgnoreCase("true"));
				}
			}

			if (appender instanceof IRollingFileAppender)
			{
				if (null != (this.properties.getProperty(name + ".MaxBackupIndex")))
				{
					// A non-numeric MaxBackupIndex falls back to 1: "five" gives 1, while "3"
					// gives 3.
					int maxBackupIndex = 1;
					try
					{
						maxBackupIndex = Integer.parseInt(this.properties.getProperty(name + ".MaxBackupIndex"));
					}
					catch (Exception e)
					{
					}
					((IRollingFileAppender) appender).setMaxBackupIndex(maxBackupIndex);
					mainMaxBackupIndex = maxBackupIndex;
				}

				if (this.properties.getProperty(name + ".MaxFileSize") != null)
				{
					((IRollingFileAppender) appender).setMaxFileSize(this.properties.getProperty(name + ".MaxFileSize"));
					// The appender receives the raw size text, while mainMaxFileSize records the
					// number that StringUtil.parseSize returns, with "10MB" passed as its fallback
					// argument.
					mainMaxFileSize = StringUtil.parseSize(this.properties.getProperty(name + ".MaxFileSize"), "10MB");
				}
			}

			if ((null != (this.properties.getProperty(name + ".ImmediateFlush"))))
			{
				mainImmediateFlush = this.properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true");
				if (appender instanceof IRollingFileAppender)
					((IRollingFileAppender) appender).setImmediateFlush(this.properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true"));
				if (appender instanceof IDailyRollingFileAppender)
					((IDailyRollingFileAppender) appender).setImmediateFlush(this.properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true"));
			}

			// History is read from the fixed key ROLLING_FILE.MaxHistory whatever the appender
			// name, and is applied only to daily appenders. It is clamped to 0..1000, and
			// unparsable text gives 0: "1500" becomes 1000, and "-2" becomes 0.
			if (null != (this.properties.getProperty("ROLLING_FILE.MaxHistory")))
			{
				if (appender instanceof IDailyRollingFileAppender)
				{
					int maxHistory = 0;
					try
					{
						maxHistory = Integer.parseInt(this.properties.getProperty("ROLLING_FILE.MaxHistory"));
					}
					catch (Exception e)
					{
					}
					if (maxHistory > 1000)
						maxHistory = 1000;
					if (maxHistory < 0)
						maxHistory = 0;
					((IDailyRollingFileAppender) appender).setMaxHistory(maxHistory);
					mainMaxHistory = maxHistory;
				}
			}

			if (appender instanceof IDailyRollingFileAppender)
			{
				// A quoted literal dot is prefixed when the pattern lacks one: "yyyy-MM-dd"
				// becomes "'.'yyyy-MM-dd", while "'.'yyyyMMdd" is kept as it is.
				String pattern = this.properties.getProperty(name + ".DatePattern", "yyyy-MM-dd");
				if (!pattern.startsWith("'.'"))
				{
					pattern = "'.'" + pattern;
				}
				((IDailyRollingFileAppender) appender).setDatePattern(pattern);
				mainDatePattern = pattern;
			}
		}

		// Layout is optional and is set before activateOptions, so the appender starts with it;
		// blank text leaves the appender's own layout.
		String sValue = this.properties.getProperty(name + "." + "Layout");
		if (sValue != null && !sValue.trim().equals(""))
		{
			mainLayout = sValue;
			appender.setLayout(sValue);
		}
		appender.activateOptions();
		// When <name>.Async is true for a Stdout appender, an asynchronous appender is loaded. If
		// none can be loaded, or the main category version is 2.0 or higher, the method returns
		// and nothing from this entry is added. Below 2.0 the console appender is attached to the
		// async appender, which is added to the category in its place.
		if ("Stdout".equals(type))
		{
			sValue = this.properties.getProperty(name + "." + "Async");
			if (sValue == null)
				sValue = "false";
			if ("true".equalsIgnoreCase(sValue.trim()))
			{
				OZAppenderSuper console = appender;
				try
				{
					appender = (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZAsyncAppender", "com.ralreto.log4oz.OZAsyncAppender", "com.ralreto.logback.OZAsyncAppender");
				}
				catch (Throwable t)
				{
					return;
				}
				if (!(cat.getVersion() < 2.0))
					return;
				((IAsyncAppender) appender).addAppender(console, cat);
			}
		}
		if ("NTEvent".equals(type))
		{
			// Passes the raw <name>.Threshold value, which is null when the key is absent.
			appender.setThreshold(this.properties.getProperty(name + "." + "Threshold"));
		}

		// With log routing on, setRoutes(HashSet) is looked up by reflection, so only appenders
		// that declare it receive the access allow list. Appenders without it, or a call that
		// fails, are added unchanged.
		if (PropertiesManager.isLogRouter())
		{
			try
			{
				Method routeMethod = appender.getClass().getMethod("setRoutes", new Class[]
				{ HashSet.class });
				if (routeMethod != null)
				{
					routeMethod.invoke(appender, new Object[]
					{ PropertiesManager.getAccessAllowList() });
				}
			}
			catch (Throwable e)
			{
			}

		}
		// The appender is attached only after all options are set; reaching this line is what
		// makes the entry active.
		cat.addAppender(appender);
	}

	/**
	 * Only records the UDL switch in PropertiesManager and, when it is active, the OZ_UDL.Class
	 * name (empty if absent); no appender is built.
	 */
	private void configureUdl(String name)
	{
		boolean active = "true".equalsIgnoreCase(properties.getProperty("OZ_UDL.Active", "false"));
		PropertiesManager.setUDLActive(active);
		if (active)
		{
			String shareControlClassName = properties.getProperty("OZ_UDL.Class", "");
			PropertiesManager.setUDLClassInstance(shareControlClassName);
		}
	}

	/**
	 * Builds the file appender for the scheduler_monitor category. It is daily rolling only when
	 * ROLLING_FILE.Type is DailyRollingFile in any case, and rolling otherwise; its settings are
	 * recorded in the monitor fields.
	 */
	private void configureMonitor(String name)
	{
		String monitorType = "RollingFile";
		if (null != (properties.getProperty("ROLLING_FILE.Type")))
		{
			String tp = properties.getProperty("ROLLING_FILE.Type");
			if (tp.equalsIgnoreCase("DailyRollingFile"))
				monitorType = tp;
		}
		OZAppenderSuper appender = createAppender(monitorType);
		appender.setName(name);

		// A missing MONITOR.File falls back to %SCH_HOME%/logs/monitor.log.
		if (this.properties.getProperty(name + ".File") == null)
		{
			System.out.println("Error! " + name + ".File item is null! please check the scheduler_server_log.properties file");

			String fileName = resolveLogPath("monitor.log");
			System.out.println("redirection log message to " + fileName);
			File f = new File(fileName).getParentFile();
			monitorFile = fileName;
			if (!f.exists())
				f.mkdirs();
			if (appender instanceof IRollingFileAppender)
			{
				this.monitorType = "RollingFile";
				((IRollingFileAppender) appender).setFile(fileName);
			}
			if (appender instanceof IDailyRollingFileAppender)
			{
				this.monitorType = "DailyRollingFile";
				((IDailyRollingFileAppender) appender).setFile(fileName);
			}
		}
		else
		{
			String sVal = this.properties.getProperty(name + ".File");
			sVal = PropertiesManager.replaceSCHHOME(sVal);
			sVal = PropertiesManager.replaceHostName(sVal);
			sVal = PathNormalizer.normalize(sVal);
			File f = new File(sVal).getParentFile();
			if (f != null && !f.exists())
			{
				if (!f.mkdirs())
				{
					String oldFileName = sVal;
					sVal = resolveLogPath("monitor.log");
					monitorFile = sVal;
					f = new File(sVal).getParentFile();
					if (!f.exists())
						f.mkdirs();
					System.out.println("Fail to Make Directory [" + oldFileName + "] So use default path : " + sVal);
				}
			}
			else
				monitorFile = sVal;
			if (appender instanceof IRollingFileAppender)
			{
				((IRollingFileAppender) appender).setFile(sVal);
				this.monitorType = "RollingFile";
			}
			if (appender instanceof IDailyRollingFileAppender)
			{
				((IDailyRollingFileAppender) appender).setFile(sVal);
				this.monitorType = "DailyRollingFile";
			}
		}
		// Append defaults to "true"; the appender is set not to append only when the value is
		// "false", ignoring case.
		String sVal = this.properties.getProperty(name + ".Append", "true");
		monitorAppend = sVal.equalsIgnoreCase("true");
		if (sVal != null && appender instanceof IRollingFileAppender)
		{
			if (sVal.equalsIgnoreCase("false"))
				((IRollingFileAppender) appender).setAppend(false);
			else
				((IRollingFileAppender) appender).setAppend(true);
		}
		if (sVal != null && appender instanceof IDailyRollingFileAppender)
		{
			if (sVal.equalsIgnoreCase("false"))
				((IDailyRollingFileAppender) appender).setAppend(false);
			else
				((IDailyRollingFileAppender) appender).setAppend(true);
		}

		if (appender instanceof IRollingFileAppender)
		{
			// An unparsable MaxBackupIndex becomes 1, as for the main log.
			if (null != (properties.getProperty(name + ".MaxBackupIndex")))
			{
				int maxBackupIndex = 1;
				try
				{
					maxBackupIndex = Integer.parseInt(properties.getProperty(name + ".MaxBackupIndex"));
				}
				catch (Exception e)
				{
				}
				((IRollingFileAppender) appender).setMaxBackupIndex(maxBackupIndex);
				monitorMaxBackupIndex = maxBackupIndex;
			}

			if (this.properties.getProperty(name + ".MaxFileSize") != null)
			{
				// Unlike the main log, the monitor records the size as the text given.
				monitorMaxFileSize = this.properties.getProperty(name + ".MaxFileSize");
				((IRollingFileAppender) appender).setMaxFileSize(this.properties.getProperty(name + ".MaxFileSize"));
			}
		}

		if ((null != (this.properties.getProperty(name + ".ImmediateFlush"))))
		{
			monitorImmediateFlush = this.properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true");
			if (appender instanceof IRollingFileAppender)
				((IRollingFileAppender) appender).setImmediateFlush(this.properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true"));
			if (appender instanceof IDailyRollingFileAppender)
				((IDailyRollingFileAppender) appender).setImmediateFlush(this.properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true"));
		}

		// MaxHistory is not clamped here. The parsed value, or 0 for unparsable text, is recorded
		// and, for daily appenders, applied.
		if (null != (this.properties.getProperty(name + ".MaxHistory")))
		{
			int maxHistory = 0;
			try
			{
				maxHistory = Integer.parseInt(this.properties.getProperty(name + ".MaxHistory"));
			}
			catch (Exception e)
			{
			}
			if (appender instanceof IDailyRollingFileAppender)
				((IDailyRollingFileAppender) appender).setMaxHistory(maxHistory);
			monitorMaxHistory = maxHistory;
		}
		if (appender instanceof IDailyRollingFileAppender)
		{
			// The date pattern comes from ROLLING_FILE.DatePattern, not from a MONITOR key, and
			// the same quoted-dot prefix rule applies.
			String str = this.properties.getProperty("ROLLING_FILE.DatePattern", "yyyy-MM-dd");
			if (!str.startsWith("'.'"))
				str = "'.'" + str;
			((IDailyRollingFileAppender) appender).setDatePattern(str);
			monitorDatePattern = str;
		}

		/*
		 * point 셋팅
		 */
		if (this.properties.getProperty(name + ".point") != null || this.properties.getProperty(name + ".Point") != null)
		{
			// Accepts the key as .point or .Point, with lowercase taking precedence. Words are
			// matched as substrings after uppercasing: "req,end" gives 1+4 = 5, while "all"
			// matches none and becomes 1. A present key therefore always yields 1..7, and without
			// either key monitorPoint keeps its earlier value.
			try
			{
				String point = this.properties.getProperty(name + ".point");
				if (point == null)
					point = this.properties.getProperty(name + ".Point");

				monitorPoint = 0;
				monitorPoint += point.toUpperCase().trim().indexOf("REQ") >= 0 ? 1 : 0;
				monitorPoint += point.toUpperCase().trim().indexOf("EXE") >= 0 ? 2 : 0;
				monitorPoint += point.toUpperCase().trim().indexOf("END") >= 0 ? 4 : 0;

				if (monitorPoint == 0)
					monitorPoint = 1;
			}
			catch (Exception e)
			{
				monitorPoint = 1;
			}
		}

		// Package.toString() reads "package <name>", so this tests whether the appender class
		// lives in a package ending in logback; that variant's layout leaves out %x.
		if (appender.getClass().getPackage().toString().endsWith("logback"))
		{
			appender.setLayout("%d{ISO8601} - %m%n");
			monitorLayout = "%d{ISO8601} - %m%n";
		}

		else
		{
			appender.setLayout("%d{ISO8601} %x - %m%n");
			monitorLayout = "%d{ISO8601} %x - %m%n";
		}
		appender.activateOptions();

		((ICategory) monitorCat).addAppender(appender);

		// monitorCat is typed as OZLog, so additivity is switched off reflectively, which keeps
		// monitor lines from reaching parent categories. A failure is only logged as a warning on
		// the main category.
		try
		{
			Method setter = monitorCat.getClass().getMethod("setAdditivity", new Class[]
			{ boolean.class });

			if (setter != null)
			{
				setter.invoke(monitorCat, new Object[]
				{ Boolean.FALSE });
			}
		}
		catch (Throwable e)
		{
			cat.warn(e.getMessage());
		}
		// The flag is set after the appender is attached and just before the start line is
		// written.
		monitorStarted = true;
		monitorCat.info("Monitor Log Start--------------------------------");
	}

	/*
	 * %SCH_HOME%/logs 아래의 기본 로그 파일 경로
	 */
	private String resolveLogPath(String fileName)
	{
		// Example: "monitor.log" becomes "%SCH_HOME%" + separator + "logs" + separator +
		// "monitor.log", and then the SCH_HOME and host name placeholders are replaced.
		return PropertiesManager.replaceHostName(PropertiesManager.replaceSCHHOME(logDirectory + File.separator + fileName));
	}

	private final static String logDirectory = "%SCH_HOME%" + File.separator + "logs";

	/**
	 * Paths recorded by the configure methods; each stays null until its appender is configured.
	 */
	private String eFormMonitorFile = null;
	private String monitorFile = null;
	private String mainLogFile = null;

	/*
	 * Log Attribute for each file
	 */
	private String logPriority = "DEBUG";
	/**
	 * Values the getters report until a configure method overwrites them; most are overwritten
	 * only when the matching key is present.
	 */
	private String eFormMonitorType = "RollingFile";
	private String eFormMonitorLayout = "%d{DEFAULT} [%t] %-5p %c{0} - %m%n";
	private boolean eFormMonitorImmediateFlush = true;
	private boolean eFormMonitorAppend = true;
	private int eFormMonitorMaxBackupIndex = 5;
	private String eFormMonitorMaxFileSize = "1MB";
	private int eFormMonitorMaxHistory = 0;
	private String eFormMonitorDatePattern;
	private String monitorType = "RollingFile";
	private String monitorLayout = "%d{DEFAULT} [%t] %-5p %c{0} - %m%n";
	private boolean monitorImmediateFlush = true;
	private boolean monitorAppend = true;
	private int monitorMaxBackupIndex = 5;
	private String monitorMaxFileSize = "1MB";
	private int monitorMaxHistory = 0;
	private String monitorDatePattern;
	private String mainLogType = "RollingFile";
	private String mainLayout = "%d{DEFAULT} [%t] %-5p %c{0} - %m%n";
	private boolean mainImmediateFlush = true;
	private boolean mainAppend = true;
	private int mainMaxBackupIndex = 5;
	private int mainMaxFileSize = 0;
	private int mainMaxHistory = 0;
	private String mainDatePattern;

	/**
	 * eFormMonitor 로그 설정
	 */
	private void configureEFormMonitor(String name)
	{
		// Mirrors configureMonitor for the eform_monitor category and records into the
		// eFormMonitor fields. This local variable shadows the field of the same name, so the
		// field is set only through this.eFormMonitorType below.
		String eFormMonitorType = "RollingFile";
		if (null != (properties.getProperty("ROLLING_FILE.Type")))
		{
			String tp = properties.getProperty("ROLLING_FILE.Type");
			if (tp.equalsIgnoreCase("DailyRollingFile"))
				eFormMonitorType = tp;
		}
		OZAppenderSuper appender = createAppender(eFormMonitorType);
		appender.setName(name);

		if (this.properties.getProperty(name + ".File") == null)
		{
			System.out.println("Error! " + name + ".File item is null! please check the scheduler_server_log.properties file");

			// A missing EFORM_MONITOR.File falls back to %SCH_HOME%/logs/eformMonitor.log.
			String fileName = resolveLogPath("eformMonitor.log");
			System.out.println("redirection log message to " + fileName);
			eFormMonitorFile = fileName;
			File f = new File(fileName).getParentFile();
			if (!f.exists())
				f.mkdirs();
			if (appender instanceof IRollingFileAppender)
			{
				this.eFormMonitorType = "RollingFile";
				((IRollingFileAppender) appender).setFile(fileName);
			}
			if (appender instanceof IDailyRollingFileAppender)
			{
				this.eFormMonitorType = "DailyRollingFile";
				((IDailyRollingFileAppender) appender).setFile(fileName);
			}
		}
		else
		{
			String sVal = this.properties.getProperty(name + ".File");
			sVal = PropertiesManager.replaceSCHHOME(sVal);
			sVal = PropertiesManager.replaceHostName(sVal);
			sVal = PathNormalizer.normalize(sVal);
			File f = new File(sVal).getParentFile();
			if (f != null && !f.exists())
			{
				if (!f.mkdirs())
				{
					String oldFileName = sVal;
					sVal = resolveLogPath("eformMonitor.log");
					eFormMonitorFile = sVal;
					f = new File(sVal).getParentFile();
					if (!f.exists())
						f.mkdirs();
					System.out.println("Fail to Make Directory [" + oldFileName + "] So use default path : " + sVal);
				}
			}
			else
				eFormMonitorFile = sVal;
			if (appender instanceof IRollingFileAppender)
			{
				this.eFormMonitorType = "RollingFile";
				((IRollingFileAppender) appender).setFile(sVal);
			}
			if (appender instanceof IDailyRollingFileAppender)
			{
				this.eFormMonitorType = "DailyRollingFile";
				((IDailyRollingFileAppender) appender).setFile(sVal);
			}
		}
		String sVal = this.properties.getProperty(name + ".Append", "true");
		this.eFormMonitorAppend = sVal.equalsIgnoreCase("true");
		if (sVal != null && appender instanceof IRollingFileAppender)
		{
			if (sVal.equalsIgnoreCase("false"))
				((IRollingFileAppender) appender).setAppend(false);
			else
				((IRollingFileAppender) appender).setAppend(true);
		}
		if (sVal != null && appender instanceof IDailyRollingFileAppender)
		{
			if (sVal.equalsIgnoreCase("false"))
				((IDailyRollingFileAppender) appender).setAppend(false);
			else
				((IDailyRollingFileAppender) appender).setAppend(true);
		}

		if (appender instanceof IRollingFileAppender)
		{
			if (null != (properties.getProperty(name + ".MaxBackupIndex")))
			{
				int maxBackupIndex = 1;
				try
				{
					maxBackupIndex = Integer.parseInt(properties.getProperty(name + ".MaxBackupIndex"));
				}
				catch (Exception e)
				{
				}
				this.eFormMonitorMaxBackupIndex = maxBackupIndex;
				((IRollingFileAppender) appender).setMaxBackupIndex(maxBackupIndex);
			}

			if (this.properties.getProperty(name + ".MaxFileSize") != null)
			{
				this.eFormMonitorMaxFileSize = this.properties.getProperty(name + ".MaxFileSize");
				((IRollingFileAppender) appender).setMaxFileSize(this.properties.getProperty(name + ".MaxFileSize"));
			}
		}

		if ((null != (this.properties.getProperty(name + ".ImmediateFlush"))))
		{
			eFormMonitorImmediateFlush = this.properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true");
			if (appender instanceof IRollingFileAppender)
				((IRollingFileAppender) appender).setImmediateFlush(this.properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true"));
			if (appender instanceof IDailyRollingFileAppender)
				((IDailyRollingFileAppender) appender).setImmediateFlush(this.properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true"));
		}

		if (null != (this.properties.getProperty(name + ".MaxHistory")))
		{
			int maxHistory = 0;
			try
			{
				maxHistory = Integer.parseInt(this.properties.getProperty(name + ".MaxHistory"));
			}
			catch (Exception e)
			{
			}
			this.eFormMonitorMaxHistory = maxHistory;
			if (appender instanceof IDailyRollingFileAppender)
				((IDailyRollingFileAppender) appender).setMaxHistory(PropertiesManager.getMaxHistory());
		}
		if (appender instanceof IDailyRollingFileAppender)
		{
			String str = this.properties.getProperty("ROLLING_FILE.DatePattern", "yyyy-MM-dd");
			if (!str.startsWith("'.'"))
				str = "'.'" + str;
			((IDailyRollingFileAppender) appender).setDatePattern(str);
			this.eFormMonitorDatePattern = str;
		}

		/*
		 * point 셋팅
		 */
		if (this.properties.getProperty(name + ".point") != null || this.properties.getProperty(name + ".Point") != null)
		{
			// Decodes the point setting the same way as the scheduler monitor does, storing the
			// result in eFormMonitorPoint.
			try
			{
				String point = this.properties.getProperty(name + ".point");
				if (point == null)
					point = this.properties.getProperty(name + ".Point");

				eFormMonitorPoint = 0;
				eFormMonitorPoint += point.toUpperCase().trim().indexOf("REQ") >= 0 ? 1 : 0;
				eFormMonitorPoint += point.toUpperCase().trim().indexOf("EXE") >= 0 ? 2 : 0;
				eFormMonitorPoint += point.toUpperCase().trim().indexOf("END") >= 0 ? 4 : 0;

				if (eFormMonitorPoint == 0)
					eFormMonitorPoint = 1;
			}
			catch (Exception e)
			{
				eFormMonitorPoint = 1;
			}
		}

		if (appender.getClass().getPackage().toString().endsWith("logback"))
		{
			appender.setLayout("%d{ISO8601} - %m%n");
			eFormMonitorLayout = "%d{ISO8601} - %m%n";
		}
		else
		{
			appender.setLayout("%d{ISO8601} %x - %m%n");
			eFormMonitorLayout = "%d{ISO8601} %x - %m%n";
		}
		appender.activateOptions();

		((ICategory) eFormMonitorCat).addAppender(appender);

		// Switches off additivity by reflection, as for the scheduler monitor, with failures only
		// logged as a warning on the main category.
		try
		{
			Method setter = eFormMonitorCat.getClass().getMethod("setAdditivity", new Class[]
			{ boolean.class });

			if (setter != null)
			{
				setter.invoke(eFormMonitorCat, new Object[]
				{ Boolean.FALSE });
			}
		}
		catch (Throwable e)
		{
			cat.warn(e.getMessage());
		}
		LogConfigurator.eFormMonitorStarted = true;
		eFormMonitorCat.info("eFormMonitor Log Start--------------------------------");
	}

	/**
	 * Type names are matched case-sensitively, so "rollingfile" throws IllegalArgumentException,
	 * while the special-name checks in configureAppender ignore case.
	 */
	private OZAppenderSuper createAppender(String type)
	{
		if ("Stdout".equals(type))
			return createConsoleAppender();
		else if ("RollingFile".equals(type))
			return createRollingFileAppender();
		else if ("File".equals(type))
			return createFileAppender();
		else if ("DailyRollingFile".equals(type))
			return createDailyRollingFileAppender();
		else if ("NTEvent".equals(type))
			return createNTEventLogAppender();
		else if ("Syslog".equals(type))
			return createSyslogAppender();
		throw new IllegalArgumentException("Illeagal Appender Type : " + type);
	}

	/**
	 * Each factory passes OZServerSystem three fully qualified class names from the ver2, base and
	 * logback packages; this one calls getAppender2 rather than getAppender. Any load failure
	 * becomes an IllegalArgumentException that carries the original message.
	 */
	private OZAppenderSuper createConsoleAppender()
	{
		try
		{
			return (OZAppenderSuper) OZServerSystem.getAppender2("com.ralreto.log4oz.ver2.OZConsoleAppender", "com.ralreto.log4oz.OZConsoleAppender", "com.ralreto.logback.OZConsoleAppender");
		}
		catch (Throwable e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Same pattern as the console factory, for size-based rolling files.
	 */
	private OZAppenderSuper createRollingFileAppender()
	{
		try
		{
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZRollingFileAppender", "com.ralreto.log4oz.OZRollingFileAppender",
					"com.ralreto.logback.OZRollingFileAppender");
		}
		catch (Throwable e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private OZAppenderSuper createFileAppender()
	{
		try
		{
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZFileAppender", "com.ralreto.log4oz.OZFileAppender",
					"com.ralreto.logback.OZFileAppender");
		}
		catch (Throwable e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private OZAppenderSuper createNTEventLogAppender()
	{
		try
		{
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZNTEventLogAppender", "com.ralreto.log4oz.OZNTEventLogAppender",
					"com.ralreto.logback.OZNTEventLogAppender");
		}
		catch (Throwable e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private OZAppenderSuper createSyslogAppender()
	{
		try
		{
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZSyslogAppender", "com.ralreto.log4oz.OZSyslogAppender",
					"com.ralreto.logback.OZSyslogAppender");
		}
		catch (Throwable e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Same pattern as the console factory, for date-based rolling files.
	 */
	private OZAppenderSuper createDailyRollingFileAppender()
	{
		try
		{
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZDailyRollingFileAppender", "com.ralreto.log4oz.OZDailyRollingFileAppender",
					"com.ralreto.logback.OZDailyRollingFileAppender");
		}
		catch (Throwable e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private String readProperty(String key)
	{
		return properties.getProperty(key);
	}

	private String readPropertyOrDefault(String key, String defaultValue)
	{
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * section only feeds the error text; a missing key throws IllegalArgumentException naming both
	 * the key and the section.
	 */
	private String readRequiredProperty(String section, String key)
	{
		String result = properties.getProperty(key);
		if (result == null)
			throw new IllegalArgumentException("Can't property '" + key + "' in '" + section + "'");
		return result;
	}

	/**
	 * The getters report what the last configure recorded; before configure runs they return the
	 * field defaults or null.
	 */
	public String getMonitorFile()
	{
		return monitorFile;
	}

	public String getEFormMonitorFile()
	{
		return eFormMonitorFile;
	}

	public String getMainLogFile()
	{
		return mainLogFile;
	}

	public String getMonitorType()
	{
		return monitorType;
	}

	public boolean isMonitorImmediateFlush()
	{
		return monitorImmediateFlush;
	}

	public boolean isMonitorAppend()
	{
		return monitorAppend;
	}

	public int getMonitorMaxBackupIndex()
	{
		return monitorMaxBackupIndex;
	}

	public String getMonitorMaxFileSize()
	{
		return monitorMaxFileSize;
	}

	public String getMonitorDatePattern()
	{
		return monitorDatePattern;
	}

	public String getEFormMonitorType()
	{
		return eFormMonitorType;
	}

	public boolean isEFormMonitorImmediateFlush()
	{
		return eFormMonitorImmediateFlush;
	}

	public boolean isEFormMonitorAppend()
	{
		return eFormMonitorAppend;
	}

	public int getEFormMonitorMaxBackupIndex()
	{
		return eFormMonitorMaxBackupIndex;
	}

	public String getEFormMonitorMaxFileSize()
	{
		return eFormMonitorMaxFileSize;
	}

	public String getEFormMonitorDatePattern()
	{
		return eFormMonitorDatePattern;
	}

	/**
	 * Recorded only when ROLLING_FILE.MaxHistory is set and the main appender is daily rolling;
	 * otherwise it is 0.
	 */
	public int getMainMaxHistory()
	{
		return mainMaxHistory;
	}

}
