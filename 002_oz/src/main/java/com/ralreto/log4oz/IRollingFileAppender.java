package com.ralreto.log4oz;

/**
 * A file appender that rolls the file over when it reaches a size.
 */
public interface IRollingFileAppender extends IFileAppender {

	public void setMaxBackupIndex(int maxBackups);

	/** Size in bytes, or with a KB/MB/GB suffix. */
	public void setMaxFileSize(String value);
}
