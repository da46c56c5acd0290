package oz.framework.svgviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import org.json.simple.JSONObject;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.MemoryThrottle;
import oz.scheduler.cp.message.OZSCHDRequestSVGViewer;
import oz.scheduler.cp.message.OZSCHDResponseSVGViewer;
import oz.scheduler.run.PeriodicallyCheck;
import oz.server.BareServer;
import oz.server.ServerHome;

/**
 * The HTML5/SVG viewer service of the report server over HTTP: a newFrame request is handed to the
 * HTML5 manager (the scheduler of html5manager.properties, here a stand-in on loopback that reads
 * and answers with the scheduler's own message classes), whose answer goes back to the browser.
 */
@ExtendWith(BareServer.class)
class SVGViewerServiceTest {

	@TempDir
	static Path home;
	static String url;
	static ServerSocket scheduler;
	static final List<String> asked = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		scheduler = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
		if (PeriodicallyCheck.sema == null)	// the scheduler's viewer slots its answers report, as its start makes them
			PeriodicallyCheck.sema = new MemoryThrottle(50);
		Thread t = new Thread(() -> {
			while (!scheduler.isClosed()) {
				try (Socket s = scheduler.accept()) {
					OZDataInputStream in = new OZDataInputStream(s.getInputStream());
					in.readInt();	// as the scheduler's daemon reads the header before the message
					in.readString();
					OZSCHDRequestSVGViewer request = new OZSCHDRequestSVGViewer();
					request.read(in);
					asked.add(request.getType() + " " + request.getJsonString());
					OZSCHDResponseSVGViewer response = new OZSCHDResponseSVGViewer();
					response.setVersion(request.getVersion());
					response.setType(request.getType());
					JSONObject frame = new JSONObject();	// as the scheduler's newFrame answers
					frame.put("errcode", 0);
					frame.put("token", "t1@SEP@0");
					response.setJSONObject(frame);
					OZDataOutputStream out = new OZDataOutputStream(s.getOutputStream());
					response.write(out);
					out.flush();
				} catch (Exception e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
		ServerHome.boot(home, "REPOSITORY_TYPE=NONE\nREPOSITORY_FILE_PATH=" + home + "/repository\n",
				"html5manager.properties", "m1.html5manager_ip=127.0.0.1\nm1.html5manager_port=" + scheduler.getLocalPort() + "\n",
				"spmgr.properties", new String(Files.readAllBytes(Paths.get("../002_oz/src/main/resources/conf/spmgr.properties"))) + "\nsvgviewerbind_sessionkey=\n");
		url = BareServer.start(home);
	}

	@AfterAll
	static void stop() throws Exception {
		scheduler.close();
	}

	@Test
	void aNewFrameIsAnsweredByTheHtml5Manager() throws Exception {
		// the viewer's JSON as the "q" form field (the servlet reads the form before the service)
		HttpURLConnection c = BareServer.post(url + "?newFrame", "q=" + URLEncoder.encode("{\"param\":{\"connection.reportname\":\"/sales/a.ozr\"}}", "UTF-8"));
		assertEquals(200, c.getResponseCode());
		assertEquals("{\"errcode\":0,\"token\":\"t1@SEP@0\"}", new String(c.getInputStream().readAllBytes(), "UTF-8"));
		assertEquals(List.of("110 {\"param\":{\"connection.reportname\":\"/sales/a.ozr\"}}"), asked);
	}
}
