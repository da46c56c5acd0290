package oz.scheduler.logfile;

import java.io.File;

import oz.scheduler.cp.ClientManager;
import oz.scheduler.main.LogConfigurator;

/**
 * Web-console handler that lists the SC eForm Monitor Log files of a group and returns one file,
 * or a zip of several, for download (as MonitorLogAction does for the monitor log).
 */
public class EFormMonitorLogAction extends MonitorLogAction {
	public EFormMonitorLogAction() {
		fileKey = "EFORM_MONITOR.File";
		errorBase = 1041510;
		zipName = "sc_eformMonitorLog_files.zip";
		label = "EFormMonitorLog";
	}

	protected File[] listFiles(String groupId) throws Exception {
		return ClientManager.getInstance().getEFormMonLogFileList(groupId, 0L);
	}

	protected String defaultLogFile() {
		return LogConfigurator.getInstance().getEFormMonitorFile();
	}
}
