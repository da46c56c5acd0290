package com.ralreto.log4oz;

import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.Priority;

/**
 * The part of {@link OZLog} that both the log4j categories and the builtin engine share: the calls
 * go to a log4j logger. Error messages logged through this object are kept, so a caller that ran
 * some work with this logger can ask what went wrong ({@link #getErrorMessage()}).
 */
abstract class Log4jLog implements OZLog {

	private static final String FQCN = Log4jLog.class.getName();

	protected final Logger logger;

	private StringBuffer errors = null;

	protected Log4jLog(Logger logger) {
		this.logger = logger;
	}

	/** The log4j logger underneath. */
	public Logger getCategory() {
		return logger;
	}

	public String getName() {
		return logger.getName();
	}

	private void log(Priority level, Object message, Throwable t) {
		if (level.isGreaterOrEqual(Level.ERROR)) {
			synchronized (this) {
				if (errors == null) {
					errors = new StringBuffer();
				} else {
					errors.append('\n');
				}
				errors.append(String.valueOf(message));
			}
		}
		logger.log(FQCN, level, message, t);
	}

	public void debug(Object message)				{ log(Level.DEBUG, message, null); }
	public void debug(Object message, Throwable t)	{ log(Level.DEBUG, message, t); }
	public void info(Object message)				{ log(Level.INFO, message, null); }
	public void info(Object message, Throwable t)	{ log(Level.INFO, message, t); }
	public void warn(Object message)				{ log(Level.WARN, message, null); }
	public void warn(Object message, Throwable t)	{ log(Level.WARN, message, t); }
	public void error(Object message)				{ log(Level.ERROR, message, null); }
	public void error(Object message, Throwable t)	{ log(Level.ERROR, message, t); }
	public void fatal(Object message)				{ log(Level.FATAL, message, null); }
	public void fatal(Object message, Throwable t)	{ log(Level.FATAL, message, t); }

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public void setPriority(String priority) {
		logger.setLevel(toLevel(priority));
	}

	public void setAdditivity(boolean additive) {
		logger.setAdditivity(additive);
	}

	public void removeAllAppenders() {
		logger.removeAllAppenders();
	}

	public void release() {
		Enumeration e = logger.getAllAppenders();
		while (e.hasMoreElements()) {
			((Appender) e.nextElement()).close();
		}
		logger.removeAllAppenders();
	}

	public void setRouteKey(String key) {
		if (key == null || key.length() == 0) {
			MDC.remove(ROUTE_KEY);
		} else {
			MDC.put(ROUTE_KEY, key);
		}
	}

	/** Name of the route key in the log4j mapped diagnostic context. */
	public static final String ROUTE_KEY = "routeKey";

	/**
	 * The error and fatal messages logged through this object, one a line, or null when there was
	 * none.
	 */
	public synchronized String getErrorMessage() {
		return errors == null ? null : errors.toString();
	}

	/** A level by name; an unknown or missing name gives DEBUG. */
	static Level toLevel(String priority) {
		return Level.toLevel(priority == null ? null : priority.trim(), Level.DEBUG);
	}
}
