package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.sun.net.httpserver.HttpServer;

import app.core.BooleanArray;
import app.core.IntList;
import app.core.LongList;
import app.core.ObjectList;
import game.client.util.CJOZAttributeList;
import oz.client.cache2.MakerEntry;
import oz.client.cache2.RepositoryAgent;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestCategory;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestItem;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseCategory;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseItem;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.RDBAuthAdapter;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.server.MessageHandler;
import oz.server.ResourceManager;
import oz.server.ServerHome;

/**
 * Check-out and check-in of a repository item with the repositoryex item requests the report cmd
 * list registers, on the file store (no locks: every user counts as the one who checked out) and
 * on the built-in DB store; and a category made with the repositoryex category request.
 */
class RepositoryCheckOutTest {

	@TempDir
	Path home;
	IOZRepository rep;
	Object owner;

	/**
	 * What the server answers to the request, as the client reads it: the request on the wire,
	 * served as MessageHandler serves it after its licence check (built by name, logged by the
	 * monitor, read, its session made, fetched).
	 */
	static OZDataInputStream handle(OZCPRequestAbstract request, String user, String password) throws Exception {
		request.getEnvironment().setUser(user);
		request.getEnvironment().setPasswd(password);
		request.getEnvironment().setViewerType(65280);	// as the API client (OZAPIChannel) sends it
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		request.write(new OZDataOutputStream(wire));
		OZDataInputStream in = new OZDataInputStream(new ByteArrayInputStream(wire.toByteArray()));
		OZCPRequestAbstract served = OZFrameworkFactory.getClass(in.readString());
		ResourceManager.getInstance().getMonitor().logStart(served);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try {
			served.read(in);
			new MessageHandler(ResourceManager.getInstance()).createSession(null, null, served, false);
			served.fetchMessage(new OZDataOutputStream(answer), null, null);
			served.setServiceOK();
		} finally {
			ResourceManager.getInstance().getMonitor().logEnd(served);
		}
		return new OZDataInputStream(new ByteArrayInputStream(answer.toByteArray()));
	}

	static OZRepositoryResponseItem ask(OZRepositoryRequestItem request, int type, String user, String password) throws Exception {
		request.setType(type);
		OZDataInputStream back = handle(request, user, password);
		assertEquals(OZRepositoryResponseItem.class.getName(), back.readString());
		OZRepositoryResponseItem response = new OZRepositoryResponseItem();
		response.read(back);
		return response;
	}

	static OZRepositoryRequestItem items(String... ids) {
		OZRepositoryRequestItem request = new OZRepositoryRequestItem();
		request.setiIDs(ids);
		request.setCompress(new boolean[ids.length]);
		request.setObjStreams(new boolean[ids.length]);
		request.setLocalChekcOutFolders(new String[] { "/work" });
		request.setLocalFiletimes(new long[1]);
		request.setCheckOutCmts(new String[] { "editing" });
		return request;
	}

	static String text(InputStream in) throws Exception {
		try (InputStream i = in) {
			return new String(i.readAllBytes(), "UTF-8");
		}
	}

	/** a home whose store (REPOSITORY_TYPE) holds /sales/a.ozr ("v1") of the admin "owner"; the item's id */
	String open(String store) throws Exception {
		rep = ServerHome.boot(home, ServerHome.localRepository(home).replace("NONE", store) + "REPOSITORY_NONE_BACKUP=true\nREPOSITORY_NONE_BACKUP_PATH="
				+ home + "/history\n").getRepositoryAdapter().getOZRepository();
		if (rep instanceof OZLocalRepositoryAdapter)
			((OZLocalRepositoryAdapter) rep).createUser("owner", "secret1");
		else
			((OZRDBRepositoryAdapter) rep).createUser("owner", "secret1");
		OZFrameworkFactory.init(1);
		owner = rep.checkRepositoryLogin("owner", "secret1", new OZLoginInfoImpl(new oz.framework.cp.io.Environment()), null, null);
		rep.getRepositoryCategory().createCategory(owner, new String[] { "sales" }, new String[] { "/" }, "", new int[1], new String[1]);
		return rep.getRepositoryCategory().createItemInCategory(owner, new String[] { "a.ozr" }, new String[] { "" }, new String[] { "/sales" },
				new InputStream[] { new ByteArrayInputStream("v1".getBytes()) }, "host", new int[1], new String[1])[0];
	}

	static OZRepositoryRequestItem checkIn(String id, String text) {
		OZRepositoryRequestItem in = items(id);
		in.setItemStreams(new InputStream[] { new ByteArrayInputStream(text.getBytes()) });
		in.setKeepCheckOut(new boolean[1]);
		in.setiComment("edited");
		return in;
	}

	@ParameterizedTest
	@ValueSource(strings = { "NONE", "BuiltIn" })
	void anItemIsCheckedOutCheckedInAsANewVersionAndReadBack(String store) throws Exception {
		String id = open(store);
		assertEquals("v1", text(ask(items(id), 512, "owner", "secret1").getItemStreams()[0]));
		assertArrayEquals(new boolean[] { true }, ask(items(id), 4096, "owner", "secret1").isSuccessables());
		assertArrayEquals(new boolean[] { true }, ask(checkIn(id, "v2"), 1024, "owner", "secret1").isSuccessables());
		assertEquals(2, rep.getRepositoryItemHistory().getHistoryItemList(owner, id).getSize());
		assertEquals("v2", text(ask(items(id), 128, "owner", "secret1").getItemStreams()[0]));
	}

