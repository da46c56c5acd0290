package com.ralreto.log4oz;

/**
 * A logger made by name where no log manager is at hand: the builtin engine's when that engine
 * runs, else the log4j category.
 */
public class NamedLogger implements OZLog {

	private final OZLog target;

	public NamedLogger(String name) {
		target = BuiltinLogging.getInstance().isInitialized() ? (OZLog) new BuiltinLogger(name) : OZCategory.getInstance(name);
	}

	public void debug(Object message)				{ target.debug(message); }
	public void debug(Object message, Throwable t)	{ target.debug(message, t); }
	public void info(Object message)				{ target.info(message); }
	public void info(Object message, Throwable t)	{ target.info(message, t); }
	public void warn(Object message)				{ target.warn(message); }
	public void warn(Object message, Throwable t)	{ target.warn(message, t); }
	public void error(Object message)				{ target.error(message); }
	public void error(Object message, Throwable t)	{ target.error(message, t); }
	public void fatal(Object message)				{ target.fatal(message); }
	public void fatal(Object message, Throwable t)	{ target.fatal(message, t); }

	public boolean isDebugEnabled()					{ return target.isDebugEnabled(); }
	public boolean isInfoEnabled()					{ return target.isInfoEnabled(); }
	public void setPriority(String priority)		{ target.setPriority(priority); }
	public void removeAllAppenders()				{ target.removeAllAppenders(); }
	public void release()							{ target.release(); }
	public void setRouteKey(String key)				{ target.setRouteKey(key); }
}
