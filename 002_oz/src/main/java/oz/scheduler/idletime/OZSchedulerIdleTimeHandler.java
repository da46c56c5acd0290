/*
 * Runs the configured idle-time process while PropertiesManager's idle-time flag is set, and
 * clears the flag in finally even when the process fails. The logger passed depends on the
 * idle-time object's type: an OZSchedulerIdleTime gets the Category and anything else gets the
 * OZLog, whichever one the constructor received.
 */
package oz.scheduler.idletime;

import com.ralreto.log4oz.OZLog;

import org.apache.log4j.Category;

import oz.scheduler.main.PropertiesManager;

public class OZSchedulerIdleTimeHandler implements Runnable {

	private Category category = null;
	private OZLog ozLog = null;

	public OZSchedulerIdleTimeHandler() {
	}

	/**
	 * A null argument leaves both loggers null; any other object that is not an OZLog is cast to
	 * Category.
	 */
	public OZSchedulerIdleTimeHandler(Object cat) {
		if (cat instanceof OZLog) {
			ozLog = (OZLog) cat;
		}
		else {
			category = (Category) cat;
		}
	}

	public void run() {
		try {
			PropertiesManager.setIdleTimeActive(true);
			if (PropertiesManager.getOZSchedulerIdleTime() instanceof OZSchedulerIdleTime) {
				((OZSchedulerIdleTime) PropertiesManager.getOZSchedulerIdleTime())
						.idleTimeProcess(category);
			}
			else {
				((OZSchedulerIdleTimeOZLog) PropertiesManager.getOZSchedulerIdleTime())
						.idleTimeProcess(ozLog);
			}
		}
		catch (Exception e) {
			if (category != null) {
				category.error(e.getMessage());
			}
			else if (ozLog != null) {
				ozLog.error(e.getMessage());
			}
		}
		finally {
			PropertiesManager.setIdleTimeActive(false);
		}
	}
}
