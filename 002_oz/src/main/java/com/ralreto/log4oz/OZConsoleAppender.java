package com.ralreto.log4oz;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PatternLayout;

/**
 * Writes to standard output.
 */
public class OZConsoleAppender extends ConsoleAppender implements IConsoleAppender {

	public OZConsoleAppender() {
		super(new PatternLayout(PatternLayout.TTCC_CONVERSION_PATTERN));
	}

	public void setLayout(String pattern) {
		Appenders.setLayout(this, pattern);
	}

	public void setThreshold(String level) {
		Appenders.setThreshold(this, level);
	}
}
