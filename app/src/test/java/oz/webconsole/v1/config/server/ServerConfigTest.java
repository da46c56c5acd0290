package oz.webconsole.v1.config.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.server.ResourceManager;
import oz.server.ServerHome;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.webconsole.TestRequests;
import oz.webconsole.WebConsoleHandler;

/** The report server's settings and information through the web console, on a booted server home. */
class ServerConfigTest {

	@TempDir
	static Path home;
	static String token;

	@BeforeAll
	static void open() throws Exception {
		ServerHome.boot(home, ServerHome.localRepository(home));
		((OZLocalRepositoryAdapter) OZRepositoryAdapterFactory.reloadRepository().getOZRepository()).createUser("owner", "secret1");
		Map<String, String> p = new HashMap<String, String>();
		p.put("grant_type", "password");
		p.put("client_id", "webconsoleapp");
		p.put("username", "owner");
		p.put("password", "secret1");
		token = new JSONObject(call("POST", "/oauth/token", p, null)).getString("access_token");
	}

	static String call(String method, String path, Map<String, String> params, String body) throws Exception {
		StringWriter out = new StringWriter();
		new WebConsoleHandler().handle(TestRequests.request(method, path,
				token == null ? null : Collections.singletonMap("Authorization", "Bearer " + token), params,
				body == null ? null : body.getBytes("UTF-8")), TestRequests.response(new int[1], out), null);
		return out.toString();
	}

	@Test
	void connectionPoolsAreAddedListedSavedAndRemoved() throws Exception {
		String pool = "{\"aliasName\":\"sales\",\"vendor\":\"HSQL\",\"user\":\"sa\",\"password\":\"\",\"maxconns\":\"5\",\"initconns\":\"0\","
				+ "\"timeout\":\"0\",\"initSqls\":\"\",\"closeSqls\":\"\",\"doConnectionCheck\":\"false\",\"testQueryString\":\"\",\"sessionQuery\":\"\","
				+ "\"encodecharset\":\"\",\"decodecharset\":\"\",\"fetchrow\":\"0\",\"doConnectionCheckMaxTime\":\"0\",\"doConnectionCheckMinTime\":\"0\","
				+ "\"querytimeout\":\"0\",\"ignoreQueryError\":\"false\",\"doAutoCommit\":\"\",\"active\":\"true\",\"encrypted\":\"false\","
				+ "\"HOST\":\"127.0.0.1\",\"PORT\":\"9001\",\"DB\":\"sales\"}";
		JSONObject added = new JSONObject(call("POST", "/v1/config/server/db", null, pool));
		assertEquals(200, added.getInt("status"), added.toString());
		assertEquals(1030907, new JSONObject(call("POST", "/v1/config/server/db", null, pool)).getInt("errorCode"));
		assertEquals("jdbc:hsqldb:hsql://127.0.0.1:9001/sales", ResourceManager.getInstance().getPoolManager().getPoolInfo("sales").getURL());

		JSONArray listed = new JSONObject(call("GET", "/v1/config/server/db", null, null)).getJSONArray("result");
		JSONObject sales = listed.getJSONObject(0);
		assertEquals("sales", sales.getString("aliasName"));
		assertEquals(5, sales.getInt("maxconns"));
		assertEquals("9001", sales.getString("PORT"));
		assertTrue(new String(Files.readAllBytes(home.resolve("conf/db.properties"))).contains("sales.vendor=HSQL"));

		assertEquals(200, new JSONObject(call("DELETE", "/v1/config/server/db", null, "[{\"aliasName\":\"sales\"}]")).getInt("status"));
		assertEquals(0, new JSONObject(call("GET", "/v1/config/server/db", null, null)).getJSONArray("result").length());
	}

