package com.ralreto.log4oz;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Writes to a file and rolls it over (file.1, file.2 …) when it reaches its maximum size.
 */
public class OZRollingFileAppender extends RollingFileAppender implements IRollingFileAppender {

	public OZRollingFileAppender() {
		setLayout(new PatternLayout(PatternLayout.TTCC_CONVERSION_PATTERN));
	}

	public void setLayout(String pattern) {
		Appenders.setLayout(this, pattern);
	}

	public void setThreshold(String level) {
		Appenders.setThreshold(this, level);
	}
}
