/*
 * Runnable that asks the cleaner held by PropertiesManager to delete expired repository entries,
 * logging any exception's message through the given log.
 */
package oz.scheduler.html2eForm;

import com.ralreto.log4oz.OZLog;

import oz.scheduler.main.PropertiesManager;

public class Html2OZCleanTask implements Runnable {

	private OZLog log = null;

	public Html2OZCleanTask() {
	}

	public Html2OZCleanTask(OZLog _log) {
		log = _log;
	}

	public void run() {
		try {
			PropertiesManager.getHtml2OZRepositoryClean().cleanExpiredRepository(log);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
}
