package oz.webconsole.v1.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.OZConnection;
import oz.framework.repositoryex.adapter.rdb.OZRDBUtil;
import oz.framework.ws.OZWebServiceManager;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.server.ServerHome;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.webconsole.TestRequests;
import oz.webconsole.WebConsoleHandler;
import oz.webconsole.oauth.OAuthKeys;

/** Users and groups of an RDB repository administered through the web console. */
class UserAndGroupTest {

	@TempDir
	static Path home;
	static String token;

	@BeforeAll
	static void open() throws Exception {
		OAuthKeys.repositoryType = -1;
		String files = "REPOSITORY_FILE_PATH=" + home + "/repository\nREPOSITORY_TEMP_DIRECTORY=" + home + "/temp\n";
		ServerHome.boot(home, "REPOSITORY_TYPE=NONE\n" + files);
		// The console keeps its signing key and tokens in an RDB repository: one on an in-memory HSQLDB pool.
		ConnectionPoolInfo pool = new ConnectionPoolInfo();
		pool.setAlias("repo");
		pool.setVendor("HSQL");
		pool.setDriver("org.hsqldb.jdbcDriver");
		pool.setURL("jdbc:hsqldb:mem:console");
		Properties user = new Properties();
		user.put("user", "sa");
		user.put("passwd", "");
		pool.setProperties(user);
		pool.setMaxConns(10);
		pool.setAutoCommit("false");
		ResourceManager.getInstance().getPoolManager().addPool(pool);
		Files.write(home.resolve("conf/ozservice.properties"), "enable_webconsole=true\n".getBytes());
		ResourceManager.getInstance().getWebServiceManager().release();
		OZWebServiceManager.getInstance(PathProperties.getInstance().getOZServiceConfigFileName());
		Files.write(home.resolve("conf/repository.properties"), ("REPOSITORY_TYPE=RDB\nREPOSITORY_DB_ALIAS=repo\n" + files).getBytes());
		((OZRDBRepositoryAdapter) OZRepositoryAdapterFactory.reloadRepository().getOZRepository()).createUser("owner", "secret1");
		token = login("owner", "secret1");
	}

	@AfterAll
	static void close() {
		OAuthKeys.repositoryType = -1;
	}

