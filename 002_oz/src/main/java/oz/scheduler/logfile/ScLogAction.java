package oz.scheduler.logfile;

import java.io.File;

import oz.scheduler.cp.ClientManager;
import oz.scheduler.main.LogConfigurator;

/**
 * Web-console handler that lists the SC Log files of a group and returns one file, or a zip
 * of several, for download (as MonitorLogAction does for the monitor log).
 */
public class ScLogAction extends MonitorLogAction {
	public ScLogAction() {
		fileKey = "ROLLING_FILE.File";
		errorBase = 1041400;
		zipName = "sc_log_files.zip";
		label = "ScLog";
	}

	protected File[] listFiles(String groupId) throws Exception {
		return ClientManager.getInstance().getLogFileList(groupId, 0L);
	}

	protected String defaultLogFile() {
		return LogConfigurator.getInstance().getMainLogFile();
	}
}
