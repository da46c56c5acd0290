package oz.scheduler.main;

import oz.scheduler.cp.SchedulerTCPDaemon;
import oz.scheduler.run.PeriodicallyCheck;

/**
 * Viewer Process를 Clean하기위해 백그라운드에서 실행되는 Thread<br>
 * OZScheduler가 JVM에서 종료될 때 실행된다.<BR>
 */
public class CleanUpHook extends Thread
{
	/** CleanUp시 Daemon을 종료시키는데 사용할 변수*/
	private SchedulerTCPDaemon daemon;
	/** CleanUp시 Checker를 종료시키는데 사용할 변수*/
	private PeriodicallyCheck checker;

	/**
	 * @param l SchedulerTCPDaemon
	 * @param c PeriodicallyCheck
	 */
	public CleanUpHook(SchedulerTCPDaemon l, PeriodicallyCheck c)
	{
		daemon = l;
		checker = c;
	}
	/**
	 * 백그라운드에서 실행되는 스레드
	 */
	@Override
	public void run()
	{
		System.out.println("----------------------------------------------------");
		System.out.println("Start CleanUp....");
		// The checker is stopped before the daemon, and viewer processes are cleaned up only after
		// both.
		checker.shutdown();
		daemon.stop(true);

		daemon = null;
		checker = null;

		System.out.println("destory viewer processes..");
		// Called statically, so it runs even though the references above are already cleared.
		PeriodicallyCheck.cleanUpProcess();
		System.out.println("----------------------------------------------------");

	}

}