	static String login(String user, String password) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("grant_type", "password");
		p.put("client_id", "webconsoleapp");
		p.put("username", user);
		p.put("password", password);
		return new JSONObject(call("POST", "/oauth/token", p, null, null)).optString("access_token", null);
	}

	static String call(String method, String path, Map<String, String> params, String body, String bearer) throws Exception {
		StringWriter out = new StringWriter();
		new WebConsoleHandler().handle(TestRequests.request(method, path,
				bearer == null ? null : Collections.singletonMap("Authorization", "Bearer " + bearer), params,
				body == null ? null : body.getBytes("UTF-8")), TestRequests.response(new int[1], out), null);
		return out.toString();
	}

	@Test
	void aUserIsMadeInAGroupReadListedAndDeleted() throws Exception {
		JSONObject group = new JSONObject(call("POST", "/v1/repository/group", null, "{\"gName\":\"team\",\"pgID\":\"/\",\"desc\":\"\"}", token));
		assertEquals(200, group.getInt("status"), group.toString());
		String gID = group.getString("id");
		assertEquals(1010312, new JSONObject(call("POST", "/v1/repository/group", null, "{\"gName\":\"team\",\"pgID\":\"/\",\"desc\":\"\"}", token)).getInt("errorCode"));

		String user = "{\"uName\":\"kim\",\"pwd\":\"kimpass1\",\"gID\":\"" + gID + "\",\"desc\":\"sales\",\"allowip\":\"\"}";
		JSONObject made = new JSONObject(call("POST", "/v1/repository/user", null, user, token));
		assertEquals(200, made.getInt("status"), made.toString());
		assertEquals(1010406, new JSONObject(call("POST", "/v1/repository/user", null, user, token)).getInt("errorCode"));
		assertEquals(1000013, new JSONObject(call("POST", "/v1/repository/user", null, user.replace("kimpass1", "LEE").replace("\"kim\"", "\"lee\""), token)).getInt("errorCode"));

		Map<String, String> p = new HashMap<String, String>();
		p.put("uID", "kim");
		JSONObject read = new JSONObject(call("GET", "/v1/repository/user", p, null, token));
		assertEquals("sales", read.getString("desc"));
		assertEquals(gID, read.getString("gID"));
		assertFalse(read.getBoolean("isUserAdmin"));

		p.clear();
		p.put("gID", gID);
		JSONArray listed = new JSONObject(call("GET", "/v1/repository/group/userlist", p, null, token)).getJSONArray("result").getJSONObject(0).getJSONArray("users");
		assertEquals(1, listed.length());
		assertEquals("kim", listed.getJSONObject(0).getString("name"));

		// The new user can log in, but may not make users.
		String kim = login("kim", "kimpass1");
		assertEquals(1010314, new JSONObject(call("POST", "/v1/repository/user", null, user.replace("\"kim\"", "\"park\""), kim)).getInt("errorCode"));

		JSONObject deleted = new JSONObject(call("DELETE", "/v1/repository/user", null, "{\"req\":[\"kim\"]}", token));
		assertTrue(deleted.getJSONArray("result").getJSONObject(0).getBoolean("isResult"), deleted.toString());
		p.clear();
		p.put("uID", "kim");
		assertEquals(500, new JSONObject(call("GET", "/v1/repository/user", p, null, token)).getInt("status"));
	}

	@Test
	void aStoredRefreshTokenGivesANewAccessToken() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("grant_type", "password");
		p.put("client_id", "webconsoleapp");
		p.put("username", "owner");
		p.put("password", "secret1");
		String refresh = new JSONObject(call("POST", "/oauth/token", p, null, null)).getString("refresh_token");
		p.clear();
		p.put("grant_type", "refresh_token");
		p.put("client_id", "webconsoleapp");
		p.put("refresh_token", refresh);
		String access = new JSONObject(call("POST", "/oauth/token", p, null, null)).getString("access_token");
		Map<String, String> user = new HashMap<String, String>();
		user.put("uID", "owner");
		assertTrue(new JSONObject(call("GET", "/v1/repository/user", user, null, access)).getBoolean("isUserAdmin"));

		p.put("refresh_token", refresh + "0");
		assertEquals(1000008, new JSONObject(call("POST", "/oauth/token", p, null, null)).getInt("errorCode"));
	}

	@Test
	void importedRowsWithPlainLineFeedsAreMadeUsers() throws Exception {
		String boundary = "----importBoundary";
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"pgID\"\r\n\r\n/\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"users.csv\"\r\n\r\n"
				+ "lee01,leepass1,imported\nchoi01,choipass1,imported\n\r\n--" + boundary + "--\r\n";
		StringWriter out = new StringWriter();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + token);
		headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
		new WebConsoleHandler().handle(TestRequests.request("POST", "/v1/repository/group/import", headers, null,
				body.getBytes("UTF-8")), TestRequests.response(new int[1], out), null);
		assertEquals(200, new JSONObject(out.toString()).getInt("status"), out.toString());
		for (String name : new String[] { "lee01", "choi01" }) {
			Map<String, String> p = new HashMap<String, String>();
			p.put("uID", name);
			JSONObject read = new JSONObject(call("GET", "/v1/repository/user", p, null, token));
			assertEquals(name, read.optString("id"), read.toString());
		}
	}

	@Test
	void aUsersStoredPasswordIsNotSent() throws Exception {
		OZRDBUtil db = ((OZRDBRepositoryAdapter) OZRepositoryAdapterFactory.getInstance().getOZRepository()).db;
		OZConnection conn = db.getConn();
		String stored;
		try {
			PreparedStatement stmt = conn.prepareStatement("select passwd from " + db.getTableName("oz_user") + " where name = ?");
			stmt.setString(1, "owner");
			ResultSet rs = stmt.executeQuery();
			assertTrue(rs.next());
			stored = rs.getString(1);
			stmt.close();
		} finally {
			db.freeConn(conn);
		}
		Map<String, String> p = new HashMap<String, String>();
		p.put("uID", "owner");
		String pwd = new JSONObject(call("GET", "/v1/repository/user", p, null, token)).getString("pwd");
		assertFalse(pwd.contains(stored));
	}

	@Test
	void anAdminResetsTheSigningKeyAndLogsInAgain() throws Exception {
		JSONObject reset = new JSONObject(call("PUT", "/v1/repository/resetsecret", null, "{}", token));
		assertEquals(200, reset.getInt("status"), reset.toString());
		String again = login("owner", "secret1");
		assertNotNull(again);
		assertNotEquals(token, again);
		token = again;
		Map<String, String> p = new HashMap<String, String>();
		p.put("uID", "owner");
		assertTrue(new JSONObject(call("GET", "/v1/repository/user", p, null, token)).getBoolean("isUserAdmin"));
	}
}
