package oz.framework.monitor;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The monitor log file and its rolled copies ("monitor.log", "monitor.log.1",
 * "monitor.log.2024-01-31", ...) changed after the time the logs were last sent; a time below
 * zero takes them all.
 */
class LogFileFilter implements FilenameFilter {

	private final MonitorLogManager owner;
	private final String logFileName;
	private final long lastSentTime;

	LogFileFilter(MonitorLogManager owner, String logFileName, long lastSentTime) {
		this.owner = owner;
		this.logFileName = logFileName;
		this.lastSentTime = lastSentTime;
	}

	public boolean accept(File dir, String name) {
		if (!name.equals(logFileName) && !name.startsWith(logFileName + "."))
			return false;
		File f = new File(dir, name);
		return f.isFile() && (lastSentTime < 0 || f.lastModified() > lastSentTime);
	}
}
