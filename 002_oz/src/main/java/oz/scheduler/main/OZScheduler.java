/*
 * Loads the scheduler settings, checks that the viewer type fits the platform and license, logs a
 * startup banner, and then starts the daemon, periodic-check, item-check and queue threads around
 * a shared WaitQueue. The main thread runs one pass at a time and blocks until that pass's threads
 * end. stop(), restart() and stopForNTService() end a pass from outside. restart() leaves the
 * stopped flag false, so main starts a fresh pass. lalala() sets the LicenseHandler flags, which
 * the viewer check and the banner read.
 */
package oz.scheduler.main;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;

import oz.framework.cp.io.Environment;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.OZHandlerManage;
import oz.scheduler.cp.SchedulerTCPDaemon;
import oz.scheduler.cp.client.OutterAPI;
import oz.scheduler.html2eForm.Html2OZCheck;
import oz.scheduler.html2eForm.PrinterBridge;
import oz.scheduler.item.PeriodicallyCheckItem;
import oz.scheduler.run.PeriodicallyCheck;
import oz.scheduler.run.QueueThread;
import oz.scheduler.run.WaitQueue;
import oz.server.LicenseHandler;
import oz.system2.LicenseChecker;
import oz.system2.LicenseException;
import oz.util.OZServerSystem;
import oz.version.OZSCHEDULERVER;

/**
 * 이클래스는 OZScheduler Server의 메인 클래스이다.<br>
 * ozscheduler.properties를 로드하고 실제 백그라운드에서 Task를 수행하는
 * 서버와 Client로 부터의 요청을 처리하는 Socket Daemon을 동작시킨다.<BR>
 */
public class OZScheduler
{
	/** 로그 설정 정보를 가지고 있다. */
	protected static OZLog cat = null;
	/** OZScheduler의 출력 형식을 위한 Version */

	final private static String version = OZSCHEDULERVER.getVersion();
	/** Periodically Task를 배치에 넣는 Class */
	private static PeriodicallyCheck checker;

	/**
	 * Periodically Item을 검사를 하는 Thread
	 */
	private static PeriodicallyCheckItem checkItem;
	/** 외부로 부터 TCPSocket으로 들어오는 요청을 처리하는 Thread  */
	private static SchedulerTCPDaemon tcpDaemon;
	/** 배치에 있는것을 순차적으로 실행하기 위한 Thread */
	private static QueueThread queueThread;
	/** Task를 배치시키는데 사용하는 Queue */
	public static WaitQueue queue;
	/** OZScheduler를 멈추게 한다.*/
	private static boolean stopped = false;
	/** Listen Port를 가지고 있다. */
	private static int port = 9521;
	/** OZScheduler Socket 요청을 처리하는 Handler Manager */
	private static OZHandlerManage handlerManage = null;
	/** Html2OZ를 체크하는 Thread */
	private static Html2OZCheck htmlCheck;
	/** Monitoring log를 위한 LOG객체  */
	protected static OZLog monitorCat = null;
	/** eForm Monitoring log를 위한 LOG객체  */
	protected static OZLog eFormMonitorCat = null;
	/** CleanUp작업시 사용하는 자원이다. */
	private static CleanUpHook cleanUpHook = null;
	/** Periodically Check를 할 Task를 가지고 있는 Manager */
	private static TaskInfoManager taskInfoManager = null;

