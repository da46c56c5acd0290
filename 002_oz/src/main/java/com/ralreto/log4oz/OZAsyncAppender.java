package com.ralreto.log4oz;

import org.apache.log4j.Appender;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.PatternLayout;

/**
 * Hands events to the appenders attached to it on a thread of its own.
 */
public class OZAsyncAppender extends AsyncAppender implements IAsyncAppender {

	public void addAppender(OZAppenderSuper appender, ICategory category) {
		// An appender cannot be fed by itself.
		if (appender != this) {
			addAppender((Appender) appender);
		}
	}

	public void setLayout(String pattern) {
		Appenders.setLayout(this, pattern);
	}

	public void setThreshold(String level) {
		Appenders.setThreshold(this, level);
	}
}
