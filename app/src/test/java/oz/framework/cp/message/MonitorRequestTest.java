package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.server.ServerHome;

/**
 * The monitor tools' requests: the transaction monitor's settings read and changed, its log of the
 * requests served since, and the server's count of requests in service.
 */
class MonitorRequestTest {

	@TempDir
	Path home;

	static FrameworkResponseMonitorLog monitor(int type, String user, String setting) throws Exception {
		FrameworkRequestMonitorLogCM request = new FrameworkRequestMonitorLogCM();
		request.setType(type);
		request.setPropertyString(setting);
		OZDataInputStream back = RepositoryCheckOutTest.handle(request, user, "secret1");
		assertEquals(FrameworkResponseMonitorLog.class.getName(), back.readString());
		FrameworkResponseMonitorLog response = new FrameworkResponseMonitorLog();
		response.read(back);
		return response;
	}

	@Test
	void theAdminTurnsTheTransactionMonitorOnAndReadsWhatWasServed() throws Exception {
		((OZLocalRepositoryAdapter) ServerHome.boot(home, ServerHome.localRepository(home)).getRepositoryAdapter().getOZRepository()).createUser("owner",
				"secret1");
		OZFrameworkFactory.init(1);

		assertTrue(monitor(406, "owner", "").getConfigure().contains("MONITOR.Active=false"));
		monitor(408, "owner", "MONITOR.Active=true\nMONITOR.File=" + home + "/monitor/monitor.log\n");
		assertTrue(monitor(406, "owner", "").getConfigure().contains("MONITOR.Active=true"));

		// the request asking is the one in service
		FrameworkRequestServerInfoCM count = new FrameworkRequestServerInfoCM();
		count.setType(414);
		OZDataInputStream back = RepositoryCheckOutTest.handle(count, "owner", "secret1");
		back.readString();
		FrameworkResponseServerInfo info = new FrameworkResponseServerInfo();
		info.read(back);
		assertEquals(1, info.getHandlerCount());

		assertArrayEquals(new String[] { "monitor.log" }, monitor(1302, "owner", "").getLogList());
		String log = new String(monitor(1300, "owner", "").getRecentLogData().getByteArray());
		assertTrue(log.contains("\t414\t9001\t"), log);	// the count request: its type and status OK
		// the security policy lets only an admin's tools (not the guest) at the server's other services
		assertEquals(10701007, assertThrows(OZCPException.class, () -> monitor(406, "guest", "")).getErrorCode());
	}

	@Test
	void aLiveMonitorRequestIsAnsweredOnce(@TempDir Path own) throws Exception {
		((OZLocalRepositoryAdapter) ServerHome.boot(own, ServerHome.localRepository(own)).getRepositoryAdapter().getOZRepository()).createUser("owner",
				"secret1");
		OZFrameworkFactory.init(1);

		FrameworkRequestMonitorLogCM request = new FrameworkRequestMonitorLogCM();
		request.setType(422);
		OZDataInputStream back = RepositoryCheckOutTest.handle(request, "owner", "secret1");
		assertEquals(FrameworkResponseMonitorLog.class.getName(), back.readString());
		new FrameworkResponseMonitorLog().read(back);
		assertEquals(-1, back.read());
	}
}
