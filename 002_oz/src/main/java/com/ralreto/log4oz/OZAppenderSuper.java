package com.ralreto.log4oz;

/**
 * What every appender of log4oz offers, whatever it writes to.
 */
public interface OZAppenderSuper {

	public void setName(String name);

	public String getName();

	/** Sets a pattern layout (log4j conversion pattern). */
	public void setLayout(String pattern);

	/** Sets the lowest level written, by name. */
	public void setThreshold(String level);

	public void activateOptions();
}
