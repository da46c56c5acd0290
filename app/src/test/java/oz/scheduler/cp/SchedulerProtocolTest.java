package oz.scheduler.cp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.icu.util.ChineseCalendar;

import oz.framework.svgviewer.SchedulerInfo;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.FileInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.SchedulerHome;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.scheduler.cp.client.ExternalAPI;
import oz.scheduler.cp.client.OutterAPI;
import oz.scheduler.cp.client.PublishAPI;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestLog;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleFile;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleTask;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleFile;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleTask;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.util.SortProperties;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;

/**
 * Requests a client sends to the scheduler's TCP daemon (OutterAPI, PublishAPI, ExternalAPI and the
 * web console's messages), answered by the scheduler's message handlers behind its licence check.
 */
class SchedulerProtocolTest {

	@TempDir
	static Path home;
	static int port;
	static OutterAPI api;
	static File ozr = new File("src/test/resources/reports/basic.ozr").getAbsoluteFile();

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("oz.wlist.allow", ozr.getParent() + "," + home);
		port = SchedulerHome.start(home);
		api = new OutterAPI("127.0.0.1", port);
	}

	@AfterAll
	static void stop() {
		SchedulerHome.stop();
	}

	/** A web console request over the scheduler's channel, as the console's REST services send it. */
	static OZSCHDResponseWebConsoleFile console(OZSCHDRequestWebConsoleFile req) throws Exception {
		SCHDTCPChannel ch = new SCHDTCPChannel(new SchedulerInfo("127.0.0.1", port, "", "", false));
		ch.connect();
		try {
			ch.sendMessage(req);
			return (OZSCHDResponseWebConsoleFile) ch.receiveMessage();
		} finally {
			ch.release();
		}
	}

	/** The scheduler config (GET_SCHEDULER_CONFIG, SET_SCHEDULERCONFIG), saved to its properties file. */
	@Test
	void theSchedulerConfigIsReadAndChanged() throws Exception {
		ServerInfo si = TaskLifecycleTest.server(8103);
		SortProperties cfg = api.getSchedulerConfig(si);
		assertEquals("2", cfg.getProperty("ViewerConcurrentCount"));
		assertEquals("Applet", cfg.getProperty("ViewType"));
		cfg.setProperty("ViewerConcurrentCount", "3");
		api.setSchedulerConfig(si, cfg);
		assertEquals("3", api.getSchedulerConfig(si).getProperty("ViewerConcurrentCount"));
		String saved = new String(Files.readAllBytes(home.resolve("conf/scheduler_server.properties")), "ISO-8859-1");
		assertTrue(saved.contains("ViewerConcurrentCount=3") && saved.contains("ViewerType=Applet"), saved);
	}

	/** The web console's log view: the list of the scheduler's log files, then one of them downloaded. */
	@Test
	void theLogFilesAreListedAndDownloaded() throws Exception {
		OZSCHDRequestWebConsoleFile list = new OZSCHDRequestWebConsoleFile();
		list.setType(IMessageConst.CONSOLE_SCHEDULER_LOG_FILE_LIST);
		list.setGroupId("/");
		JSONObject files = new JSONObject(console(list).getJsonString());
		assertEquals(200, files.getInt("status"));
		assertEquals("OZSchedulerMainLog.log", files.getJSONArray("result").getJSONObject(0).getString("fileName"));

		OZSCHDRequestWebConsoleFile get = new OZSCHDRequestWebConsoleFile();
		get.setType(IMessageConst.CONSOLE_SCHEDULER_LOG_FILE);
		get.setJsonString("{\"req\":{\"groupId\":\"/\",\"fileNames\":[\"OZSchedulerMainLog.log\"]}}");
		SCHDTCPChannel ch = new SCHDTCPChannel(new SchedulerInfo("127.0.0.1", port, "", "", false));
		ch.connect();
		try {
			ch.sendMessage(get);
			// as the console's Logfile service reads it: the header, then the length and bytes of the file
			OZSCHDResponseWebConsoleFile log = (OZSCHDResponseWebConsoleFile) ch.receiveMessageNotClose();
			assertEquals("true", log.getResult(), log.getErrMsg());
			byte[] text = new byte[log.getInputStream().readInt()];
			log.getInputStream().readFully(text);
			assertTrue(new String(text, "ISO-8859-1").contains("Scheduler TCP Daemon is ready up."));
		} finally {
			ch.release();
		}
	}

	/** The log file request (37): the main log comes back; a name outside the log folder is refused. */
	@Test
	void theMainLogIsFetchedAndAFileOutsideTheLogFolderRefused() throws Exception {
		ServerInfo si = TaskLifecycleTest.server(8109);
		byte[] log = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> api.getLogFile(si));
		assertTrue(new String(log, "ISO-8859-1").contains("Scheduler TCP Daemon is ready up."));
		OZSCHDRequestLog req = new OZSCHDRequestLog();
		req.setType(37);
		req.setServerInfo(si);
		req.setFileName("../conf/ozscheduler.properties");
		SCHDTCPChannel ch = new SCHDTCPChannel(new SchedulerInfo("127.0.0.1", port, "", "", false));
		ch.connect(20000);
		ch.sendMessage(req);
		assertEquals("Invalid log file name.", assertThrows(SchedulerException.class, ch::receiveMessage).getMessage());
	}

	/** The monitoring dump: the scheduler's threads, as a named text file. */
	@Test
	void theThreadDumpListsTheSchedulerThreads() throws Exception {
		OZSCHDRequestWebConsoleFile dump = new OZSCHDRequestWebConsoleFile();
		dump.setType(IMessageConst.CONSOLE_SCHEDULER_THREAD_DUMP);
		dump.setJsonString("{}");
		OZSCHDResponseWebConsoleFile res = console(dump);
		assertEquals("true", res.getResult());
		assertTrue(res.getFileName().startsWith("threaddump-") && res.getFileName().endsWith(".txt"), res.getFileName());
		assertTrue(res.getThreadDump().contains(SchedulerHome.daemon.getName()), res.getThreadDump());
		assertTrue(api.getThreadDump().contains(SchedulerHome.daemon.getName()));
	}

	/** External programs: uploaded to, listed in, read from and removed from the external program folder. */
	@Test
	void externalProgramFilesArePutListedAndRemoved() throws Exception {
		ServerInfo si = TaskLifecycleTest.server(8104);
		ExternalAPI external = new ExternalAPI("127.0.0.1", port);
		external.createProgramDirectory(si, "/jobs");
		external.putProgramFile(si, "/jobs/after.sh", "echo done\n".getBytes("UTF-8"));
		FileInfo[] list = external.getProgramFileList(si, "/jobs");
		assertEquals(1, list.length);
		assertEquals("after.sh", list[0].name);
		assertEquals(10, list[0].size);
		assertEquals("echo done\n", new String(external.getProgramFile(si, "/jobs/after.sh"), "UTF-8"));
		external.removeProgramFiles(si, "/jobs", new String[] { "after.sh" });
		assertEquals(0, home.resolve("External/jobs").toFile().list().length);
	}

	/** Removing a program folder removes a link in it, not the files the link points to outside the folder. */
	@Test
	void removingAProgramFolderLeavesTheTargetOfALinkInIt() throws Exception {
		ServerInfo si = TaskLifecycleTest.server(8104);
		ExternalAPI external = new ExternalAPI("127.0.0.1", port);
		external.createProgramDirectory(si, "/linked");
		Path outside = Files.createDirectories(home.resolve("outside"));
		Files.write(outside.resolve("keep.txt"), "kept".getBytes("UTF-8"));
		Files.createSymbolicLink(home.resolve("External/linked/out"), outside);
		external.removeProgramDirectory(si, "/linked", true);
		assertFalse(home.resolve("External/linked").toFile().exists());
		assertTrue(outside.resolve("keep.txt").toFile().exists());
	}

	/** A direct export to SVG (the HTML5 viewer's page format): made at once, its file named in the answer. */
	@Test
	void aDirectExportMakesTheSvgPage() throws Exception {
		SortProperties cfg = TaskLifecycleTest.task("new", "svg")[0];
		cfg.setProperty("launch_type", "immediately");
		DirectExportResult r = api.directExport(TaskLifecycleTest.server(8105), cfg, SchedulerHome.report(ozr, "export", "svg"));
		assertTrue(r.isSuccessful, r.errorMessage);
		assertTrue(r.exportFileList.endsWith("basic.svg"), r.exportFileList);
		String svg = new String(Files.readAllBytes(Paths.get(r.exportFileList)), "UTF-8");
		assertTrue(svg.startsWith("<?xml") && svg.contains("<svg ") && svg.contains(">Staff Report</text>"), svg);
	}

	/**
	 * A direct print goes through the report engine to the JDK's print services: the printer
	 * stand-in ("File Printer", stubs/printhost) writes the page, and the viewer's print result
	 * (print.command) reports it printed.
	 */
	@Test
	void aDirectPrintIsPrintedOnThePrinterAndReported() throws Exception {
		Path printed = Files.createDirectories(home.resolve("printed"));
		System.setProperty("printhost.dir", printed.toString());
		SortProperties cfg = TaskLifecycleTest.task("new", "print")[0];
		cfg.setProperty("launch_type", "immediately");
		SortProperties viewer = SchedulerHome.report(ozr, "print", "pdf");
		viewer.setProperty("print.mode", "silent");
		viewer.setProperty("print.printername", "File Printer");
		viewer.setProperty("print.command", "true");
		DirectPrintResult result = api.directPrint(TaskLifecycleTest.server(8106), cfg, viewer);
		assertEquals("File Printer", result.printerName);
		assertEquals(1, result.pageCopy);
		try (Stream<Path> files = Files.list(printed)) {
			assertEquals(1, files.filter(f -> f.getFileName().toString().startsWith("print-")).count());
		}
	}

	/** Pause, resume and cancel requests (SET_TASKPAUSE, SET_TASKRESUME, SET_CANCEL_TASK) for a registered task. */
	@Test
	void aTaskIsPausedResumedAndCancelledOverTheProtocol() throws Exception {
		ServerInfo si = TaskLifecycleTest.server(8101);
		SortProperties[] t = TaskLifecycleTest.task("new", "paused");
		String id = api.setTaskInfo(si, t[0], t[1]);
		api.setTaskPause(si, id);
		assertEquals('P', api.getTaskInfoList(si)[0].status);
		api.setTaskResume(si, id);
		assertEquals('W', api.getTaskInfoList(si)[0].status);
		// not queued: nothing to cancel, not running
		assertFalse(api.cancelTask(id));
		assertFalse(api.checkTaskRunningStatus(id));
		api.removeTaskInfo(si, id);
		assertEquals(0, api.getTaskInfoList(si).length);
	}

	/** An immediate task registered over TCP is queued, run and kept in the result log; its PDF is a published file. */
	@Test
	void aRunTaskIsInTheResultLogAndItsExportIsPublished() throws Exception {
		ServerInfo si = TaskLifecycleTest.server(8102);
		SortProperties cfg = TaskLifecycleTest.task("new", "staff")[0];
		cfg.setProperty("launch_type", "immediately");
		cfg.setProperty("task_type", "viewerTag");
		SortProperties viewer = SchedulerHome.report(ozr, "export", "pdf");
		viewer.setProperty("pdf.filename", "staff.pdf");
		String id = api.setTaskInfo(si, cfg, viewer);
		TaskResult[] results = new TaskResult[0];
		for (int i = 0; i < 200 && results.length == 0; i++) {
			Thread.sleep(50);
			results = api.getTaskResultList(si, "", "", id);
		}
		assertEquals(1, results.length);
		Path pdf = home.resolve("Repository/pdf/staff.pdf");
		assertEquals("Succeeded", results[0].isSuccessful);
		assertEquals(pdf.toString(), results[0].exportFileList);
		assertEquals("staff", results[0].taskName);
		assertEquals("/sales", results[0].taskGroupName);

		PublishAPI publish = new PublishAPI("127.0.0.1", port);
		FileInfo[] published = publish.getFileList(si, "/pdf");
		assertEquals(1, published.length);
		assertEquals(Files.size(pdf), published[0].size);
		assertArrayEquals(Files.readAllBytes(pdf), publish.getFile(si, "/pdf/staff.pdf"));
		publish.removeFiles(si, "/pdf", new String[] { "staff.pdf" });
		assertFalse(Files.exists(pdf));
	}

	/**
	 * The temp repository is cleaned at the times of the cron expression set in the scheduler
	 * config (TempRepositoryFileDeleteCronExpression, Quartz syntax; OZCronExpression loaded by
	 * name): here every second, deleting entries older than TempRepositoryFileDeleteDay. An
	 * invalid expression is dropped and turns the cleanup off.
	 */
	@Test
	void theTempRepositoryIsCleanedAtTheCronTimes() throws Exception {
		ServerInfo si = TaskLifecycleTest.server(8107);
		Path temp = Files.createDirectories(home.resolve("TempRepository/cron"));
		Path old = Files.write(temp.resolve("old.pdf"), new byte[1]);
		Path fresh = Files.write(temp.resolve("fresh.pdf"), new byte[1]);
		Files.setLastModifiedTime(old, FileTime.fromMillis(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
		SortProperties cfg = api.getSchedulerConfig(si);
		cfg.setProperty("TempRepositoryFileDeleteDay", "1");
		cfg.setProperty("TempRepositoryFileDeleteCronExpression", "every second");
		api.setSchedulerConfig(si, cfg);
		assertEquals("", api.getSchedulerConfig(si).getProperty("TempRepositoryFileDeleteCronExpression"));
		assertEquals("0", api.getSchedulerConfig(si).getProperty("TempRepositoryFileDeleteDay"));
		try {
			cfg.setProperty("TempRepositoryFileDeleteCronExpression", "* * * * * ?");
			api.setSchedulerConfig(si, cfg);
			assertEquals("* * * * * ?", api.getSchedulerConfig(si).getProperty("TempRepositoryFileDeleteCronExpression"));
			for (int i = 0; i < 60 && Files.exists(old); i++)
				Thread.sleep(50);
			assertFalse(Files.exists(old));
			assertTrue(Files.exists(fresh));
		} finally {
			cfg.setProperty("TempRepositoryFileDeleteDay", "7");
			cfg.setProperty("TempRepositoryFileDeleteCronExpression", "");
			api.setSchedulerConfig(si, cfg);
		}
	}

	/**
	 * A holiday given in the lunar calendar (added over the protocol) falls on the solar day ICU's
	 * Chinese calendar names as the first day of the first month; a task run on it is skipped,
	 * while the same task on the day before runs.
	 */
	@Test
	void aLunarHolidayFallsOnItsSolarDayAndItsRunIsSkipped() throws Exception {
		TaskHolidayInfo newYear = new TaskHolidayInfo("LunarNewYear");
		newYear.setBaseDay("yyyy-01-01");
		newYear.setType("lunar");
		api.addTaskHoliday(newYear);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		TaskHolidayManager holidays = TaskHolidayManager.getInstance();
		// ICU names 2027-02-07 (as the Korean calendar does; China's almanac gives 02-06, the new moon being at 23:56 there)
		for (String[] solar : new String[][] { { "2026-02-17", "2026-02-16" }, { "2027-02-07", "2027-02-06" } }) {
			ChineseCalendar lunar = new ChineseCalendar(day.parse(solar[0] + " 10:00"));
			assertEquals(0, lunar.get(ChineseCalendar.MONTH));
			assertEquals(1, lunar.get(ChineseCalendar.DAY_OF_MONTH));
			assertEquals(0, lunar.get(ChineseCalendar.IS_LEAP_MONTH));
			assertTrue(holidays.isHoliday("LunarNewYear", day.parse(solar[0] + " 10:00").getTime()));
			assertFalse(holidays.isHoliday("LunarNewYear", day.parse(solar[1] + " 10:00").getTime()));
		}

		ServerInfo si = TaskLifecycleTest.server(8108);
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			SortProperties cfg = TaskLifecycleTest.task("new", "lunar" + i)[0];
			cfg.setProperty("launch_type", "once");
			cfg.setProperty("execution_year", "2026");
			cfg.setProperty("execution_month", "2");
			cfg.setProperty("execution_day", i == 0 ? "17" : "16");
			cfg.setProperty("execution_hour", "10");
			cfg.setProperty("execution_min", "0");
			cfg.setProperty("task_holiday", "LunarNewYear");
			ids[i] = api.setTaskInfo(si, cfg, SchedulerHome.report(ozr, "export", "pdf"));
		}
		TaskResult[] ran = new TaskResult[0];
		for (int i = 0; i < 200 && ran.length == 0; i++) {
			Thread.sleep(50);
			ran = api.getTaskResultList(si, "", "", ids[1]);
		}
		assertEquals(1, ran.length);
		assertEquals(0, api.getTaskResultList(si, "", "", ids[0]).length);
		assertEquals('W', api.getTaskInfoList(si)[0].status);
		assertEquals(ids[0], api.getTaskInfoList(si)[0].taskID);
		api.removeTaskInfo(si, ids[0]);
	}

	/** A web console task message over the scheduler's channel, answered with JSON. */
	static JSONObject task(int type, String group, String json) throws Exception {
		OZSCHDRequestWebConsoleTask req = new OZSCHDRequestWebConsoleTask();
		req.setType(type);
		req.setServerURL(GROUP_SERVER);
		req.setTaskGroupName(group);
		req.setJsonString(json);
		SCHDTCPChannel ch = new SCHDTCPChannel(new SchedulerInfo("127.0.0.1", port, "", "", false));
		ch.connect();
		try {
			ch.sendMessage(req);
			JSONObject res = new JSONObject(((OZSCHDResponseWebConsoleTask) ch.receiveMessage()).getJsonString());
			assertEquals(200, res.getInt("status"), res.toString());
			return res;
		} finally {
			ch.release();
		}
	}

	static final String GROUP_SERVER = "http://127.0.0.1:8080/oz/server";

	/** The ids of the tasks in a group (TASK list in group, 206). */
	static String tasksIn(String group) throws Exception {
		JSONArray list = task(206, group, null).getJSONArray("result");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.length(); i++)
			ids.append(list.getJSONObject(i).getString("taskID")).append(' ');
		return ids.toString().trim();
	}

	/** Task groups as the web console manages them: made, listed with their tasks, moved (a group, a task) and removed with their tasks. */
	@Test
	void taskGroupsAreListedMovedAndRemovedOverTheProtocol() throws Exception {
		String server = "{\"serverURL\":\"" + GROUP_SERVER + "\",";
		task(210, null, server + "\"targetGroupName\":\"\",\"taskGroupName\":\"/east\"}");
		ServerInfo si = new ServerInfo();
		si.setDirName("");
		si.setURL(GROUP_SERVER);
		si.setID("admin");
		si.setPWD("");
		SortProperties[] t = TaskLifecycleTest.task("new", "grouped");
		t[0].setProperty("task_group", "/east");
		String id = api.setTaskInfo(si, t[0], t[1]);
		assertEquals(id, tasksIn("/east"));
		assertTrue(task(209, "/", null).getJSONArray("result").toString().contains("\"/east\""));

		task(245, null, server + "\"taskGroupName\":\"/east\",\"newTaskGroupName\":\"/west\"}");
		assertEquals("", tasksIn("/east"));
		assertEquals(id, tasksIn("/west"));
		assertEquals("/west", api.getTaskInfo(si, id)[0].getProperty("task_group"));

		// a task moved on its own to another group (TASK id modify, 213)
		task(210, null, server + "\"targetGroupName\":\"\",\"taskGroupName\":\"/north\"}");
		task(213, null, server + "\"taskGroupName\":\"/north\",\"taskIDs\":[\"" + id + "\"]}");
		assertEquals("", tasksIn("/west"));
		assertEquals(id, tasksIn("/north"));

		task(212, null, server + "\"taskGroupName\":\"/north\"}");
		assertEquals("", tasksIn("/north"));
		assertEquals(0, api.getTaskInfoList(si).length);
	}
}
