package oz.webconsole.v1.config.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.SchedulerHome;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.OZHandlerManage;
import oz.scheduler.cp.OutterProcAPI;
import oz.scheduler.cp.TCPMessageHandler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.run.PeriodicallyCheck;
import oz.scheduler.run.WaitQueue;
import oz.util.SortProperties;
import oz.util.json.JSONObject;
import oz.webconsole.TestRequests;

/**
 * The web console's scheduler pages (holidays, tasks, configuration, logs, threads), sent over the scheduler's TCP protocol to its message
 * handler, which runs here on a scheduler home loaded as the servlet loads it.
 */
class SchedulerConsoleTest {

	@TempDir
	static Path home;
	static ServerSocket server;

	@BeforeAll
	static void startScheduler() throws Exception {
		SchedulerHome.conf(home);
		System.setProperty("path.oz.scheduler.home", home.toString());
		PropertiesManager.startLoader("ozscheduler.properties", home.toString(), false);
		new PeriodicallyCheck(TaskInfoManager.getReference().getTaskInfoVector(), new WaitQueue(), PropertiesManager.getViewerConcurrentcount());
		server = new ServerSocket(0);
		Thread daemon = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					new Thread(new TCPMessageHandler(s, OZHandlerManage.getInstance())).start();
				}
			} catch (Exception closed) {
			}
		});
		daemon.setDaemon(true);
		daemon.start();
	}

	@AfterAll
	static void stopScheduler() throws Exception {
		server.close();
		System.clearProperty("path.oz.scheduler.home");
	}

	static JSONObject call(String method, Map<String, String> params, String body) throws Exception {
		return call(new Holiday(), method, params, body);
	}

	static JSONObject call(oz.webconsole.BaseRestfulService service, String method, Map<String, String> params, String body) throws Exception {
		StringWriter out = new StringWriter();
		service.call(TestRequests.request(method, "/oz/v1/config/scheduler", null, params, body == null ? null : body.getBytes("UTF-8")),
				TestRequests.response(new int[1], out));
		return new JSONObject(out.toString());
	}

	static String add(String name, String baseday, String format) {
		return "{\"ip\":\"127.0.0.1\",\"port\":" + server.getLocalPort() + ",\"ssl\":false,\"isAccessid\":false,\"url\":\"\",\"name\":\"" + name
				+ "\",\"baseday\":\"" + baseday + "\",\"format\":\"" + format + "\",\"type\":\"solar\",\"start\":0,\"end\":1}";
	}

	@Test
	void holidaysAreAddedSavedAndRead() throws Exception {
		assertEquals(200, call("POST", null, add("Founding", "10-03", "yyyy-MM-dd")).getInt("status"));
		assertEquals(200, call("POST", null, add("Hangul", "09/10", "dd/MM/yyyy")).getInt("status"));
		assertEquals(1040503, call("POST", null, add("Founding", "10-03", "MM-dd")).getInt("errorCode"));
		assertTrue(new String(Files.readAllBytes(home.resolve("conf/TaskHoliday.xml")), "UTF-8").contains("Founding"));

		Map<String, String> p = new HashMap<String, String>();
		p.put("ip", "127.0.0.1");
		p.put("port", String.valueOf(server.getLocalPort()));
		p.put("name", "Hangul");
		JSONObject read = call("GET", p, null);
		assertEquals("yyyy-10-09", read.getString("baseday"));
		assertEquals(1, read.getInt("end"));
	}

	@Test
	void tasksOfTheServerAreListedAndPaused() throws Exception {
		// A task the report server at http://127.0.0.1:8080/oz registered, as its console finds them.
		ServerInfo si = new ServerInfo();
		si.setIsDaemon(false);
		si.setDirName("");
		si.setURL("http://127.0.0.1:8080/oz");
		SortProperties cfg = new SortProperties();
		cfg.setProperty("cfg.type", "new");
		cfg.setProperty("task_name", "nightly");
		cfg.setProperty("task_group", "/");
		cfg.setProperty("report_name", "orders.ozr");
		cfg.setProperty("category_name", "/sales");
		cfg.setProperty("launch_type", "periodically");
		cfg.setProperty("periodically_execution_day_type", "daily");
		cfg.setProperty("once_hour", "1");
		cfg.setProperty("once_min", "0");
		String id = new OutterProcAPI().setTaskInfo(si, cfg, new SortProperties());

		Map<String, String> p = new HashMap<String, String>();
		p.put("ip", "127.0.0.1");
		p.put("port", String.valueOf(server.getLocalPort()));
		p.put("taskGroupName", "/");
		JSONObject task = call(new oz.webconsole.v1.config.scheduler.task.List(), "GET", p, null).getJSONArray("result").getJSONObject(0);
		assertEquals(id, task.getString("taskID"));
		assertEquals("WAITING", task.getString("status"));

		String ids = "{\"ip\":\"127.0.0.1\",\"port\":" + server.getLocalPort() + ",\"ssl\":false,\"isAccessid\":false,\"url\":\"\",\"taskIDs\":[\"" + id + "\"]}";
		JSONObject paused = call(new oz.webconsole.v1.config.scheduler.task.Pause(), "POST", null, ids);
		assertEquals(200, paused.getInt("status"), paused.toString());
		assertEquals("PAUSE", call(new oz.webconsole.v1.config.scheduler.task.List(), "GET", p, null).getJSONArray("result").getJSONObject(0).getString("status"));
		assertEquals(1040612, call(new oz.webconsole.v1.config.scheduler.task.Pause(), "POST", null, ids.replace(id, "nosuch")).getInt("errorCode"));
	}

	@Test
	void configLogsAndThreadsOfTheSchedulerAreRead() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("ip", "127.0.0.1");
		p.put("port", String.valueOf(server.getLocalPort()));
		assertEquals(2, call(new Config(), "GET", p, null).getInt("ViewerConcurrentCount"));
		JSONObject log = call(new oz.webconsole.v1.config.scheduler.log.Logfile(), "GET", p, null).getJSONArray("result").getJSONObject(0);
		assertEquals("OZSchedulerMainLog.log", log.getString("fileName"));
		// the scheduler's own threads, as its monitoring page shows them
		assertTrue(call(new oz.webconsole.v1.monitoring.SchedulerThread(), "GET", p, null).toString().contains("TempRepositoryFileClean"));
		assertEquals("byte[]", call(new oz.webconsole.v1.monitoring.SchedulerHeap(), "GET", p, null).getJSONArray("result").getJSONObject(0).getString("Class"));
		java.io.ByteArrayOutputStream dump = new java.io.ByteArrayOutputStream();
		new oz.webconsole.v1.monitoring.SchedulerThreadDump().call(TestRequests.request("POST", "/oz/v1/config/scheduler", null, null,
				("{\"ip\":\"127.0.0.1\",\"port\":" + server.getLocalPort() + ",\"ssl\":false,\"isAccessid\":false,\"url\":\"\"}").getBytes()),
				TestRequests.response(new int[1], new StringWriter(), dump));
		assertTrue(dump.toString("UTF-8").contains("TempRepositoryFileClean"), dump.toString("UTF-8"));
	}

	@Test
	void externalProgramFilesAreUploadedListedAndRemoved() throws Exception {
		String target = "\"ip\":\"127.0.0.1\",\"port\":" + server.getLocalPort() + ",\"ssl\":false,\"isAccessid\":false,\"url\":\"\",\"parent\":\"/\"";
		String boundary = "----ozBoundary";
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"q\"\r\n\r\n{" + target + ",\"fileName\":\"after.sh\"}\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"after.sh\"\r\n\r\necho done\r\n--" + boundary + "--\r\n";
		StringWriter out = new StringWriter();
		new oz.webconsole.v1.config.scheduler.file.External().call(TestRequests.request("POST", "/oz/v1/config/scheduler",
				java.util.Collections.singletonMap("Content-Type", "multipart/form-data; boundary=" + boundary), null, body.getBytes("UTF-8")),
				TestRequests.response(new int[1], out));
		assertEquals(200, new JSONObject(out.toString()).getInt("status"), out.toString());
		assertEquals("echo done", new String(Files.readAllBytes(java.nio.file.Paths.get(PropertiesManager.getExternalProgramDir(), "after.sh"))));

		Map<String, String> p = new HashMap<String, String>();
		p.put("ip", "127.0.0.1");
		p.put("port", String.valueOf(server.getLocalPort()));
		p.put("parent", "/");
		JSONObject listed = call(new oz.webconsole.v1.config.scheduler.file.External(), "GET", p, null).getJSONArray("result").getJSONObject(0);
		assertEquals(9, listed.getLong("fileSize"));
		// listed under the name that DELETE takes
		assertEquals("after.sh", listed.getString("name"));

		assertEquals(200, call(new oz.webconsole.v1.config.scheduler.file.External(), "DELETE", null, "{" + target + ",\"fileName\":[\"after.sh\"]}").getInt("status"));
		assertEquals(0, call(new oz.webconsole.v1.config.scheduler.file.External(), "GET", p, null).getJSONArray("result").length());
		// a name leading out of the folder is refused
		p.put("parent", "../conf");
		assertEquals(500, call(new oz.webconsole.v1.config.scheduler.file.External(), "GET", p, null).getInt("status"));
	}

	@Test
	void anUnreachableSchedulerIsAnError() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("ip", "127.0.0.1");
		p.put("port", "1");
		p.put("name", "Founding");
		assertEquals(500, call("GET", p, null).getInt("status"));
	}
}
