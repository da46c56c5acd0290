package com.ralreto.log4oz;

/**
 * Marks an exception that is not to be written to the log.
 */
public interface NoLoggable {
}
