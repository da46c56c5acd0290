package com.ralreto.log4oz;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.RootLogger;

/**
 * The builtin logging engine: a logger tree of its own, apart from the log4j configuration of the
 * host, with a console and/or a rolling file. {@link #getInstance()} is the server's engine; the
 * builtin monitor loggers each run one of their own.
 */
public class BuiltinLogging {

	/** Layout of the server's log lines. */
	static final String DEFAULT_LAYOUT = "%d{yyyy-MM-dd HH:mm:ss} [%t] %p %c - %m%n";

	private static final BuiltinLogging instance = new BuiltinLogging(DEFAULT_LAYOUT);

	public static BuiltinLogging getInstance() {
		return instance;
	}

	private final Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.DEBUG));
	private final String layout;
	private boolean initialized = false;
	private String fileName = null;

	BuiltinLogging(String layout) {
		this.layout = layout;
	}

	/** Closes and drops every appender and sets the level back to DEBUG. */
	public synchronized void reset() {
		hierarchy.resetConfiguration();
		hierarchy.getRootLogger().setLevel(Level.DEBUG);
		fileName = null;
		initialized = false;
	}

	public synchronized void initialize() {
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setPriority(String priority) {
		hierarchy.getRootLogger().setLevel(Log4jLog.toLevel(priority));
	}

	Logger getLogger(String name) {
		return name == null || name.length() == 0 ? hierarchy.getRootLogger() : hierarchy.getLogger(name);
	}

	/** The file the engine writes to, or null when it has no file. */
	public String getFileName() {
		return fileName;
	}

	public void addConsoleAppender(String charSet) throws UnsupportedEncodingException {
		ConsoleAppender appender = new ConsoleAppender();
		appender.setName("BUILTIN_CONSOLE");
		appender.setTarget(ConsoleAppender.SYSTEM_OUT);
		add(appender, charSet);
	}

	public void addRollingFileAppender(String file, boolean append, int maxBackupIndex, long maxFileSize,
			boolean immediateFlush, String charSet) throws UnsupportedEncodingException {
		OZRollingFileAppender appender = new OZRollingFileAppender();
		appender.setName("BUILTIN_FILE");
		appender.setFile(file);
		appender.setAppend(append);
		appender.setMaxBackupIndex(maxBackupIndex);
		appender.setMaximumFileSize(maxFileSize);
		appender.setImmediateFlush(immediateFlush);
		add(appender, charSet);
	}

	public void addDailyRollingFileAppender(String file, boolean append, String datePattern, boolean immediateFlush,
			String charSet, int maxHistory) throws UnsupportedEncodingException {
		OZDailyRollingFileAppender appender = new OZDailyRollingFileAppender();
		appender.setName("BUILTIN_FILE");
		appender.setFile(file);
		appender.setAppend(append);
		appender.setDatePattern(datePattern);
		appender.setImmediateFlush(immediateFlush);
		appender.setMaxHistory(maxHistory);
		add(appender, charSet);
	}

	/**
	 * Adds an appender of the user's: a log4j appender class with a public no-argument
	 * constructor. When it has a public setProperties method taking the given configuration, it
	 * gets it before activation.
	 */
	public void addUserAppender(String className, Object properties) throws Exception {
		Object user = Class.forName(className).getDeclaredConstructor().newInstance();
		if (!(user instanceof Appender)) {
			throw new IllegalArgumentException(className + " is not an appender");
		}
		if (properties != null) {
			Method[] methods = user.getClass().getMethods();
			for (int i = 0; i < methods.length; i++) {
				Class[] types = methods[i].getParameterTypes();
				if (methods[i].getName().equals("setProperties") && types.length == 1
						&& types[0].isInstance(properties)) {
					methods[i].invoke(user, properties);
					break;
				}
			}
		}
		if (user instanceof org.apache.log4j.spi.OptionHandler) {
			((org.apache.log4j.spi.OptionHandler) user).activateOptions();
		}
		hierarchy.getRootLogger().addAppender((Appender) user);
	}

	private synchronized void add(WriterAppender appender, String charSet) throws UnsupportedEncodingException {
		if (charSet != null && charSet.trim().length() > 0) {
			if (!Charset.isSupported(charSet.trim())) {
				throw new UnsupportedEncodingException(charSet);
			}
			appender.setEncoding(charSet.trim());
		}
		appender.setLayout(new PatternLayout(layout));
		appender.activateOptions();
		if (appender instanceof FileAppender) {
			fileName = ((FileAppender) appender).getFile();
		}
		hierarchy.getRootLogger().addAppender(appender);
	}
}