    /**
     * OZScheduler의 Main.
     * log4j의 BasicConfigurator를 리플렉션으로 configure 한 뒤,
     * 첫 인자가 -k 이면 스케줄러를 중지시키고 아니면 스케줄러를 수행한다.
     *
     * @param args String[] 명령인자
     * @throws Exception OZSchedulerException
     */
	public static final void main(String[] args) throws Exception
	{
		// Set before logging or any other setup runs.
		Environment.s_viewer_type = 256;
		
		try{
			// log4j 기본 설정을 리플렉션으로 수행한다.
			Class cfgCls = Class.forName("org.apache.log4j.BasicConfigurator"); 
			// A missing log4j class or method throws rather than giving null, and the catch
			// ignores it, so startup goes on without this configuration.
			Method cfgMtd = cfgCls.getDeclaredMethod("configure");
			if (cfgMtd != null)
				cfgMtd.invoke(cfgCls);
		}catch(Throwable t){
			//ok. nothing to do. 
		}
		
        boolean bstop = false;
        // The flag is matched case-insensitively, so "-K" also stops a running scheduler.
        if (args.length > 0 && args[0].equalsIgnoreCase("-k"))
        {
            bstop = true;
        }
        if (args.length > 1)
        {
            // A non-numeric second argument throws NumberFormatException out of main. This port
            // only matters for killScheduler, because runScheduler overwrites it from the
            // properties.
            port = Integer.parseInt(args[1]);
        }
        if (bstop)
        {
            killScheduler();
            return;
        }
        // Each call returns once its checker, daemon and queue threads have ended. After restart()
        // the flag is still false, so the loop starts a new pass; stop() and stopForNTService()
        // set it.
        while (!stopped)
        {
            runScheduler();
        }

	}

	/**
	 * Viewer Type이 OZScheduler에서 지원하는 환경인지를 검사한다.<br>
	 * @throws SchedulerException
	 */
	public static void checkViewerType() throws SchedulerException
	{
		String vt = PropertiesManager.getViewerType();

		// With either license flag set, only applet or ActiveX is accepted; for example, "EXE"
		// under the HTML5 manager license is rejected here.
		if((LicenseHandler.isHtml5Manager||LicenseHandler.isHtmlFormServer)
			&&!vt.equalsIgnoreCase("applet")
			&&!vt.equalsIgnoreCase("ActiveX"))
			throw new SchedulerException("ViewerType=NONE does not support OZHTML5MANAGER.");

		if (vt.equalsIgnoreCase("applet"))
		{
			// Viewer타입이 Applet이면 Java가 1.5이상이어야함.
			if (OZServerSystem.IS_15_UNDER)
			{
				throw new SchedulerException(
						"Applet Viewer is available in more than JRE 1.5. your JRE version is " + OZServerSystem.JDK_VERSION + ".");
			}
			try
			{
				// Creating an instance proves the API class can be loaded; any Throwable,
				// including linkage errors, becomes a SchedulerException.
				Class.forName("oz.api.OZReportAPI").newInstance();
			}
			catch (Throwable e2)
			{
				throw new SchedulerException("Applet Viewer ClassLoader Exception : " + e2.getMessage());
			}
		}
		else if (vt.equalsIgnoreCase("EXE"))
		{
			// Viewer타입이 EXE이면 OS가 Windows이어야함
			String osName = System.getProperty("os.name");
			// The prefix test is case-sensitive.
			if (!osName.startsWith("Windows"))
				throw new SchedulerException("EXE Viewer is available in Windows. your OS name is " + osName);
		}
	}

