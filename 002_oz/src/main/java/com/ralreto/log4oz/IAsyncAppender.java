package com.ralreto.log4oz;

/**
 * An appender that hands events to other appenders on a thread of its own.
 */
public interface IAsyncAppender extends OZAppenderSuper {

	/**
	 * Attaches an appender to this one, for the events of the given category.
	 */
	public void addAppender(OZAppenderSuper appender, ICategory category);
}
