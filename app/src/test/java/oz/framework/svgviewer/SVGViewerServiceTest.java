package oz.framework.svgviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.SchedulerHome;
import oz.server.BareServer;
import oz.server.ServerHome;
import oz.util.json.JSONObject;

/**
 * The HTML5/SVG viewer service of the report server over HTTP: a newFrame request is handed to the
 * HTML5 manager (the scheduler of html5manager.properties, here a scheduler daemon started on
 * loopback), which starts the layout task of the report and answers the token of its document.
 */
@ExtendWith(BareServer.class)
class SVGViewerServiceTest {

	@TempDir
	static Path home;
	static String url;
	static File ozr = new File("src/test/resources/reports/export.ozr").getAbsoluteFile();

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("oz.wlist.allow", ozr.getParent() + "," + home);
		int port = SchedulerHome.start(home.resolve("scheduler"));
		ServerHome.boot(home.resolve("server"), "REPOSITORY_TYPE=NONE\nREPOSITORY_FILE_PATH=" + home + "/repository\n",
				"html5manager.properties", "m1.html5manager_ip=127.0.0.1\nm1.html5manager_port=" + port + "\n",
				"spmgr.properties", new String(Files.readAllBytes(Paths.get("../002_oz/src/main/resources/conf/spmgr.properties"))) + "\nsvgviewerbind_sessionkey=\n");
		url = BareServer.start(home.resolve("server"));
	}

	@AfterAll
	static void stop() {
		SchedulerHome.stop();
	}

	@Test
	void aNewFrameIsAnsweredByTheHtml5Manager() throws Exception {
		// the viewer's JSON as the "q" form field (the servlet reads the form before the service); its
		// parameters as key, value, key, value...
		String q = "{\"param\":[\"connection.reportname\",\"" + ozr.getPath() + "\",\"repository_agent.local.root_path\",\"/\",\"viewer.isframe\",\"false\"]}";
		HttpURLConnection c = BareServer.post(url + "?newFrame", "q=" + URLEncoder.encode(q, "UTF-8"));
		assertEquals(200, c.getResponseCode());
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		JSONObject frame = new JSONObject(body);
		assertEquals(0, frame.getInt("errcode"), body);
		// the token: the document's folder in the scheduler's HTML5 repository, then the alias of the
		// scheduler (the key prefix in html5manager.properties) by which the server routes later calls
		String[] token = frame.getString("token").split("@SEP@");
		assertEquals("m1", token[1], body);
		Path document = home.resolve("scheduler/Html5ManagerRepository").resolve(token[0]);
		assertTrue(Files.isDirectory(document), body);
		// the layout task runs on after the answer: the viewer (html5svgviewer.command=newframe, its
		// root path the document's folder) writes the frame's data there and ends with frame_end.mark
		for (int i = 0; i < 400 && !Files.exists(document.resolve("frame_end.mark")) && !Files.exists(document.resolve("error.mark")); i++)
			Thread.sleep(25);
		assertTrue(Files.exists(document.resolve("frame_end.mark")), String.valueOf(Arrays.asList(document.toFile().list())));
		assertTrue(Files.exists(document.resolve("frame_init.data")));
		// the frame's export step is the document's page task: it lays the report out into docs/N (the
		// document's init and end files, the page table, the contents with the report's one page)
		File[] docs = document.resolve("docs").toFile().listFiles();
		assertEquals(1, docs.length, String.valueOf(Arrays.asList(document.resolve("docs").toFile().list())));
		for (String name : new String[] { "doc_init.data", "doc_init.json", "doc_init.mark", "doc_end.data", "doc_end.mark" })
			assertTrue(new File(docs[0], name).isFile(), name + " " + Arrays.asList(docs[0].list()));
		assertEquals(1, new JSONObject(new String(Files.readAllBytes(new File(docs[0], "doc_end.json").toPath()), "UTF-8")).getJSONArray("toc").length());
		// a page request as the HTML5 client sends it (the token in the query, the page's JSON as the
		// body): the scheduler's viewer reads that page back from docs/N and answers it as SVG
		c = BareServer.post(url + "?getPage&token=" + URLEncoder.encode(frame.getString("token"), "UTF-8"),
				"q=" + URLEncoder.encode("{\"docindex\":\"" + docs[0].getName() + "\",\"pagenum\":\"0\"}", "UTF-8"));
		String svg = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(svg.contains("<svg") && svg.contains(">Staff Report<") && svg.contains(">Carol<"), svg);
	}

	@Test
	void aPageOfAnUnknownDocumentIsAnsweredAsExpired() throws Exception {
		// a page request as the HTML5 client sends it: the token in the query (routed by its alias to the
		// scheduler), the page's JSON as the body; the scheduler has no such document folder
		HttpURLConnection c = BareServer.post(url + "?getPage&token=" + URLEncoder.encode("nosuchdocument@SEP@m1", "UTF-8"),
				"q=" + URLEncoder.encode("{\"docindex\":\"1\",\"pagenum\":\"0\"}", "UTF-8"));
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(27000008, new JSONObject(body).getInt("errcode"), body);
	}

	@Test
	void theWeightedRoundRobinPicksTheIdleSchedulerMoreOften() throws Exception {
		// A idle, B loaded: after a plain round and a return to the plain order, the reorder gives
		// the weighted cycle [A, A], kept for that whole round
		SchedulerEntry a = new SchedulerEntry("127.0.0.1", 1, "a", "", false);
		SchedulerEntry b = new SchedulerEntry("127.0.0.1", 2, "b", "", false);
		b.getInfo().currentLoad = 100;
		SchedulerRoundRobin rr = new SchedulerRoundRobin(Arrays.asList(a, b));
		rr.setWeightedRoundrobin(true);
		StringBuilder picks = new StringBuilder();
		for (int i = 0; i < 8; i++)
			picks.append(rr.getSchedulerInfo().getAlias());
		assertEquals("ababaaab", picks.toString());
	}
}