	@Test
	void aPoolIsAddedWithItsAutoCommitSetting() throws Exception {
		String pool = "{\"aliasName\":\"ledger\",\"vendor\":\"HSQL\",\"user\":\"sa\",\"password\":\"\",\"maxconns\":\"5\",\"initconns\":\"0\","
				+ "\"timeout\":\"0\",\"initSqls\":\"\",\"closeSqls\":\"\",\"doConnectionCheck\":\"false\",\"testQueryString\":\"\",\"sessionQuery\":\"\","
				+ "\"encodecharset\":\"\",\"decodecharset\":\"\",\"fetchrow\":\"0\",\"doConnectionCheckMaxTime\":\"0\",\"doConnectionCheckMinTime\":\"0\","
				+ "\"querytimeout\":\"0\",\"ignoreQueryError\":\"false\",\"doAutoCommit\":\"false\",\"active\":\"true\",\"encrypted\":\"false\","
				+ "\"HOST\":\"127.0.0.1\",\"PORT\":\"9001\",\"DB\":\"ledger\"}";
		JSONObject added = new JSONObject(call("POST", "/v1/config/server/db", null, pool));
		assertEquals(200, added.getInt("status"), added.toString());
		assertEquals("false", ResourceManager.getInstance().getPoolManager().getPoolInfo("ledger").getDoAutoCommit());
		call("DELETE", "/v1/config/server/db", null, "[{\"aliasName\":\"ledger\"}]");
	}

	@Test
	void renamingAPoolToAnAliasInUseKeepsThePool() throws Exception {
		String pool = "\"vendor\":\"HSQL\",\"user\":\"sa\",\"password\":\"\",\"maxconns\":\"5\",\"initconns\":\"0\","
				+ "\"timeout\":\"0\",\"initSqls\":\"\",\"closeSqls\":\"\",\"doConnectionCheck\":\"false\",\"testQueryString\":\"\",\"sessionQuery\":\"\","
				+ "\"encodecharset\":\"\",\"decodecharset\":\"\",\"fetchrow\":\"0\",\"doConnectionCheckMaxTime\":\"0\",\"doConnectionCheckMinTime\":\"0\","
				+ "\"querytimeout\":\"0\",\"ignoreQueryError\":\"false\",\"doAutoCommit\":\"\",\"active\":\"true\",\"encrypted\":\"false\","
				+ "\"HOST\":\"127.0.0.1\",\"PORT\":\"9001\",\"DB\":\"x\"}";
		assertEquals(200, new JSONObject(call("POST", "/v1/config/server/db", null, "{\"aliasName\":\"north\"," + pool)).getInt("status"));
		assertEquals(200, new JSONObject(call("POST", "/v1/config/server/db", null, "{\"aliasName\":\"south\"," + pool)).getInt("status"));
		JSONObject renamed = new JSONObject(call("PUT", "/v1/config/server/db", null, "{\"aliasName\":\"north\",\"modifyAliasName\":\"south\"," + pool));
		assertEquals(1030907, renamed.getInt("errorCode"), renamed.toString());
		assertTrue(ResourceManager.getInstance().getPoolManager().getPoolInfo("north") != null);
		assertTrue(new String(Files.readAllBytes(home.resolve("conf/db.properties"))).contains("north.vendor=HSQL"));
		call("DELETE", "/v1/config/server/db", null, "[{\"aliasName\":\"north\"},{\"aliasName\":\"south\"}]");
	}

	@Test
	void anAllDigitMailPasswordIsListedAsItIs() throws Exception {
		String mail = "{\"aliasName\":\"notice\",\"active\":\"true\",\"fromSend\":\"a@example.com\",\"toSend\":\"b@example.com\","
				+ "\"SMTPServer\":\"127.0.0.1\",\"SMTPServerPort\":\"25\",\"SMTPUserID\":\"007\",\"SMTPUserPassword\":\"0123\","
				+ "\"SendRetryCount\":\"1\",\"SendRetryPeriodTime\":\"1\",\"PrefixSubjectMessage\":\"\",\"EnableSSL\":\"false\",\"encrypted\":\"false\"}";
		JSONObject added = new JSONObject(call("POST", "/v1/config/server/mail", null, mail));
		assertEquals(200, added.getInt("status"), added.toString());
		JSONArray all = new JSONObject(call("GET", "/v1/config/server/mail", null, null)).getJSONArray("result");
		JSONObject listed = null;
		for (int i = 0; i < all.length(); i++)
			if ("notice".equals(all.getJSONObject(i).getString("aliasName")))
				listed = all.getJSONObject(i);
		assertEquals("007", listed.get("SMTPUserID"));
		assertEquals("0123", listed.get("SMTPUserPassword"));
		assertEquals(25, listed.getInt("SMTPServerPort"));
		call("DELETE", "/v1/config/server/mail", null, "[{\"aliasName\":\"notice\"}]");
	}

