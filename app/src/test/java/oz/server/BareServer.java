package oz.server;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The bare server's Jetty (BareWebServer) and its /bareserver servlet on a free loopback port, as
 * OZServer -bare starts them, over a server home booted by ServerHome (its conf/ rather than the
 * bare server's ./config). The servlet finds the framework as the first servlet's boot leaves it:
 * managers built, licence check not passed. As an extension (@ExtendWith) it stops the server after
 * the class's tests.
 */
public class BareServer implements AfterAllCallback {

	static BareWebServer bare;

	/** starts the server once ServerHome.boot has run; returns the servlet's URL */
	public static String start(Path home) throws Exception {
		set(OZServlet.class, "resourceManager", ResourceManager.getInstance());
		set(OZServlet.class, "instanceCount", 1);
		try (ServerSocket free = new ServerSocket(0)) {
			OZServer.BareStandAlone_port = free.getLocalPort();
		}
		Files.createDirectories(home.resolve("temp"));
		bare = new BareWebServer(home.resolve("temp").toString());
		Thread t = new Thread(bare, "BareServer");
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 200 && !listening(); i++)
			Thread.sleep(25);
		return "http://127.0.0.1:" + OZServer.BareStandAlone_port + "/bareserver";
	}

	static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", OZServer.BareStandAlone_port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** a form POSTed to url, as a browser sends it */
	public static HttpURLConnection post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		return c;
	}

	public void afterAll(ExtensionContext context) throws Exception {
		stop();
	}

	/** stops Jetty (BareWebServer.stop() would end the JVM) */
	public static void stop() throws Exception {
		Field f = BareWebServer.class.getDeclaredField("server");
		f.setAccessible(true);
		Object server = bare == null ? null : f.get(bare);
		if (server != null)
			server.getClass().getMethod("stop").invoke(server);
		bare = null;
		set(OZServlet.class, "instanceCount", 0);
		set(OZServlet.class, "resourceManager", null);
	}
}
