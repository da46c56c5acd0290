package com.ralreto.log4oz;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.PatternLayout;

/**
 * What the appender classes of log4oz share.
 */
final class Appenders {

	private Appenders() {
	}

	static void setLayout(AppenderSkeleton appender, String pattern) {
		appender.setLayout(new PatternLayout(pattern));
	}

	static void setThreshold(AppenderSkeleton appender, String level) {
		if (level != null && level.trim().length() > 0) {
			appender.setThreshold(Log4jLog.toLevel(level));
		}
	}

	/**
	 * Deletes the oldest rolled files of a log file (files beside it named "file.suffix") so that
	 * at most maxHistory remain. 0 or less keeps all.
	 */
	static void deleteOldFiles(String fileName, int maxHistory) {
		if (fileName == null || maxHistory <= 0) {
			return;
		}
		File file = new File(fileName).getAbsoluteFile();
		File dir = file.getParentFile();
		final String prefix = file.getName() + ".";
		File[] rolled = dir == null ? null : dir.listFiles((d, name) -> name.startsWith(prefix));
		if (rolled == null || rolled.length <= maxHistory) {
			return;
		}
		Arrays.sort(rolled, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
		for (int i = 0; i < rolled.length - maxHistory; i++) {
			rolled[i].delete();
		}
	}
}
