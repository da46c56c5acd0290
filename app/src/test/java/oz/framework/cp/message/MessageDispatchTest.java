package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import game.client.util.CJOZAttributeList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.repository.OZRepositoryRequestUserLoginCM;
import oz.framework.cp.message.repository.OZRepositoryResponseUserLogin;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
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
		ServerHome.boot(home, ServerHome.localRepository(home));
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
		return new OZDataInputStream(new ByteArrayInputStream(serve(wire.toByteArray())));
	}

	/** the server's answer to a request on the wire (its class name, then the message) */
	static byte[] serve(byte[] wire) throws Exception {
		OZDataInputStream in = new OZDataInputStream(new ByteArrayInputStream(wire));

		OZCPRequestAbstract served = OZFrameworkFactory.getClass(in.readString());
		served.read(in);
		served.setSID(OZRepositoryAdapterFactory.getInstance().getOZRepository()
				.checkRepositoryLogin(served.getEnvironment().getUser(), served.getEnvironment().getPasswd(), null, null, null));
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		served.fetchMessage(new OZDataOutputStream(answer), null, null);
		return answer.toByteArray();
	}

	/** the viewer's request (part 001) as its MessageBroker writes it, and the response as it reads it back */
	static oz.cframework.cp.message.OZCPResponseAbstract serveViewer(oz.cframework.cp.message.OZCPRequestAbstract request,
			oz.cframework.cp.message.OZCPResponseAbstract response) throws Exception {
		request.getEnvironment().setUser("owner");
		request.getEnvironment().setPassword("secret1");
		request.getEnvironment().setCPYourVersion(20210709);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		CJDataOutputStream out = new CJDataOutputStream(wire);
		out.writeString(request.getClassName());
		request.write(out);
		out.flush();
		CJDataInputStream in = new CJDataInputStream(new ByteArrayInputStream(serve(wire.toByteArray())));
		assertEquals(response.getClass().getName().replace("oz.cframework.", "oz.framework."), in.readString());
		response.read(in);
		return response;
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

	/** the viewer's first request over the wire: the login check, which opens the session its later requests carry */
	@Test
	void theLoginCheckOpensASessionForTheClient() throws Exception {
		OZRepositoryRequestUserLoginCM login = new OZRepositoryRequestUserLoginCM();
		login.setType(176);
		login.getEnvironment().setSessionID(-1905);
		OZDataInputStream back = serve(login, "owner", "secret1");
		assertEquals(OZRepositoryResponseUserLogin.class.getName(), back.readString());
		OZRepositoryResponseUserLogin response = new OZRepositoryResponseUserLogin();
		response.read(back);
		assertTrue(response.getCheckLogin());
		assertTrue(response.getEnvironment().getSessionID() >= OZRepositoryAdapterManager.SERVER_START_TIME);
		assertEquals(0, response.getLicenses().length);	// no licence is loaded
	}

	/** the server's licence as the viewer asks for it: no licence is loaded, and the check names why */
	@Test
	void theLicenceInfoListsNoLicenceAndTheCheckSaysWhy() throws Exception {
		oz.cframework.cp.message.FrameworkRequestServerInfo request = new oz.cframework.cp.message.FrameworkRequestServerInfo();
		request.setType(431);
		oz.cframework.cp.message.FrameworkResponseServerInfo info = (oz.cframework.cp.message.FrameworkResponseServerInfo) serveViewer(request,
				new oz.cframework.cp.message.FrameworkResponseServerInfo());
		assertEquals(0, info.getProperty().getLength());
		request.setType(434);
		info = (oz.cframework.cp.message.FrameworkResponseServerInfo) serveViewer(request, new oz.cframework.cp.message.FrameworkResponseServerInfo());
		assertTrue(info.getResult().startsWith("License file is not found"), info.getResult());
	}

	/** the viewer's repository settings request (701) read by a new request: the settings come back as written */
	@Test
	void aNewRepositoryRequestReadsTheSettingsOfASetRequest() throws Exception {
		oz.cframework.cp.message.FrameworkRequestRepository sent = new oz.cframework.cp.message.FrameworkRequestRepository();
		sent.setType(701);
		CJOZAttributeList prop = new CJOZAttributeList();
		prop.put("REPOSITORY_TYPE", "NONE");
		sent.setProperty(prop);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		CJDataOutputStream out = new CJDataOutputStream(wire);
		sent.write(out);
		out.flush();
		oz.cframework.cp.message.FrameworkRequestRepository read = new oz.cframework.cp.message.FrameworkRequestRepository();
		read.read(new CJDataInputStream(new ByteArrayInputStream(wire.toByteArray())));
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		out = new CJDataOutputStream(again);
		read.write(out);
		out.flush();
		assertArrayEquals(wire.toByteArray(), again.toByteArray());
	}
}
