package oz.scheduler.html2eForm;

import com.ralreto.log4oz.OZLog;

import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.version.OZSCHEDULERVER;

/**
 * 실행 중인 html2oz process 를 관리하고, 주기적으로 정리 작업을 구동하는 thread.
 * 종료 시 기존에 실행중인 process 를 강제로 destroy 한다.
 */
public class Html2OZCheck extends Thread {
	private static OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".Html2OZCheck");
	
	/**
	 * Shared by every executor. The cleanup task drains it and destroys each process it holds.
	 */
	private static Vector processes = new Vector();

	public static void addProcess(Process p) {
		processes.add(p);
	}
	
	public static boolean removeProcess(Process p) {
		return processes.remove(p);
	}
	
	/**
	 * Removes and destroys each process until the list is empty. An executor whose process was
	 * already removed here skips its own destroy.
	 */
	public static void cleanUpProcess() {
		Process p = null;
		while (processes.size() > 0) {
			p = (Process) processes.remove(0);
			System.out.println("Destory process :" + p);
			p.destroy();
		}
	}

	/**
	 * Used only as the monitor for wait and notify. Its contents are never used.
	 */
	private Vector lock = new Vector(); // 주기적인 run 을 위한 lock 관리자
	private boolean running = true; // 실제 thread 의 구동여부를 확인한다.

	/**
	 * thread 종료 . lock 을 깨워 thread 를 구동시킨다.
	 */
	public void shutdown() {
		running = false;
		synchronized (lock) {
			lock.notify();
		}
		cleanUpProcess();
	}

	/**
	 * Returns true while the thread is still running, despite the method's name.
	 */
	public boolean isShutdown() {
		return running;
	}

	public static PermitLimiter sema = null;

	/**
	 * Replaces the static limiter, so every executor created afterwards shares this permit count.
	 */
	public Html2OZCheck(int permits) {
		sema = new PermitLimiter(permits);
	}

	/**
	 * 작업을 수행한다. Sleep 이 아닌 wait 를 사용하여, 지정된 time 마다 깨어나 작업을 수행한다.
	 */
	@Override
	public void run() {
		Html2OZCleanTask task = null;
		Thread thread = null;
		int i = 1;
		int j = 1;
		synchronized (lock) {
			while (running) {
				task = new Html2OZCleanTask(logger);
				thread = new Thread(task);
				thread.start();
				// A cleanup task is started roughly every 40 seconds, or sooner if notified.
				try {
					lock.wait(40000L);
				} catch (InterruptedException e) {
					logger.error(e);
				}

			}
		}
	}

}
