package oz.scheduler.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import oz.framework.cp.io.OZDataInputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.OutterProcAPI;
import oz.scheduler.cp.message.OZSCHDRequestAbstract;
import oz.scheduler.cp.message.OZSCHDRequestStopScheduler;

/** `OZScheduler -k port` sends a stop request that the scheduler's TCP handler reads back. */
class StopSchedulerTest {

	@Test
	void minusKSendsAForcedStopRequest() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			OZScheduler.main(new String[] { "-k", String.valueOf(server.getLocalPort()) });
			try (Socket s = server.accept()) {
				// Read as TCPMessageHandler does: a 4-byte version, the class name, then the message.
				OZDataInputStream in = new OZDataInputStream(new BufferedInputStream(s.getInputStream()));
				int version = (in.read() << 24) + (in.read() << 16) + (in.read() << 8) + in.read();
				assertTrue(version >= 0x1993);
				OZSCHDRequestAbstract request = Class.forName(in.readString()).asSubclass(OZSCHDRequestAbstract.class)
						.getDeclaredConstructor().newInstance();
				request.readMe(in);
				OZSCHDRequestStopScheduler stop = (OZSCHDRequestStopScheduler) request;
				assertEquals(100, stop.getType());
				assertTrue(stop.getForceStop());
				assertTrue(stop.getServerInfo().getIsDaemon());
			}
		}
	}

	/** A user's stop or restart whose admin check cannot reach the report server is refused as a non-admin's is. */
	@Test
	void aStopOrRestartWhoseAdminCheckFailsIsRefused() throws Exception {
		ServerInfo si = new ServerInfo();
		si.setIsDaemon(true);
		si.setIP("127.0.0.1");
		try (ServerSocket closed = new ServerSocket(0)) {
			si.setPortNo(closed.getLocalPort());
		}
		si.setID("guest");
		si.setPWD("guest");
		SchedulerException e = assertThrows(SchedulerException.class, () -> new OutterProcAPI().stopScheduler(si, true));
		assertTrue(e.getMessage().contains("User has no authority"), e.getMessage());
		e = assertThrows(SchedulerException.class, () -> new OutterProcAPI().restartScheduler(si));
		assertTrue(e.getMessage().contains("User has no authority"), e.getMessage());
	}
}
