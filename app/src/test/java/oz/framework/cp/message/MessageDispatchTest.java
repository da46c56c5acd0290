package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.server.ServerHome;

/**
 * The binary protocol as MessageHandler serves it behind the licence check: the client message's
 * write(), the server class built by name from the registry of the report cmd list, its read(),
 * the session's login, fetchMessage, and the client reading the answer back.
 */
class MessageDispatchTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void open() throws Exception {
		ServerHome.boot(home, "REPOSITORY_TYPE=NONE\nREPOSITORY_FILE_PATH=" + home + "/repository\nREPOSITORY_TEMP_DIRECTORY=" + home
				+ "/temp\nREPOSITORY_LOCAL_PASSWORD_FILE=" + home + "/user.cif\n");
		((OZLocalRepositoryAdapter) OZRepositoryAdapterFactory.reloadRepository().getOZRepository()).createUser("owner", "secret1");
		// every class the message list names must load, or the server serves nothing
		OZFrameworkFactory.init(1);
	}

	/** What the server answers to the request, as the client reads it: the response's class name and stream. */
	static OZDataInputStream serve(OZCPRequestAbstract request, String user, String password) throws Exception {
		request.getEnvironment().setUser(user);
		request.getEnvironment().setPasswd(password);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		request.write(new OZDataOutputStream(wire));
		OZDataInputStream in = new OZDataInputStream(new ByteArrayInputStream(wire.toByteArray()));

		OZCPRequestAbstract served = OZFrameworkFactory.getClass(in.readString());
		served.read(in);
		served.setSID(OZRepositoryAdapterFactory.getInstance().getOZRepository()
				.checkRepositoryLogin(served.getEnvironment().getUser(), served.getEnvironment().getPasswd(), null, null, null));
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		served.fetchMessage(new OZDataOutputStream(answer), null, null);
		return new OZDataInputStream(new ByteArrayInputStream(answer.toByteArray()));
	}

	@Test
	void aServerInfoRequestIsServedByTheClassItNamesAndReadBackByTheClient() throws Exception {
		FrameworkRequestServerInfoCM request = new FrameworkRequestServerInfoCM();
		request.setType(413);
		OZDataInputStream back = serve(request, "owner", "secret1");
		assertEquals(FrameworkResponseServerInfo.class.getName(), back.readString());
		FrameworkResponseServerInfo response = new FrameworkResponseServerInfo();
		response.read(back);
		assertEquals(413, response.getType());
		assertNotNull(response.getMemoryInfo());
	}

	@Test
	void onlyTheAdminGetsMoreThanTheVersionAndUnknownTypesAndNamesAreRefused() throws Exception {
		FrameworkRequestServerInfoCM request = new FrameworkRequestServerInfoCM();
		request.setType(413);
		assertEquals(10702000, assertThrows(OZCPException.class, () -> serve(request, "guest", "")).getErrorCode());
		request.setType(411);
		FrameworkResponseServerInfo version = new FrameworkResponseServerInfo();
		OZDataInputStream back = serve(request, "guest", "");
		back.readString();
		version.read(back);
		assertNotNull(version.getVersion());
		request.setType(499);
		assertEquals(10903000, assertThrows(OZCPException.class, () -> serve(request, "owner", "secret1")).getErrorCode());
		assertEquals(13001004, assertThrows(OZCPException.class, () -> OZFrameworkFactory.getClass("oz.framework.cp.message.NoSuch")).getErrorCode());
	}
}
