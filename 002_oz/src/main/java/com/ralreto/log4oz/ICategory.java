package com.ralreto.log4oz;

import java.util.Enumeration;

/**
 * A logger whose appenders the server configures itself.
 */
public interface ICategory extends OZLog {

	public void addAppender(OZAppenderSuper appender);

	/** Whether this logger's lines also go to the appenders of the loggers above it. */
	public void setAdditivity(boolean additive);

	/** The file names of the file appenders attached to this logger. */
	public Enumeration getAllAppenders();

	/** Version of the logging library underneath (1.2 for log4j 1.2). */
	public double getVersion();
}
