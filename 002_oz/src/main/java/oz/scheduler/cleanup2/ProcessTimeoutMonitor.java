/*
 * Watches one external Process on its own thread. With a positive viewer timeout in minutes it
 * polls every 200 ms until setStopRequested(true) is called or the time runs out; then the process
 * is taken out of PeriodicallyCheck, destroyed, and isTimedOut turns true. With no timeout it
 * reads the error stream to its end instead.
 */
package oz.scheduler.cleanup2;

import java.io.InputStream;

import oz.scheduler.main.PropertiesManager;
import oz.scheduler.run.PeriodicallyCheck;
import oz.util.StringUtil;

class ProcessTimeoutMonitor extends Thread {
	private Process p;
	private boolean timedOut = false;
	private boolean stopRequested = false;

	final SvgExportTask owner;

	public ProcessTimeoutMonitor(SvgExportTask owner, Process p) {
		super();
		this.owner = owner;
		this.p = p;
		// Carries the creating thread's log route key to the owner's logger; run sets it again
		// inside the monitor thread when log routing is on.
		if( oz.OZLogThreadLocal.get() != null) {
			owner.cat.setRouteKey(StringUtil.toRouteKey(oz.OZLogThreadLocal.get()));
		}
	}

	public void run() {
		if (oz.scheduler.main.PropertiesManager.isLogRouterEnabled()) {
			owner.cat.setRouteKey(StringUtil.toRouteKey(oz.OZLogThreadLocal.get()));
		}
		InputStream is = null;
		long startTime = System.currentTimeMillis();

		try {
			// Time Out 정보가 없거나 0이면 상시 처리 그렇지 않으면 Time Out 처리 여부 확인임.
			int timeout = PropertiesManager.getViewerTimeout();
			if (timeout > 0) {
				// Minutes to milliseconds: 5 becomes 300000, counted from the start of run.
				timeout = timeout * 60 * 1000;
				boolean isFirst = false;
				while (!stopRequested) {
					if (!isFirst) {
						owner.cat.debug("Time out check start...");
						isFirst = true;
					}
					long endTime = System.currentTimeMillis();
					if (endTime - startTime > timeout) {
						owner.cat.debug("Time out process." + p.toString());
						// If removal fails the loop still ends, without destroying the process.
						if (PeriodicallyCheck.removeProcess(p)) {
							owner.cat.debug("process is remove.");
							p.destroy();
							p = null;
							timedOut = true;
						} else {
							owner.cat.debug("process is not remove.");
						}
						break;
					}
					Thread.sleep(200);
				}
				owner.cat.debug("Time out check finish...");
			} else {
				owner.cat.debug("Time out check is false.");
				is = p.getErrorStream();
				int readNum;
				while ((readNum = is.read()) != -1) {
					;
				}
				timedOut = false;
			}
		} catch (Exception e) {
			owner.cat.error("Error:" + e.getMessage());
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
				;
			}
		}
	}

	public boolean isTimedOut() {
		return timedOut;
	}

	public void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
	}
}
