package oz.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** The bare server's Jetty when its configured port is taken: it starts on the next port. */
@ExtendWith(BareServer.class)
class BareWebServerTest {

	@TempDir
	static Path home;

	@Test
	void startsOnTheNextPortWhenTheConfiguredOneIsInUse() throws Exception {
		ServerHome.boot(home, ServerHome.localRepository(home));
		BareServer.set(OZServlet.class, "resourceManager", ResourceManager.getInstance());
		BareServer.set(OZServlet.class, "instanceCount", 1);
		int port = 9100;	// the fallback tries ports below 10000 only
		while (!free(port) || !free(port + 1))
			port++;
		try (ServerSocket taken = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {	// another program has the port
			OZServer.BareStandAlone_port = port;
			Files.createDirectories(home.resolve("temp"));
			BareServer.bare = new BareWebServer(home.resolve("temp").toString());
			Thread t = new Thread(BareServer.bare, "BareServer");
			t.setDaemon(true);
			t.start();
			for (int i = 0; i < 200 && !listening(port + 1); i++)
				Thread.sleep(25);
			assertTrue(listening(port + 1), "nothing listens on " + (port + 1));
		}
	}

	static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static boolean free(int port) {
		try (ServerSocket s = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
