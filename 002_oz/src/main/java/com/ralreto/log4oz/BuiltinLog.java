package com.ralreto.log4oz;

import org.apache.log4j.Logger;

/**
 * A logger of the builtin engine.
 */
public class BuiltinLog extends Log4jLog {

	protected final BuiltinLogging engine;

	protected BuiltinLog(BuiltinLogging engine, String category) {
		this(engine, engine.getLogger(category));
	}

	BuiltinLog(BuiltinLogging engine, Logger logger) {
		super(logger);
		this.engine = engine;
	}

	/** The file this logger's engine writes to, or null. */
	public String getFileName() {
		return engine.getFileName();
	}
}
