package com.ralreto.log4oz;

/**
 * An appender writing to one file.
 */
public interface IFileAppender extends OZAppenderSuper {

	public void setFile(String file);

	public String getFile();

	public void setAppend(boolean append);

	public void setImmediateFlush(boolean immediateFlush);
}
