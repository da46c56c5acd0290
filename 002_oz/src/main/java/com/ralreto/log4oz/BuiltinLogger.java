package com.ralreto.log4oz;

import java.io.UnsupportedEncodingException;

/**
 * A named logger of the builtin engine; {@link #create()} makes one with an engine and a file of
 * its own (the monitor logs).
 */
public class BuiltinLogger extends BuiltinLog {

	/** Monitor lines carry their own line ends. */
	static final String OWN_FILE_LAYOUT = "%m";

	public BuiltinLogger(String category) {
		super(BuiltinLogging.getInstance(), category);
	}

	protected BuiltinLogger(BuiltinLogging engine, String category) {
		super(engine, category);
	}

	/** A logger with an engine of its own, writing nothing until a file is set. */
	public static BuiltinLogger create() {
		BuiltinLogging engine = new BuiltinLogging(OWN_FILE_LAYOUT);
		engine.initialize();
		return new BuiltinLogger(engine, null);
	}

	/** Makes this logger's engine write to a file rolled by size (only for loggers of {@link #create()}). */
	public void setRollingFile(String file, boolean append, int maxBackupIndex, long maxFileSize, boolean immediateFlush) {
		ownEngine();
		engine.reset();
		engine.initialize();
		try {
			engine.addRollingFileAppender(file, append, maxBackupIndex, maxFileSize, immediateFlush, null);
		} catch (UnsupportedEncodingException e) {
			// no character set given: cannot happen
			throw new IllegalStateException(e);
		}
	}

	/** Makes this logger's engine write to a file rolled by date (only for loggers of {@link #create()}). */
	public void setDailyRollingFile(String file, boolean append, String datePattern, boolean immediateFlush,
			int maxHistory) throws UnsupportedEncodingException {
		ownEngine();
		engine.reset();
		engine.initialize();
		engine.addDailyRollingFileAppender(file, append, datePattern, immediateFlush, null, maxHistory);
	}

	public void addUserAppender(String className, Object properties) throws Exception {
		engine.addUserAppender(className, properties);
	}

	private void ownEngine() {
		if (engine == BuiltinLogging.getInstance()) {
			throw new IllegalStateException("the server's builtin engine is set up by its configuration");
		}
	}
}
