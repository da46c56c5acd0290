package com.ralreto.log4oz;

/**
 * A file appender that rolls the file over by date.
 */
public interface IDailyRollingFileAppender extends IFileAppender {

	/** A SimpleDateFormat pattern, such as "'.'yyyy-MM-dd", giving the suffix of rolled files. */
	public void setDatePattern(String pattern);

	/** How many rolled files to keep; 0 keeps all. */
	public void setMaxHistory(int maxHistory);
}
