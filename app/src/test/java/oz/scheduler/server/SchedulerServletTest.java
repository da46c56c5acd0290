package oz.scheduler.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.SchedulerHome;

/**
 * The scheduler as a servlet in Jetty, over a scheduler home without a licence: the first request
 * starts the servlet, whose licence check refuses, and the container answers with that refusal.
 */
class SchedulerServletTest {

	@TempDir
	Path home;

	@Test
	void theFirstRequestIsAnsweredWithTheLicenceRefusal() throws Exception {
		SchedulerHome.conf(home);
		Path conf = home.resolve("conf/ozscheduler.properties");
		Files.write(conf, new String(Files.readAllBytes(conf), "ISO-8859-1").replace("path.oz.scheduler.home=.",
				"path.oz.scheduler.home=" + home).getBytes("ISO-8859-1"));
		System.setProperty("path.oz.scheduler.home", home.toString());
		Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		// the real path of the web application is the running path the servlet hands to its loader
		context.setResourceBase(home.toString());
		ServletHolder holder = context.addServlet(OZSchedulerServlet.class, "/OZScheduler");
		holder.setInitParameter(OZSchedulerServlet.OZSCHECULER_HOME, home.toString());
		jetty.setHandler(context);
		jetty.start();
		try {
			int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/OZScheduler").openConnection();
			int status = c.getResponseCode();
			String body;
			try (InputStream in = c.getErrorStream()) {
				body = new String(in.readAllBytes(), "UTF-8");
			}
			assertEquals(500, status);
			assertTrue(body.contains("[Error Code : 13001010] License file is not found : " + home.resolve("license/ozlicense.xml")), body);
		} finally {
			jetty.stop();
			System.clearProperty("path.oz.scheduler.home");
		}
	}
}
