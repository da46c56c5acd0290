package com.ralreto.log4oz;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.net.SyslogAppender;

/**
 * Sends to a syslog daemon over UDP.
 */
public class OZSyslogAppender extends SyslogAppender implements ISyslogAppender {

	public OZSyslogAppender() {
		setLayout(new PatternLayout(PatternLayout.TTCC_CONVERSION_PATTERN));
	}

	public void setHost(String host) {
		setSyslogHost(host);
	}

	public void setLayout(String pattern) {
		Appenders.setLayout(this, pattern);
	}

	public void setThreshold(String level) {
		Appenders.setThreshold(this, level);
	}
}
