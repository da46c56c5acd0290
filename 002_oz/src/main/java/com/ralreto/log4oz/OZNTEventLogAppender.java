package com.ralreto.log4oz;

import org.apache.log4j.nt.NTEventLogAppender;

/**
 * Writes to the Windows event log (log4j's native appender; only where its DLL loads).
 */
public class OZNTEventLogAppender extends NTEventLogAppender implements OZAppenderSuper {

	public OZNTEventLogAppender() {
		super();
	}

	public void setLayout(String pattern) {
		Appenders.setLayout(this, pattern);
	}

	public void setThreshold(String level) {
		Appenders.setThreshold(this, level);
	}
}
