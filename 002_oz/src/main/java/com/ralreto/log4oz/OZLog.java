package com.ralreto.log4oz;

/**
 * The server's logging front. {@link oz.framework.log.OZLogManager} hands out an implementation:
 * {@link OZCategory} over a log4j category, or one of the builtin-engine loggers.
 */
public interface OZLog {

	public void debug(Object message);
	public void debug(Object message, Throwable t);
	public void info(Object message);
	public void info(Object message, Throwable t);
	public void warn(Object message);
	public void warn(Object message, Throwable t);
	public void error(Object message);
	public void error(Object message, Throwable t);
	public void fatal(Object message);
	public void fatal(Object message, Throwable t);

	public boolean isDebugEnabled();
	public boolean isInfoEnabled();

	/** Sets the level by name (DEBUG, INFO, WARN, ERROR, FATAL, ALL, OFF). */
	public void setPriority(String priority);

	public void removeAllAppenders();

	/** Closes and removes the appenders of this logger. */
	public void release();

	/**
	 * Sets the route key of the current thread's events (the client's access id), shown by a
	 * layout's %X{routeKey}; an empty key clears it.
	 */
	public void setRouteKey(String key);
}
