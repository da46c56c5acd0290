package com.ralreto.log4oz;

/**
 * An appender sending to a syslog daemon.
 */
public interface ISyslogAppender extends OZAppenderSuper {

	public void setHost(String host);

	public void setFacility(String facility);
}
