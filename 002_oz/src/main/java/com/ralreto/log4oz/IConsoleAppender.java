package com.ralreto.log4oz;

/**
 * An appender writing to the console.
 */
public interface IConsoleAppender extends OZAppenderSuper {
}
