package oz.cframework.cp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import app.core.ObjectList;
import app.core.SessionState;
import oz.cell.DataItem;
import oz.client.cache2.RepositoryAgent;
import oz.cell.Protocol;
import oz.cell.Section;
import oz.datamodule.ParamList;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCMetaSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.intermediate.RowDataSet;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestDataModule;
import oz.framework.cp.message.FrameworkResponseDataModule;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.PoolManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.OZHttpServer;
import oz.server.SOAPHandler;
import oz.server.ServerHome;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpSession;

/** Rows the server binds into its data module (part 002), read back by the viewer's data reader. */
class OZFrameDMAPITest {

	@TempDir
	static Path home;

	/** a server home whose repository holds /sales/orders.odi: a query of the pool "test" (an HSQLDB table) */
	@BeforeAll
	static void serverHome() throws Exception {
		serverHome(home);
	}

	static void serverHome(Path home, String... confFiles) throws Exception {
		ServerHome.boot(home, ServerHome.localRepository(home), confFiles);
		oz.framework.cp.message.OZFrameworkFactory.init(1);	// the server's message list, as its boot loads it
		Files.createDirectories(home.resolve("repository/sales"));
		Files.write(home.resolve("repository/sales/orders.odi"), ("<OZDATAMODULE NAME=\"orders\"><OZPARAMETERSTORE NAME=\"params\"><OZPARAMETERSET NAME=\"OZParam\">"
				+ "<PARAMFIELD FIELDNAME=\"min\" TYPE=\"4\" VALUE=\"0\"/></OZPARAMETERSET></OZPARAMETERSTORE>"
				+ "<OZUSER-DEFINED NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"test\" PASSWORD=\"\">"
				+ "<OZQUERY NAME=\"orders\">SELECT ITEM, QTY, PRICE FROM ORDERS WHERE QTY &gt;= #OZParam.min# ORDER BY QTY"
				+ "<DATAFIELD FIELDNAME=\"ITEM\" TYPE=\"12\"/><DATAFIELD FIELDNAME=\"QTY\" TYPE=\"4\"/><DATAFIELD FIELDNAME=\"PRICE\" TYPE=\"8\"/></OZQUERY>"
				+ "<OZQUERY NAME=\"big\" MASTERSET=\"orders\">SELECT ITEM FROM ORDERS WHERE QTY &gt; 5<DATAFIELD FIELDNAME=\"ITEM\" TYPE=\"12\"/></OZQUERY>"
				+ "</OZUSER-DEFINED></OZDATAMODULE>").getBytes("UTF-8"));
		OZRepositoryAdapterFactory.reloadRepository();
		Class.forName("org.hsqldb.jdbcDriver");
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:dmapi", "sa", ""); Statement s = c.createStatement()) {
			s.execute("DROP TABLE ORDERS IF EXISTS");	// one table for every home of this JVM
			s.execute("CREATE TABLE ORDERS (ITEM VARCHAR(20), QTY INTEGER, PRICE DOUBLE)");
			s.execute("INSERT INTO ORDERS VALUES ('pen', 3, 1.5)");
			s.execute("INSERT INTO ORDERS VALUES ('\uD55C\uAE00', 7, NULL)");
		}
		ConnectionPoolInfo pool = new ConnectionPoolInfo();
		pool.setAlias("test");
		pool.setKey("test");
		pool.setDriver("org.hsqldb.jdbcDriver");
		pool.setURL("jdbc:hsqldb:mem:dmapi");
		pool.getProperties().setProperty("user", "sa");
		pool.setMaxConns(2);
		PoolManager.getInstance(null, null).addPool(pool);
	}

	/** a module as the server's set binds (OZRSDataSet2.bind) fill it: one set, a row with a null */
	private static HCDataModule serverModule() throws Exception {
		HCDataModule server = new HCDataModule(1);
		HCMetaSet meta = new HCMetaSet("orders");
		meta.AddColumn("ITEM", 12);
		meta.AddColumn("QTY", 4);
		meta.AddColumn("PRICE", 8);
		IDataSetGrp grp = server.AddIDataSetGrp("orders", false, meta);
		RowDataSet ids = new RowDataSet();
		ids.SetMetaSet(grp.GetMetaSet());
		ids.SetOutputStream(server.GetOutputStream(false, "orders"));
		Object[][] rows = { { "pen", 3, 1.5 }, { "\uD55C\uAE00", 7, null } };
		for (Object[] row : rows) {
			ids.SetStartPosition();
			for (int c = 0; c < row.length; c++)
				ids.fillData(row[c], meta.GetColumnName(c), meta.GetColumnType(c), false);
			ids.next();
		}
		ids.endup();
		grp.AddDataSet(ids);
		return server;
	}

	@Test
	void readsTheRowsOfAModuleTheServerWrote(@TempDir Path temp) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		serverModule().Write(new OZDataOutputStream(bytes));
		String spool = SessionState.current().baseUrl;
		SessionState.current().baseUrl = temp + File.separator;	// where the file module spools its rows
		try {
			for (int clientType = 1; clientType <= 3; clientType++)	// normal, memory (the default), file
				assertEquals(List.of("pen|3|1.5", "\uD55C\uAE00|7|"), rows(readFx(bytes.toByteArray(), clientType), "orders", 0), "type " + clientType);
		} finally {
			SessionState.current().baseUrl = spool;
		}
	}

	@Test
	void getsTheRowsOfADataModuleRequestFromTheServersResponse() throws Exception {
		List<String> requested = new ArrayList<>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/oz", ex -> {
			try {
				OZDataInputStream in = new OZDataInputStream(ex.getRequestBody());
				in.readInt();
				in.readString();
				FrameworkRequestDataModule request = new FrameworkRequestDataModule();	// the server's reading of it
				request.read(in);
				requested.add(request.getCategoryName() + "/" + request.getItemName() + " " + request.getDMType());
				FrameworkResponseDataModule response = new FrameworkResponseDataModule();	// as the server answers it
				response.setType(request.getType());
				response.setDmType(request.getDMType());
				response.setFetchMode(17);
				Method compressed = FrameworkResponseDataModule.class.getDeclaredMethod("setCompressed", boolean.class);
				compressed.setAccessible(true);	// package-private: the server's fetchMessage sets it so
				compressed.invoke(response, request.getCompress());
				response.setDataModule(serverModule());
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				OZDataOutputStream out = new OZDataOutputStream(body);
				out.writeInt(10001);
				response.write(out);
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
			OZFrameDMAPI api = new OZFrameDMAPI();	// as OZDataManager.getHCDataModule sets it up
			api.setConnectionInfo("http://127.0.0.1:" + http.getAddress().getPort() + "/oz", "", "", false);
			// normal and memory (the default) client modules, and compressed ones (memory: frames of GZIP blocks)
			int[][] requests = { { 1, 0 }, { 2, 0 }, { 1, 1 }, { 2, 1 } };
			for (int[] r : requests) {
				int clientType = r[0];
				Protocol protocol = api.getDataModule(0, "orders.odi", "/sales", new ParamList(), r[1] == 1, false, clientType, 17,
						new ObjectList(String.class), new ObjectList(String.class), 32, 0, "", "", "", false);
				assertEquals(List.of("pen|3|1.5", "\uD55C\uAE00|7|"), rows(protocol, "orders", 0), "type " + clientType);
			}
		} finally {
			http.stop(0);
		}
		assertEquals(List.of("/sales/orders.odi 1", "/sales/orders.odi 2", "/sales/orders.odi 1", "/sales/orders.odi 2"), requested);
	}

	@Test
	void getsTheRowsOfTheOdiQueryAsTheServerStreamsThemConcurrently() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/oz", ex -> {
			try {
				OZDataInputStream in = new OZDataInputStream(ex.getRequestBody());
				int version = in.readInt();
				in.readString();
				FrameworkRequestDataModule request = new FrameworkRequestDataModule();
				request.read(in);
				request.setSID("admin");
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				OZDataOutputStream out = new OZDataOutputStream(body);
				out.writeInt(version);
				request.fetchMessage(out, null, null);	// the server's handling of the request
				out.flush();
				ex.sendResponseHeaders(200, body.size());
				ex.getResponseBody().write(body.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			}
			ex.close();
		});
		http.start();
		try {
			for (boolean compress : new boolean[] { false, true }) {
				OZDataInfo odi = new OZDataInfo();	// the viewer's ODI: fetch DM_CONCURRENT_FETCH, client memory by default
				OZDataStore store = new OZDataStore();
				for (String name : new String[] { "orders", "big" }) {
					OZDataSet set = new OZDataSet();
					set.setAttr("NAME", name);
					store.addSet(set);
				}
				odi.add(store);
				Protocol protocol = odi.GetDataModule();
				OZFrameDMAPI api = new OZFrameDMAPI();
				api.m_bRunThread = false;	// read the stream before returning
				api.setConnectionInfo("http://127.0.0.1:" + http.getAddress().getPort() + "/oz", "", "", false);
				// as OZDataManager.getHCDataModule asks for a concurrent fetch
				api.getDataModule(0, -1, "orders.odi", "/sales", new ParamList(), compress, false, 2, 16,
						new ObjectList(String.class), new ObjectList(String.class), 32, protocol, 0, "", "", "", false);
				assertEquals(List.of("pen|3|1.5", "\uD55C\uAE00|7|"), rows(protocol, "orders", 0), "compressed " + compress);
				for (int k = 0; k < 2; k++)	// the detail set: a section per master row
					assertEquals(List.of("\uD55C\uAE00"), rows(protocol, "big", k), "compressed " + compress + ", row " + k);
			}
		} finally {
			http.stop(0);
		}
	}

	/** the OZ data service (ozds.format=XML) as the viewer's XML data item reads it */
	@Test
	void readsTheRowsTheDataServiceAnswersInXml() throws Exception {
		Map<String, String> p = Map.of("ozds.enable", "true", "ozds.format", "XML", "ozds.odifullpath", "/sales/orders.odi", "min", "5");
		// a request of a web application whose login put the user in the session (the key the security policy asks for)
		Object session = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { OZHttpSession.class },
				(proxy, m, args) -> m.getName().equals("getAttribute") && "user_id".equals(args[0]) ? "guest" : null);
		OZHttpServletRequest request = (OZHttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OZHttpServletRequest.class }, (proxy, m, args) -> m.getName().equals("getParameter") ? p.get(args[0])
						: m.getName().equals("getParameterNames") ? Collections.enumeration(p.keySet())
						: m.getName().equals("getSession") ? session
						: m.getReturnType() == int.class ? Integer.valueOf(0) : m.getReturnType() == boolean.class ? Boolean.FALSE : null);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// as OZHttpServer hands an ozds request on after its licence check
		new SOAPHandler().fetchMessage(new DataOutputStream(answer), request, new OZHttpServer(null), "127.0.0.1", new String[] { "true", "", "", "" });
		assertEquals(List.of("\uD55C\uAE00|7|"), rows(readFx(answer.toByteArray(), 1), "orders", 0));
	}

	/** a data service request with a parameter value holding a literal percent sign (the container has decoded it already) */
	@Test
	void answersADataServiceRequestWithAPercentSignInAValue() throws Exception {
		Map<String, String> p = Map.of("ozds.enable", "true", "ozds.format", "XML", "ozds.odifullpath", "/sales/orders.odi", "min", "5", "note", "100%");
		Object session = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { OZHttpSession.class },
				(proxy, m, args) -> m.getName().equals("getAttribute") && "user_id".equals(args[0]) ? "guest" : null);
		OZHttpServletRequest request = (OZHttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OZHttpServletRequest.class }, (proxy, m, args) -> m.getName().equals("getParameter") ? p.get(args[0])
						: m.getName().equals("getParameterNames") ? Collections.enumeration(p.keySet())
						: m.getName().equals("getSession") ? session
						: m.getReturnType() == int.class ? Integer.valueOf(0) : m.getReturnType() == boolean.class ? Boolean.FALSE : null);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		new SOAPHandler().fetchMessage(new DataOutputStream(answer), request, new OZHttpServer(null), "127.0.0.1", new String[] { "true", "", "", "" });
		assertEquals(List.of("\uD55C\uAE00|7|"), rows(readFx(answer.toByteArray(), 1), "orders", 0));
	}

	/** an FX data item's bytes read as ReportLoader reads them */
	private static Protocol readFx(byte[] data, int clientType) throws Exception {
		OZDataManager viewer = new OZDataManager();
		viewer.setRepositoryAgent(new RepositoryAgent());
		return viewer.getFXDataModule("orders.odi", data, data.length, clientType, 0, new ObjectList(OZDataSet.class), new ParamList());
	}

	/** the rows of section k of a table, "a|b" each; a detail set has one section per master row */
	static List<String> rows(Protocol protocol, String table, int k) {
		Section section = protocol.findTable(table).getChild(k);
		ObjectList cols = section.copyRows();
		List<String> read = new ArrayList<>();
		for (int r = 1; section.canAcceptRow(r, cols); r++) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < cols.size(); j++)
				sb.append(j == 0 ? "" : "|").append(text((DataItem) cols.get(j)));
			read.add(sb.toString());
		}
		return read;
	}

	/** a cell as the viewer shows it: empty (SQL NULL) as "" */
	private static String text(DataItem cell) {
		return cell.isEmpty() ? "" : cell.getRaw();
	}
}