	/** a category created over the protocol is made under its parent category */
	@Test
	void aCategoryIsCreatedUnderItsParent() throws Exception {
		open("NONE");
		OZRepositoryRequestCategory request = new OZRepositoryRequestCategory();
		request.setType(OZRepositoryRequestCategory.ACCESS_CREATE_CATEGORY);
		request.setcNames(new String[] { "invoices" });
		request.setpcIDs(new String[] { "/sales" });
		OZDataInputStream back = handle(request, "owner", "secret1");
		assertEquals(OZRepositoryResponseCategory.class.getName(), back.readString());
		OZRepositoryResponseCategory response = new OZRepositoryResponseCategory();
		response.read(back);
		assertArrayEquals(new String[] { "/sales/invoices" }, response.getcIDs());
		assertTrue(rep.getRepositoryCategory().hasTheCategory(owner, "/sales/invoices"));
	}

	/** the built-in store locks a checked-out item: another writer can neither check it out nor in until it is checked in */
	@Test
	void aCheckedOutItemIsLockedForOthersUntilCheckedIn() throws Exception {
		String id = open("BuiltIn");
		String team = rep.getRepositoryGroup().createGroup(owner, "team", "/", "", "");
		rep.getRepositoryGroup().createUserInGroup(owner, "kim", "kimpass1", team, "", "");
		((RDBAuthAdapter) rep.getRepositoryAuthUserCategory()).modifyCategoryUserAuth(owner, "kim", "/sales", 7, "");
		ask(items(id), 512, "owner", "secret1");

		assertArrayEquals(new boolean[] { false }, ask(items(id), 4096, "kim", "kimpass1").isSuccessables());
		OZRepositoryResponseItem refused = ask(items(id), 512, "kim", "kimpass1");
		// the code of a check-out refused (not of a missing right, 10702009); the text is masked at the shipped secure level
		assertEquals(10606012, refused.getErrorCode()[0]);
		assertEquals("", text(refused.getItemStreams()[0]));
		assertArrayEquals(new boolean[] { false }, ask(checkIn(id, "kim's"), 1024, "kim", "kimpass1").isSuccessables());

		ask(checkIn(id, "v2"), 1024, "owner", "secret1");
		assertEquals("v2", text(ask(items(id), 512, "kim", "kimpass1").getItemStreams()[0]));
		assertArrayEquals(new boolean[] { true }, ask(items(id), 4096, "kim", "kimpass1").isSuccessables());
	}

	/** a partial item whose whole data the client holds already is sent as no bytes, so the next item reads back whole */
	@Test
	void aPartialItemTheClientHoldsWholeLeavesTheNextItemReadable() throws Exception {
		OZRepositoryResponseItem sent = new OZRepositoryResponseItem();
		sent.setType(256);
		sent.setIsPartialItem(true);
		sent.setLoaclCacheLengths(new int[] { 5, 0 });
		sent.setItemStreams(new InputStream[] { new ByteArrayInputStream("abc".getBytes()), new ByteArrayInputStream("hello".getBytes()) });
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		sent.write(new OZDataOutputStream(wire));
		OZDataInputStream back = new OZDataInputStream(new ByteArrayInputStream(wire.toByteArray()));
		assertEquals(OZRepositoryResponseItem.class.getName(), back.readString());
		OZRepositoryResponseItem read = new OZRepositoryResponseItem();
		read.read(back);
		assertEquals("", text(read.getItemStreams()[0]));
		assertEquals("hello", text(read.getItemStreams()[1]));
	}

	/** items the viewer fetches together (no disconnect cache) come back from one request, each with its data */
	@Test
	void theViewersBatchOfItemsComesBackFromOneRequest() throws Exception {
		open("NONE");
		List<Integer> asked = new ArrayList<>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/oz", ex -> {
			try {
				OZDataInputStream in = new OZDataInputStream(ex.getRequestBody());
				in.readInt();
				OZCPRequestAbstract request = OZFrameworkFactory.getClass(in.readString());
				request.read(in);
				asked.add(request.getType());
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				OZDataOutputStream out = new OZDataOutputStream(body);
				out.writeInt(10001);
				out.write(handle(request, "owner", "secret1").readAllBytes());
				out.flush();
				ex.sendResponseHeaders(200, body.size());
				ex.getResponseBody().write(body.toByteArray());
			} catch (Exception e) {
				ex.sendResponseHeaders(500, -1);
			}
			ex.close();
		});
		http.start();
		try {
			MakerEntry server = new MakerEntry();
			server.servletUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/oz";
			server.userName = "owner";
			server.password = "secret1";
			RepositoryAgent agent = new RepositoryAgent();
			agent.addSettings(new CJOZAttributeList());
			ObjectList streams = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> agent.fetchItemStreams(server,
					new ObjectList(String.class, 2, "a.ozr"), new IntList(2), new ObjectList(String.class, 2, "/sales"), new BooleanArray(2), new LongList(2), false));
			assertEquals("v1", text((InputStream) streams.get(0)));
			assertEquals("v1", text((InputStream) streams.get(1)));
		} finally {
			http.stop(0);
		}
		assertEquals(List.of(176, 256), asked);
	}
}
