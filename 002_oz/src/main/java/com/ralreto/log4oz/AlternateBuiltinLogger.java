package com.ralreto.log4oz;

/**
 * The builtin logger handed out by {@code OZLogManager.getLogger2}, for work whose errors the
 * caller collects afterwards through {@link #getErrorMessage()}.
 */
public class AlternateBuiltinLogger extends BuiltinLogger {

	public AlternateBuiltinLogger(String category) {
		super(category);
	}
}
