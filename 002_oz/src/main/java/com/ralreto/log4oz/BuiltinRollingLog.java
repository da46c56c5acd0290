package com.ralreto.log4oz;

import java.io.UnsupportedEncodingException;

/**
 * The builtin engine's repository query log: one file of its own rolled by size, each statement a
 * line.
 */
public class BuiltinRollingLog extends BuiltinLog {

	private static final BuiltinRollingLog instance = new BuiltinRollingLog();

	public static BuiltinRollingLog getInstance() {
		return instance;
	}

	private BuiltinRollingLog() {
		super(new BuiltinLogging("%m%n"), (String) null);
		engine.initialize();
	}

	public synchronized void configure(String file, boolean append, int maxBackupIndex, long maxFileSize,
			boolean immediateFlush) {
		engine.reset();
		engine.initialize();
		engine.setPriority("INFO");
		try {
			engine.addRollingFileAppender(file, append, maxBackupIndex, maxFileSize, immediateFlush, null);
		} catch (UnsupportedEncodingException e) {
			// no character set given: cannot happen
			throw new IllegalStateException(e);
		}
	}
}
