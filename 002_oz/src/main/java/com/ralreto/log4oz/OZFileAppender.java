package com.ralreto.log4oz;

import org.apache.log4j.FileAppender;
import org.apache.log4j.PatternLayout;

/**
 * Writes to one file.
 */
public class OZFileAppender extends FileAppender implements IFileAppender {

	public OZFileAppender() {
		setLayout(new PatternLayout(PatternLayout.TTCC_CONVERSION_PATTERN));
	}

	public void setLayout(String pattern) {
		Appenders.setLayout(this, pattern);
	}

	public void setThreshold(String level) {
		Appenders.setThreshold(this, level);
	}
}