	/**
	 * SchedulerServer를 수행시킨다.<br>
	 * @exception Exception
	 */
	private static void runScheduler() throws Exception
	{
		try
		{
			// A SchedulerException from loading or checking logs fatal lines, releases the log and
			// ends the JVM with status 1.
			PropertiesManager.startLoader("ozscheduler.properties", false);
			port = PropertiesManager.getSchedulerPortNo();
			checkViewerType();
		}
		catch (SchedulerException e)
		{
			cat.fatal(e.getMessage());
			cat.fatal("!!!!! OZScheduler is terminated by force !!!!!");
			cat.release();
			System.exit(1);
		}

		cat.info("*****************************************************");

		if ( LicenseHandler.isHtml5Manager )
			cat.info("* OZHTML5Manager [Ver. : " + version + "] is started. *");
		else if ( LicenseHandler.isHtmlFormServer )
			cat.info("* OZHTMLFormServer [Ver. : " + version + "] is started. *");
		else
			cat.info("* Scheduler Server[Ver. : " + version + "] is started. *");

		cat.info("* OS Name               : " + System.getProperty("os.name") + ". *");
		cat.info("*    Version            : " + System.getProperty("os.version") + ". *");
		cat.info("* Java Version          : " + System.getProperty("java.version") + ". *");
		cat.info("* Hostname              : " + LicenseChecker.getHostname() + ". *");
		try
		{
			int nCPUCount = LicenseChecker.getAvailableProcessors();
			// Only a count of one or more is logged, and any failure here is ignored.
			if (nCPUCount >= 1)
				cat.info("* CPU Count             : " + nCPUCount + ". *");
		}
		catch (Exception e3)
		{
		}

		try
		{
			String[] ipArray = LicenseChecker.getSystemIPs();
			int idx = 0;
			// The first address is printed outside the loop with its own label. An empty array
			// throws ArrayIndexOutOfBoundsException, which the RuntimeException catch turns into
			// the "Can not detect" line. Two addresses log as "[1th]" and "[2th]".
			cat.info("* system.IPs            : [" + (idx + 1) + "th] " + ipArray[idx] + ". *");
			for (int i = 1; i < ipArray.length; i++)
			{
				cat.info("*                         [" + (i + 1) + "th] " + ipArray[i] + ". *");
			}

		}
		catch (RuntimeException e2)
		{
			cat.info("* system.IPs            : " + "Can not detect IP Address of this machine *");
		}
		cat.info("* License expiration date : " + LicenseChecker.getExpireDate());
		cat.info("***** All Right Reserved  [Sample Vendor] **");
		cat.info("*****************************************************");

		// Called only to create the client manager singleton before the daemon starts.
		ClientManager.getInstance();

		taskInfoManager = TaskInfoManager.getReference();
		// On a restart pass this drops the previous pass's tasks before they are loaded again from
		// the directory.
		if (taskInfoManager.getTaskInfoVector() != null)
		{
			taskInfoManager.getTaskInfoVector().clear();
		}
		tcpDaemon = null;
		checker = null;
		queueThread = null;

		// wait & run Queue
		queue = new WaitQueue();

		// Schedule Info Loading
		taskInfoManager.schedulingInfoLoad(PropertiesManager.getTaskInfoDir());

		// Item info is loaded after task info, and both are loaded before any thread that reads
		// the vectors starts.
		taskInfoManager.schedulingItemInfoLoad(PropertiesManager.getItemInfoDir());

		// TCPDaemon for client
		handlerManage = OZHandlerManage.getInstance();
		tcpDaemon = new SchedulerTCPDaemon(handlerManage);
		tcpDaemon.start();

		// Periodically Check Daemon for Schedule
		checker = new PeriodicallyCheck(taskInfoManager.getTaskInfoVector(), queue,
				PropertiesManager.getViewerConcurrentcount());
		// The checker gets the same queue that the queue thread drains.
		checker.start();

		// Item Periodically Check Daemon for Schedule
		checkItem = new PeriodicallyCheckItem(taskInfoManager.getItemInfoVector());
		checkItem.start();

		// for Queue
		queueThread = new QueueThread(queue);
		queueThread.start();

		// for Html2eForm Server
        File html2formPathfile = new File(PropertiesManager.getHtml2OZRepositoryPath());
        // The HTML check thread exists only when the repository path exists; otherwise htmlCheck
        // stays as it was, which is null on the first pass.
        if(html2formPathfile.exists())
		{
            htmlCheck = new Html2OZCheck(PropertiesManager.getHtml2OZConcurrentcount());
			htmlCheck.start();
		}

		try
		{
			// The hook is built once, with the first pass's daemon and checker. Registering the
			// same hook on a later pass makes addShutdownHook throw IllegalArgumentException,
			// which the empty catch absorbs.
			if(cleanUpHook==null)
				cleanUpHook = new CleanUpHook(tcpDaemon, checker);
			Runtime.getRuntime().addShutdownHook(cleanUpHook);
		}
		catch (Throwable e1)
		{
		}

		// Main Thread waiting daemon
		checker.join();
		// The threads are joined in order: checker, daemon, queue thread. runScheduler returns to
		// main's loop only after all three have ended.
		tcpDaemon.join();
		queueThread.join();
		cat.info("Main Thread is ended");
	}

	public static PeriodicallyCheck getChecker()
	{
		// Gives null between restart() dropping the reference and the next pass assigning a new
		// checker.
		return checker;
	}

