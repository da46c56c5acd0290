/*
 * Runnable that asks the shared directory cleaner to delete expired entries, but only while the
 * viewer manager reports server use. Any exception is logged by its message.
 */
package oz.framework.html5manager.cleanup;

import com.ralreto.log4oz.OZLog;

import oz.server.ResourceManager;

public class CleanupTask implements Runnable {
	private OZLog log = null;

	public CleanupTask() {
	}
	
	public CleanupTask(OZLog log) {
		this.log = log;
	}

	public void run() {
		try {
			if (ResourceManager.getInstance().getSVGViewerManager().getUseServer())
				ResourceManager.getInstance().getSVGViewerManager().getSharedDirectoryClean().clearExpired(log);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
}