	@Test
	void userSecuritySettingsAreSavedBesideOtherKeys() throws Exception {
		ResourceManager.getInstance().getUSLManager().getConfiguration().setProperty("sales_SERVER", "SalesUSL");
		JSONObject saved = new JSONObject(call("PUT", "/v1/config/server/usl", null,
				"{\"UseUserSecurityLogicVer30\":\"true\",\"OZDefault_SERVER\":\"DefaultUSL\",\"OZDefault_CLIENT\":\"\"}"));
		assertEquals(200, saved.getInt("status"), saved.toString());
		assertEquals("SalesUSL", ResourceManager.getInstance().getUSLManager().getConfiguration().getProperty("sales_SERVER"));
		assertEquals("DefaultUSL", ResourceManager.getInstance().getUSLManager().getServerUSL("any", "hr"));
		ResourceManager.getInstance().getUSLManager().getConfiguration().remove("sales_SERVER");
		ResourceManager.getInstance().getUSLManager().getConfiguration().setProperty("UseUserSecurityLogicVer30", "false");
	}

	@Test
	void schedulersAreRegisteredListedAndRemoved() throws Exception {
		String scheduler = "{\"aliasName\":\"night\",\"type\":\"TCP\",\"scheduler_ip\":\"127.0.0.1\",\"scheduler_port\":\"9521\",\"scheduler_url\":\"\","
				+ "\"active\":\"true\",\"ssl\":\"false\",\"isAccessid\":\"false\"}";
		JSONObject added = new JSONObject(call("POST", "/v1/config/scheduler/list", null, scheduler));
		assertEquals(200, added.getInt("status"), added.toString());
		JSONObject listed = new JSONObject(call("GET", "/v1/config/scheduler/list", null, null)).getJSONArray("result").getJSONObject(0);
		assertEquals("night", listed.getString("aliasName"));
		assertEquals("127.0.0.1:9521", listed.getString("scheduler_addr"));
		assertEquals(true, listed.getBoolean("active"));
		assertEquals(200, new JSONObject(call("DELETE", "/v1/config/scheduler/list", null, "[{\"aliasName\":\"night\"}]")).getInt("status"));
		assertEquals(0, new JSONObject(call("GET", "/v1/config/scheduler/list", null, null)).getJSONArray("result").length());
	}

	@Test
	void serverInformationNamesTheSystem() throws Exception {
		JSONObject info = new JSONObject(call("GET", "/v1/repository/server/serverinfo", null, null));
		assertEquals(200, info.getInt("status"), info.toString());
		assertEquals(System.getProperty("java.vendor") + " (" + System.getProperty("java.version") + ")",
				info.getJSONObject("System Information").getString("Java Vendor(ver)"));
		assertEquals(Runtime.getRuntime().availableProcessors(), info.getJSONObject("System Information").getInt("CPU Count"));
	}

	@Test
	void monitoringListsTheServersThreadsWithTheirState() throws Exception {
		JSONObject answer = new JSONObject(call("GET", "/v1/monitoring/serverThread", null, null));
		assertTrue(answer.has("result"), answer.toString());
		JSONArray threads = answer.getJSONArray("result");
		JSONObject self = null;
		for (int i = 0; i < threads.length(); i++)
			if (threads.getJSONObject(i).getLong("id") == Thread.currentThread().getId())
				self = threads.getJSONObject(i);
		assertEquals("RUNNABLE", self.getString("State"));
		assertTrue(self.getString("Executed method").length() > 0, self.toString());
	}
}
