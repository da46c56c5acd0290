package oz.scheduler.cleanup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the temp repository cleanup (TempRepositoryFileClean) when started and then once a day,
 * on a daemon timer, until stopped.
 */
public class TempRepositoryFileCleanHandler {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final int retentionDays;
	private Timer timer = null;

	/**
	 * @param retentionDays entries older than this many days are deleted
	 */
	public TempRepositoryFileCleanHandler(int retentionDays) {
		this.retentionDays = retentionDays;
	}

	public synchronized void start() {
		if (timer != null)
			return;
		final TempRepositoryFileClean clean = new TempRepositoryFileClean(retentionDays);
		timer = new Timer("TempRepositoryFileClean", true);
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				try {
					clean.run();
				} catch (RuntimeException e) {
					TempRepositoryFileClean.cat.error(e.getMessage(), e);
				}
			}
		}, 0, DAY_MILLIS);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
