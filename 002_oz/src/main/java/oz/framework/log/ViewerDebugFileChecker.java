package oz.framework.log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the viewer debug folder (VIEWER_DEBUG_FILE.LOCATION of log.properties) in bounds: once an
 * hour, files older than VIEWER_DEBUG_FILE.VALIDDAYS days go, then the oldest files beyond
 * VIEWER_DEBUG_FILE.MAXCOUNT go. Started and stopped by OZHttpServer.viewerDebugFileCheck().
 */
public class ViewerDebugFileChecker {

	private static final long PERIOD_MINUTES = 60;

	private ScheduledExecutorService executor;

	public synchronized void start() {
		if (executor != null) return;
		executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ViewerDebugFileChecker");
				t.setDaemon(true);
				return t;
			}
		});
		executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				check();
			}
		}, 0, PERIOD_MINUTES, TimeUnit.MINUTES);
	}

	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	void check() {
		try {
			String loc = OZLogManager.getViewerDebugLOC();
			if (loc == null || loc.length() == 0) return;
			File dir = new File(loc);
			File[] files = dir.listFiles();
			if (files == null) return;
			long limit = System.currentTimeMillis() - OZLogManager.getViewerDebugValidDays() * 24L * 60 * 60 * 1000;
			int kept = 0;
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isFile()) { files[i] = null; continue; }
				if (files[i].lastModified() < limit) {
					files[i].delete();
					files[i] = null;
				} else {
					kept++;
				}
			}
			int max = OZLogManager.getViewerDebugMaxCount();
			if (kept <= max) return;
			File[] rest = new File[kept];
			int n = 0;
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) rest[n++] = files[i];
			}
			Arrays.sort(rest, new Comparator<File>() {
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (int i = 0; i < kept - max; i++) {
				rest[i].delete();
			}
		} catch (RuntimeException e) {
			// the next round tries again
		}
	}
}
