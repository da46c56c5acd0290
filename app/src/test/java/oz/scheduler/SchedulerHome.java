package oz.scheduler;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import oz.scheduler.cp.OZHandlerManage;
import oz.scheduler.cp.SchedulerTCPDaemon;
import oz.scheduler.cp.client.OutterAPI;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.run.PeriodicallyCheck;
import oz.scheduler.run.QueueThread;
import oz.scheduler.run.WaitQueue;
import oz.util.SortProperties;

/** A scheduler home with the shipped conf/ (the test resources under /conf), a scheduler started on it, and the viewer parameters of a task. */
public class SchedulerHome {

	/** copies the scheduler's conf files into home/conf */
	public static void conf(Path home) throws Exception {
		Files.createDirectories(home.resolve("conf"));
		for (String f : new String[] { "ozscheduler.properties", "scheduler_server.properties", "scheduler_server_log.properties",
				"TaskHoliday.xml" }) {
			try (InputStream in = SchedulerHome.class.getResourceAsStream("/conf/" + f)) {
				Files.copy(in, home.resolve("conf/" + f));
			}
		}
	}

	static PeriodicallyCheck checker;
	static QueueThread queue;
	public static SchedulerTCPDaemon daemon;

	/**
	 * A scheduler on this home (its conf/ copied, its port a free one), its parts started as
	 * OZScheduler.runScheduler starts them: the task list, the queue and its checker, the TCP daemon.
	 * Returns the port once the daemon answers.
	 */
	public static int start(Path home) throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		conf(home);
		Path conf = home.resolve("conf/ozscheduler.properties");
		Files.write(conf, new String(Files.readAllBytes(conf), "ISO-8859-1").replace("SchedulerPort=9521", "SchedulerPort=" + port)
				.getBytes("ISO-8859-1"));
		System.setProperty("path.oz.scheduler.home", home.toString());
		PropertiesManager.startLoader("ozscheduler.properties", home.toString(), false);
		OZScheduler.queue = new WaitQueue();
		checker = new PeriodicallyCheck(TaskInfoManager.getReference().getTaskInfoVector(), OZScheduler.queue, 1);
		checker.start();
		queue = new QueueThread(OZScheduler.queue);
		queue.start();
		daemon = new SchedulerTCPDaemon(OZHandlerManage.getInstance());
		daemon.setDaemon(true);
		daemon.start();
		OutterAPI api = new OutterAPI("127.0.0.1", port);
		for (int i = 0; i < 100 && !api.ping(); i++)
			Thread.sleep(20);
		return port;
	}

	/** stops what start started */
	public static void stop() {
		checker.shutdown();
		queue.stopQueueThread();
		daemon.stop(true);
		System.clearProperty("path.oz.scheduler.home");
	}

	/** The viewer parameters naming the local report, exported without a dialog. */
	public static SortProperties report(File ozr, String mode, String format) {
		SortProperties viewer = new SortProperties();
		viewer.setProperty("connection.reportname", ozr.getPath());
		viewer.setProperty("repository_agent.local.root_path", "/");
		viewer.setProperty("viewer.isframe", "false");
		viewer.setProperty("applet.isframe", "false");
		viewer.setProperty("viewer.mode", mode);
		// as a scheduler client does: without it (export.mode=normal) the viewer opens its save dialog
		viewer.setProperty("export.mode", "silent");
		viewer.setProperty("export.format", format);
		return viewer;
	}
}
