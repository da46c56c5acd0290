package oz.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import oz.server.stress.OZStressServlet;

/**
 * One short run of the stress tester (its servlet, OZStressServlet) against the bare server on
 * loopback: the configuration is read, every thread is made and run, and the page sums them up.
 * No request gets through: the client writes its address through the product's parameter cipher,
 * which is not part of this code (and the server's dispatcher would refuse it without a licence),
 * so the summary counts no success.
 */
@ExtendWith(BareServer.class)
class StressTesterTest {

	@TempDir
	static Path home;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		ServerHome.boot(home, "REPOSITORY_TYPE=NONE\nREPOSITORY_FILE_PATH=" + home + "/repository\n");
		url = BareServer.start(home);
	}

	@Test
	void aShortRunReportsEachThreadAndTheSummary() throws Exception {
		Path config = home.resolve("stress.properties");
		Files.write(config, ("server.url=" + url + "\nuser=admin\npass=\nrepository.category=/sales\nreport.names=a.ozr\nodi.names=orders.odi\n"
				+ "thread.count=2\nresult.filename=" + home.resolve("result.txt") + "\n").getBytes("UTF-8"));
		String html = run(config);
		assertTrue(html.contains("form file fetch success ratio   : <font color=blue>0/2 [0.0%]"), html);
		assertTrue(html.contains("data module fetch success ratio : <font color=blue>0/2 [0.0%]"), html);
	}

	@Test
	void aConfigurationOutsideTheServerHomeIsNeitherReadNorRewritten(@TempDir Path elsewhere) throws Exception {
		Path config = elsewhere.resolve("stress.properties");
		byte[] text = ("server.url=" + url + "\nuser=admin\npass=\nreport.names=a.ozr\nodi.names=orders.odi\nthread.count=1\n").getBytes("UTF-8");
		Files.write(config, text);
		assertTrue(run(config).contains("properties not loaded"));
		assertArrayEquals(text, Files.readAllBytes(config));
	}

	static String run(Path config) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(StressTesterTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) && "url".equals(a[0]) ? config.toString() : null);
		StringWriter page = new StringWriter();
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(StressTesterTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> "getWriter".equals(m.getName()) ? new PrintWriter(page) : null);
		new OZStressServlet().service(request, response);
		return page.toString();
	}
}
