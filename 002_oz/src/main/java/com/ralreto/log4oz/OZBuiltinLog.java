package com.ralreto.log4oz;

/**
 * A builtin logger with an engine and a file of its own (the HTML5 monitor log); the same as
 * {@link BuiltinLogger#create()}.
 */
public class OZBuiltinLog extends BuiltinLogger {

	private OZBuiltinLog(BuiltinLogging engine) {
		super(engine, null);
	}

	public static OZBuiltinLog create() {
		BuiltinLogging engine = new BuiltinLogging(OWN_FILE_LAYOUT);
		engine.initialize();
		return new OZBuiltinLog(engine);
	}
}
