package oz.util;

import java.io.File;
import java.security.CodeSource;

import com.ralreto.log4oz.OZCategory;
import com.ralreto.log4oz.OZLog;

/**
 * What the server and the scheduler need to know about the Java runtime they run on, and the
 * makers of their loggers and appenders (the log back end is picked by the classes present).
 */
public class OZServerSystem
{
	public static final String JDK_VERSION = System.getProperty("java.version");

	private static final int JDK_MINOR = specMinor();

	public static final boolean IS_14_AND_OVER = JDK_MINOR >= 4;
	public static final boolean IS_15_OVER = JDK_MINOR >= 5;
	public static final boolean IS_15_UNDER = JDK_MINOR < 5;

	public static final String oracleDriverName = "oracle.jdbc.driver.OracleDriver";

	/** "1.4" gives 4, "1.8" gives 8, "17" gives 17. */
	private static int specMinor()
	{
		String spec = System.getProperty("java.specification.version", "1.0");
		try {
			if (spec.startsWith("1."))
				return Integer.parseInt(spec.substring(2));
			return Integer.parseInt(spec);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A new appender of the first of the given classes that can be loaded (the ver2, classic and
	 * logback back ends, in the order given).
	 */
	public static Object getAppender(String firstClass, String secondClass, String thirdClass) throws Exception
	{
		String[] names = { firstClass, secondClass, thirdClass };
		ClassNotFoundException notFound = null;
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null)
				continue;
			Class c;
			try {
				c = Class.forName(names[i]);
			} catch (ClassNotFoundException e) {
				notFound = e;
				continue;
			}
			return c.getDeclaredConstructor().newInstance();
		}
		throw notFound != null ? notFound : new ClassNotFoundException(firstClass);
	}

	public static Object getAppender2(String firstClass, String secondClass, String thirdClass) throws Exception
	{
		return getAppender(firstClass, secondClass, thirdClass);
	}

	/** The logger of the given name from the log4j back end. */
	public static Object getCategory(String name)
	{
		return OZCategory.getInstance(name);
	}

	/** Logs the runtime, the home folder and the configuration file the server starts with. */
	public static void saveServerInformation(OZLog log, String homeDir, String configFile)
	{
		if (log == null)
			return;
		log.info("Java version : " + JDK_VERSION + " (" + System.getProperty("java.vendor") + ")");
		log.info("Java home : " + System.getProperty("java.home"));
		log.info("OS : " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
		log.info("Home directory : " + homeDir);
		log.info("Configuration file : " + configFile);
	}

	/**
	 * True when the Oracle driver found by the owner's class loader comes from an ojdbc6 or
	 * ojdbc7 jar; false when it is another jar or cannot be found.
	 */
	public static boolean getOJDBC67(Object owner, String driverName)
	{
		try {
			ClassLoader loader = owner == null ? OZServerSystem.class.getClassLoader() : owner.getClass().getClassLoader();
			Class c = Class.forName(driverName, false, loader);
			CodeSource source = c.getProtectionDomain().getCodeSource();
			if (source == null || source.getLocation() == null)
				return false;
			String jar = new File(source.getLocation().getPath()).getName().toLowerCase();
			return jar.startsWith("ojdbc6") || jar.startsWith("ojdbc7");
		} catch (Throwable e) {
			return false;
		}
	}
}
