package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.server.ServerHome;

/** The administration tools' log requests over the binary protocol: the list of log files, one file, and what was logged since. */
class LogRequestTest {

	@TempDir
	static Path home;

	static FrameworkResponseLogEx ask(int type, String file, String user, String password) throws Exception {
		FrameworkRequestLogExCM request = new FrameworkRequestLogExCM();
		request.setType(type);
		request.setFileName(file);
		OZDataInputStream back = MessageDispatchTest.serve(request, user, password);
		assertEquals(FrameworkResponseLogEx.class.getName(), back.readString());
		FrameworkResponseLogEx response = new FrameworkResponseLogEx();
		response.read(back);
		return response;
	}

	@Test
	void theAdminListsAndReadsTheServerLog() throws Exception {
		ServerHome.boot(home, ServerHome.localRepository(home));
		((OZLocalRepositoryAdapter) OZRepositoryAdapterFactory.reloadRepository().getOZRepository()).createUser("owner", "secret1");
		OZFrameworkFactory.init(1);
		OZLogManager.getLogger("OZServer.test").error("a line for the tools");

		assertEquals(Arrays.asList("ozserver.log"), Arrays.asList(ask(1302, null, "owner", "secret1").getLogList()));
		// The file comes gzipped, as it was when asked for.
		byte[] file = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(ask(1301, "ozserver.log", "owner", "secret1").getData())).readAllBytes();
		assertTrue(new String(Files.readAllBytes(home.resolve("logs/ozserver.log"))).startsWith(new String(file)));
		assertTrue(new String(file).contains("a line for the tools"));
		assertTrue(new String(ask(1300, null, "owner", "secret1").getRecentLogData().getByteArray()).contains("a line for the tools"));

		assertThrows(OZCPException.class, () -> ask(1301, "../conf/ozserver.properties", "owner", "secret1"));
		assertEquals(10702000, assertThrows(OZCPException.class, () -> ask(1302, null, "guest", "")).getErrorCode());
	}

	@Test
	void theAdminReadsTheServersThreadDump(@TempDir Path own) throws Exception {
		ServerHome.boot(own, ServerHome.localRepository(own));
		((OZLocalRepositoryAdapter) OZRepositoryAdapterFactory.reloadRepository().getOZRepository()).createUser("owner", "secret1");
		OZFrameworkFactory.init(1);

		String dump = ask(433, null, "owner", "secret1").getThreadDump();
		assertTrue(dump != null && dump.contains(Thread.currentThread().getName()), dump);
	}
}
