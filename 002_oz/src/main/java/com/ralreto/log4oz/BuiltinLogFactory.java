package com.ralreto.log4oz;

/**
 * Hands out the builtin engine's special logs.
 */
public class BuiltinLogFactory {

	private BuiltinLogFactory() {
	}

	/** The repository query log ({@link BuiltinRollingLog}). */
	public static OZLog getQueryLog() {
		return BuiltinRollingLog.getInstance();
	}
}
