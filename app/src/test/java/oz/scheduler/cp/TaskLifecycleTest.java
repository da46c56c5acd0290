package oz.scheduler.cp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.SchedulerHome;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.run.PeriodicallyCheck;
import oz.scheduler.run.WaitQueue;
import oz.scheduler.task.SchedulerTask;
import oz.util.SortProperties;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;

/**
 * Tasks as the scheduler's request handlers register, change, pause and delete them, with the
 * configuration loaded from a scheduler home as the servlet loads it (the licence check that
 * follows is not reached: the components are made directly).
 */
class TaskLifecycleTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void load() throws Exception {
		SchedulerHome.conf(home);
		System.setProperty("path.oz.scheduler.home", home.toString());
		PropertiesManager.startLoader("ozscheduler.properties", home.toString(), false);
		TaskInfoManager.getReference();
	}

	@AfterAll
	static void unload() {
		System.clearProperty("path.oz.scheduler.home");
	}

	static ServerInfo server() {
		return server(8003);
	}

	/** Each server has its own task list and task folder. */
	static ServerInfo server(int port) {
		ServerInfo si = new ServerInfo();
		si.setIsDaemon(true);
		si.setIP("127.0.0.1");
		si.setPortNo(port);
		si.setID("admin");
		si.setPWD("");
		return si;
	}

	static SortProperties[] task(String type, String name) {
		SortProperties cfg = new SortProperties();
		cfg.setProperty("cfg.type", type);
		cfg.setProperty("task_name", name);
		cfg.setProperty("task_group", "/sales");
		cfg.setProperty("report_name", "monthly.ozr");
		cfg.setProperty("category_name", "/sales");
		cfg.setProperty("launch_type", "periodically");
		cfg.setProperty("periodically_execution_day_type", "monthly");
		cfg.setProperty("monthly_days", "1");
		cfg.setProperty("once_hour", "6");
		cfg.setProperty("once_min", "0");
		SortProperties export = new SortProperties();
		export.setProperty("connection.reportname", "/sales/monthly.ozr");
		export.setProperty("export.format", "pdf");
		return new SortProperties[] { cfg, export };
	}

	@Test
	void registerListModifyPauseResumeDelete() throws Exception {
		OutterProcAPI api = new OutterProcAPI();
		ServerInfo si = server();
		SortProperties[] t = task("new", "monthly");
		String id = api.setTaskInfo(si, t[0], t[1]);

		ScheduledTask[] list = api.getTaskInfoList(server());
		assertEquals(1, list.length);
		assertEquals(id, list[0].taskID);
		assertEquals("monthly", list[0].taskName);
		assertTrue(list[0].nextRunTimeStr.endsWith("-01 06:00"), list[0].nextRunTimeStr);
		File file;
		try (java.util.stream.Stream<Path> files = Files.walk(home.resolve("ScheduledTask"))) {
			file = files.filter(p -> p.getFileName().toString().equals(id)).findFirst().get().toFile();
		}

		SortProperties[] edit = task("edit", "monthly2");
		edit[0].setProperty("cfg.task_id", id);
		edit[0].setProperty("once_hour", "7");
		api.setTaskInfo(server(), edit[0], edit[1]);
		assertEquals("monthly2", api.getTaskInfo(server(), id)[0].getProperty("task_name"));
		assertTrue(api.getTaskInfoList(server())[0].nextRunTimeStr.endsWith("-01 07:00"));

		// A paused task stays paused in its file, so it is still paused after a restart.
		api.setTaskPause(server(), id);
		assertEquals('P', api.getTaskInfoList(server())[0].status);
		assertEquals("P", api.getTaskInfo(server(), id)[0].getProperty("task_state"));
		api.setTaskResume(server(), id);
		assertEquals('W', api.getTaskInfoList(server())[0].status);
		assertFalse("P".equals(api.getTaskInfo(server(), id)[0].getProperty("task_state")));

		api.removeTaskInfo(server(), id);
		assertEquals(0, api.getTaskInfoList(server()).length);
		assertFalse(file.exists());
		SchedulerException e = assertThrows(SchedulerException.class, () -> api.removeTaskInfo(server(), id));
		assertEquals(20101002, e.getErrorCode());
	}

	@Test
	void taskGroupsMoveAndDeleteTheirTasks() throws Exception {
		OutterProcAPI api = new OutterProcAPI();
		TaskInfoManager groups = TaskInfoManager.getReference();
		groups.createTaskGroup(server(8010), "", "/sales");
		assertEquals(20601001, assertThrows(SchedulerException.class, () -> groups.createTaskGroup(server(8010), "", "sales")).getErrorCode());
		SortProperties[] t = task("new", "weekly");
		String id = api.setTaskInfo(server(8010), t[0], t[1]);

		groups.modifyTaskGroup(server(8010), "/sales", "/east");
		assertEquals("/east", api.getTaskInfoList(server(8010))[0].taskGroupName);
		assertEquals("/east", api.getTaskInfo(server(8010), id)[0].getProperty("task_group"));
		assertThrows(SchedulerException.class, () -> groups.modifyTaskGroup(server(8010), "/east", "/east/inner"));
		assertEquals(20101003, assertThrows(SchedulerException.class,
				() -> groups.modifyTaskGroup(server(8010), "/../../..", "/west")).getErrorCode());

		groups.deleteTaskGroup(server(8010), "/east");
		assertEquals(0, api.getTaskInfoList(server(8010)).length);
	}

	/** Copying a task to another group leaves the source task in its own group, also once it is saved again. */
	@Test
	void aCopiedTaskKeepsItsSourceInItsGroup() throws Exception {
		OutterProcAPI api = new OutterProcAPI();
		TaskInfoManager groups = TaskInfoManager.getReference();
		SortProperties[] t = task("new", "copied");
		String id = api.setTaskInfo(server(8030), t[0], t[1]);
		groups.createTaskGroup(server(8030), "", "/east");

		groups.copyTaskGroupTaskID(server(8030), "/east", new String[] { id });
		api.setTaskPause(server(8030), id);
		assertEquals("/sales", api.getTaskInfo(server(8030), id)[0].getProperty("task_group"));
		assertEquals(2, api.getTaskInfoList(server(8030)).length);
	}

	@Test
	void badRequestsAreRefused() {
		OutterProcAPI api = new OutterProcAPI();
		SortProperties[] t = task("new", "a:b");
		assertEquals(20601001, assertThrows(SchedulerException.class, () -> api.setTaskInfo(server(), t[0], t[1])).getErrorCode());
		t[0].setProperty("cfg.type", "copy");
		assertEquals(20101001, assertThrows(SchedulerException.class, () -> api.setTaskInfo(server(), t[0], t[1])).getErrorCode());
		SortProperties[] edit = task("edit", "x");
		edit[0].setProperty("cfg.task_id", "nosuch.ozs");
		assertEquals(20101002, assertThrows(SchedulerException.class, () -> api.setTaskInfo(server(), edit[0], edit[1])).getErrorCode());
		SortProperties[] shell = task("new", "shell");
		shell[0].setProperty("cfg.shell", "true");
		shell[0].setProperty("cfg.task_id", "../shell.ozs");
		assertEquals(20601001, assertThrows(SchedulerException.class, () -> api.setTaskInfo(server(8040), shell[0], shell[1])).getErrorCode());
		SortProperties[] pdf = task("new", "pdf");
		pdf[0].setProperty("cfg.task_id", "../x.ozs");
		assertEquals(20601001, assertThrows(SchedulerException.class, () -> api.makePDF(server(8050), pdf[0], pdf[1])).getErrorCode());
	}

	/** An item's uploaded file is written in the item's upload folder; a file name that steps out of it is refused. */
	@Test
	void anItemFileNameOutsideTheUploadFolderIsRefused() throws Exception {
		JSONObject req = new JSONObject();
		req.put("iName", "../../monthly.ozr");
		req.put("cID", "/sales");
		req.put("", "/sales");
		req.put("desc", "");
		JSONObject data = new JSONObject();
		data.put("pID", "/");
		data.put("taskName", "upload");
		data.put("launch_type", "immediately");
		data.put("req", new JSONArray().put(req));
		InputStream[] in = { new ByteArrayInputStream("report".getBytes("UTF-8")) };
		assertEquals(1041802, assertThrows(SchedulerException.class, () -> new OutterProcAPI().setItemInfo(server(), data, in)).getErrorCode());
	}

	@Test
	void aDueTaskIsQueuedByThePeriodicCheckAndCanBeCancelledBeforeItRuns() throws Exception {
		OutterProcAPI api = new OutterProcAPI();
		SortProperties[] now = task("new", "now");
		now[0].setProperty("launch_type", "immediately");
		String nowId = api.setTaskInfo(server(8020), now[0], now[1]);
		SortProperties[] later = task("new", "later");
		String laterId = api.setTaskInfo(server(8020), later[0], later[1]);

		OZScheduler.queue = new WaitQueue();
		PeriodicallyCheck checker = new PeriodicallyCheck(TaskInfoManager.getTaskInfoVector(), OZScheduler.queue, 1);
		checker.start();
		try {
			for (int i = 0; i < 100 && OZScheduler.queue.getTaskInfo(nowId) == null; i++)
				Thread.sleep(50);
			SchedulerTask queued = OZScheduler.queue.getTaskInfo(nowId);
			assertEquals('R', queued.getState());
			assertNull(OZScheduler.queue.getTaskInfo(laterId));

			assertTrue(ClientManager.getInstance().cancelTask(nowId));
			assertTrue(queued.isAborted());
			assertNull(OZScheduler.queue.getTaskInfo(nowId));
			assertFalse(ClientManager.getInstance().cancelTask(nowId));
		} finally {
			checker.shutdown();
		}
	}
}