	/**
	 * HTML2OZ 서버 프로그램 생성
	 *
	 */
	public static void setHtmleFormCheck()
	{
		// htmlCheck must be non-null here. The replacement instance is created but not started.
		htmlCheck.shutdown();
		htmlCheck = null;
		htmlCheck = new Html2OZCheck(PropertiesManager.getHtml2OZConcurrentcount());
	}

	/**
	 * NT Service로 가동중일 경우 NT Service Manager에서 강제종료를 사용하는 경우 호출됨.
	 *
	 */
	public static void stopForNTService()
	{
		cat.info("** Scheduler server is forcibly terminated by NT Service Control Manager. **");
		monitorCat.info("** Scheduler server is forcibly terminated by NT Service Control Manager. **");
		eFormMonitorCat.info("** Scheduler server is forcibly terminated by NT Service Control Manager. **");
		// Setting the flag keeps main from starting another pass once the joins return.
		stopped = true;
		PropertiesManager.releaseUDL();
		checker.shutdown();
		tcpDaemon.stopForNTService();
		handlerManage.release();
		handlerManage = null;

		boolean doing = true;

		// Polls once a second until the checker and the daemon have both ended, then releases the
		// log. The queue thread is not part of this wait.
		while (doing)
		{
			if (checker.isAlive() || tcpDaemon.isAlive())
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException ignore)
				{
				}
			}
			else
			{
				cat.release();
				doing = false;
			}
		}
	}

	/**
	 * 로컬에서 동작중인 스케줄러에 중지 요청을 보낸다.<BR>
	 *
	 */
	public static void killScheduler()
	{
		String ip = "localhost";
		// Sends the stop request to localhost on the default port 9521 or the port given as the
		// second argument.
		OutterAPI outterAPI = new OutterAPI(ip, port);
		ServerInfo serverInfo = new ServerInfo();
		serverInfo.setIsDaemon(true);
		serverInfo.setURL("http://url");
		serverInfo.setIP("1");
		serverInfo.setPortNo(8003);
		serverInfo.setID("");
		serverInfo.setPWD("");

		try
		{
			outterAPI.stopScheduler(serverInfo, true);
		}
		catch (Exception e1)
		{
			// A failed request is printed and not rethrown, so main just returns.
			e1.printStackTrace();
		}
	}

    /**
     * OZScheduler를 종료시킨다.<br>
     */
    public static void stop()
    {
        cat.info("** Scheduler server is forcibly terminated. **");
        monitorCat.info("** Scheduler server is forcibly terminated. **");
        eFormMonitorCat.info("** Scheduler server is forcibly terminated. **");
        // The queue thread is stopped first so it takes no further queued tasks while the checker
        // and the daemon shut down.
        queueThread.stopQueueThread();
        checker.shutdown();
        PropertiesManager.releaseUDL();

        tcpDaemon.stop(true);

        stopped = true;
        handlerManage.release();
        handlerManage = null;

        PropertiesManager.releaseIdleTime();
        PropertiesManager.releaseDeletionTime();
        PropertiesManager.releaseTempRepDeletionTime();
        try
        {
            PrinterBridge.close();
        }
        catch (Exception e)
        {
        }
        boolean doing = true;

        while (doing)
        {
            // Each thread is checked for null before isAlive, and the loop sleeps one second per
            // round until all three have ended.
            if ((checker != null && checker.isAlive()) || (tcpDaemon != null && tcpDaemon.isAlive()) || (queueThread != null && queueThread.isAlive()))
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ignore)
                {
                }
            }
            else
            {
                int nExitCode = 0;
                cat.release();
                doing = false;
                // Leaving the JVM starts every registered shutdown hook, such as CleanUpHook,
                // which shuts down the first pass's checker and daemon again.
                System.exit(1);
            }
        }
    }

	/**
	 * OZScheduler를 재시작하기 위해 동작중인 Thread들을 중지시킨다.
	 *
	 */
	public static void restart()
	{
		cat.info("** Scheduler server is forcibly restarted. **");
		monitorCat.info("** Scheduler server is forcibly restarted. **");
		eFormMonitorCat.info("** Scheduler server is forcibly restarted. **");
		PropertiesManager.releaseUDL();
		// The old references are saved because the fields may be replaced while this method waits.
		PeriodicallyCheck oldChecker = checker;
		SchedulerTCPDaemon oldTcpDaemon = tcpDaemon;
		QueueThread oldQueueThread = queueThread;
		// The daemon is given restart rather than stop, and stopped stays false so main's loop
		// begins a new pass.
		tcpDaemon.restart();

		checker.shutdown();

		// The HTML check thread may be null if the repository path was missing
		// at startup.
		if (htmlCheck != null)
			htmlCheck.shutdown();

		handlerManage.release();
		queueThread.stopQueueThread();

		boolean doing = true;

		while (doing)
		{
			// Waits on the saved threads, not the fields, so a new pass replacing the fields does
			// not change what is waited on.
			if ((oldChecker != null && oldChecker.isAlive()) || (oldTcpDaemon != null && oldTcpDaemon.isAlive()) || (oldQueueThread != null && oldQueueThread.isAlive()))
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException ignore)
				{
				}
			}
			else
			{
				doing = false;
			}
		}
		// The references are dropped only after all three threads have ended, unless newer ones replaced them.
		if (checker == oldChecker)
			checker = null;
		if (tcpDaemon == oldTcpDaemon)
			tcpDaemon = null;
		if (queueThread == oldQueueThread)
			queueThread = null;

		System.gc();
	}

	/** 요청을 즉시 처리하는지 여부 */
	protected static boolean IMMEDIATELY = false;

	public static boolean getImmediately()
	{
		return IMMEDIATELY;
	}

	public static void setImmediately(boolean b)
	{
		IMMEDIATELY = b;
	}

	public static void lalala(String file)
    {
        boolean found_license = false;
        try
        {
            // This local checker hides the static PeriodicallyCheck field inside the method.
            LicenseChecker checker = new LicenseChecker();
            System.out.println("Check license");

            Hashtable paramHash = new Hashtable();
            paramHash.put("MAJOR_VERSION", OZSCHEDULERVER.MAJOR_VERSION);
            paramHash.put("MINOR_VERSION", OZSCHEDULERVER.MINOR_VERSION);
            paramHash.put("VERSION", OZSCHEDULERVER.VER);
            paramHash.put("OZLOG", cat);
            paramHash.put("OZSCLOG", cat);
            paramHash.put("SCHEDULER_VIEWERTYPE", PropertiesManager.getViewerType());

            String[][] result = checker.check(file, "OZSCHEDULER", OZSCHEDULERVER.MAJOR_VERSION, paramHash);

            // result[0][idx] is null for a passing entry, and result[1][idx] then holds its
            // license name. Any other value is an error message.
            for (int idx = 0; idx < result[0].length; idx++)
            {
                if (result[0][idx] == null)
                {
                    String licenseName = result[1][idx];
                    // The license name sets the LicenseHandler flags that checkViewerType and the
                    // startup banner read.
                    if (licenseName.equals("OZHTML5MANAGER")|| licenseName.equals("OZHTML5MANAGER-SPECIAL"))
                    {
                        LicenseHandler.isHtml5Manager = true;
                    }
                    
                    if ( licenseName.equals("OZHTML2EFORMMANAGER") || licenseName.equals("OZHTML2EFORMMANAGER-SPECIAL"))
                    {
                    	LicenseHandler.isHtmlFormServer = true;

                    }  
                    System.out.println("License OK.");
                    // Each entry overwrites found_license, so only the last entry decides. Results
                    // [pass, fail] end as false and exit.
                    found_license = true;
                }
                else
                {
                    cat.error(result[0][idx]);
                    System.out.println("License FAIL. " + result[0][idx]);
                    found_license = false;
                }
            }
        }
        catch (LicenseException e)
        {
            cat.error(e.getMessage());
            System.out.println("Error in handle license file. " + e.getMessage());
            found_license = false;
        }

        // An empty result, a failing last entry or a LicenseException ends the JVM with status 0.
        if (found_license == false)
            System.exit(0);
    }
}
