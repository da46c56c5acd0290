package com.ralreto.log4oz;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Writes to a file and rolls it over by date (file.2024-01-31 …), keeping at most maxHistory
 * rolled files when that is set.
 */
public class OZDailyRollingFileAppender extends DailyRollingFileAppender implements IDailyRollingFileAppender {

	private int maxHistory = 0;

	public OZDailyRollingFileAppender() {
		setLayout(new PatternLayout(PatternLayout.TTCC_CONVERSION_PATTERN));
	}

	public void setLayout(String pattern) {
		Appenders.setLayout(this, pattern);
	}

	public void setThreshold(String level) {
		Appenders.setThreshold(this, level);
	}

	public void setMaxHistory(int maxHistory) {
		this.maxHistory = maxHistory;
	}

	public int getMaxHistory() {
		return maxHistory;
	}

	public void activateOptions() {
		super.activateOptions();
		Appenders.deleteOldFiles(getFile(), maxHistory);
	}

	protected void subAppend(LoggingEvent event) {
		// The parent rolls the file over first when a new period has begun; old files are then
		// trimmed once for that period.
		super.subAppend(event);
		if (maxHistory > 0) {
			String period = periodOf(event.getTimeStamp());
			if (!period.equals(lastPeriod)) {
				lastPeriod = period;
				Appenders.deleteOldFiles(getFile(), maxHistory);
			}
		}
	}

	private String lastPeriod = "";
	private SimpleDateFormat periodFormat;

	private synchronized String periodOf(long time) {
		if (periodFormat == null || !periodFormat.toPattern().equals(getDatePattern())) {
			periodFormat = new SimpleDateFormat(getDatePattern());
		}
		return periodFormat.format(new Date(time));
	}
}
