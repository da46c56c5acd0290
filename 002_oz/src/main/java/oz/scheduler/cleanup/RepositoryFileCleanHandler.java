package oz.scheduler.cleanup;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import oz.framework.log.OZLogManager;
import oz.scheduler.main.PropertiesManager;
import oz.version.OZSCHEDULERVER;

/**
 * Deletes the result files under the repository root (RepositoryFileRootPath) once they were last
 * changed more than RepositoryFileDeleteTime minutes ago; checks once a minute on a daemon timer
 * until stopped. A directory is deleted when it has become empty and has itself expired.
 */
public class RepositoryFileCleanHandler {
	protected static final OZLog cat = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".RepositoryFileClean");
	private static final long MINUTE_MILLIS = 60L * 1000;

	private final int deleteMinutes;
	private Timer timer = null;

	/**
	 * @param deleteMinutes files older than this many minutes are deleted
	 */
	public RepositoryFileCleanHandler(int deleteMinutes) {
		this.deleteMinutes = deleteMinutes;
	}

	public synchronized void start() {
		if (timer != null)
			return;
		timer = new Timer("RepositoryFileClean", true);
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				try {
					clean();
				} catch (RuntimeException e) {
					cat.error(e.getMessage(), e);
				}
			}
		}, MINUTE_MILLIS, MINUTE_MILLIS);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void clean() {
		String root = PropertiesManager.getRepositoryRootDir();
		if (root == null)
			return;
		File[] files = new File(root).listFiles();
		if (files == null)
			return;
		long limit = System.currentTimeMillis() - deleteMinutes * MINUTE_MILLIS;
		for (int i = 0; i < files.length; i++)
			cleanRecursively(files[i], limit);
	}

	private void cleanRecursively(File file, long limit) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++)
					cleanRecursively(children[i], limit);
			}
			String[] left = file.list();
			if (left != null && left.length == 0 && file.lastModified() < limit && !file.delete())
				cat.debug("Failed to delete directory : " + file.getAbsolutePath());
		} else if (file.lastModified() < limit) {
			if (!file.delete())
				cat.debug("Failed to delete file : " + file.getAbsolutePath());
		}
	}
}
