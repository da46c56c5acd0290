package oz.webconsole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Collections;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.datasource.AttributeRegistry;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.server.PathProperties;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;

/**
 * The web console as the server's servlet hands it requests: the token endpoint, then services
 * found from the path, on a file repository in a temporary OZ home.
 */
class WebConsoleHandlerTest {

	@TempDir
	static Path home;
	static String token;

	@BeforeAll
	static void open() throws Exception {
		Files.createDirectories(home.resolve("conf"));
		Files.write(home.resolve("conf/ozserver.properties"), ("path.oz.server.home=" + home).getBytes());
		Files.write(home.resolve("conf/repository.properties"), ("REPOSITORY_TYPE=NONE\nREPOSITORY_FILE_PATH=" + home
				+ "/repository\nREPOSITORY_TEMP_DIRECTORY=" + home + "/temp\nREPOSITORY_LOCAL_PASSWORD_FILE=" + home
				+ "/user.cif\n").getBytes());
		new PathProperties(home.toString(), null);
		((OZLocalRepositoryAdapter) OZRepositoryAdapterFactory.reloadRepository().getOZRepository()).createUser("owner", "secret1");
		new AttributeRegistry(home.resolve("conf/datasource.properties").toString());

		Map<String, String> p = new HashMap<String, String>();
		p.put("grant_type", "password");
		p.put("client_id", "webconsoleapp");
		p.put("username", "owner");
		p.put("password", "secret1");
		String[] res = call("POST", "/oauth/token", p, null, null);
		assertEquals("200", res[0]);
		token = new JSONObject(res[1]).getString("access_token");
	}

	/** Status and body of the answer to one request. */
	static String[] call(String method, String path, Map<String, String> params, String body, String bearer) throws Exception {
		int[] status = { 200 };
		StringWriter out = new StringWriter();
		new WebConsoleHandler().handle(TestRequests.request(method, path,
				bearer == null ? null : Collections.singletonMap("Authorization", "Bearer " + bearer), params,
				body == null ? null : body.getBytes("UTF-8")), TestRequests.response(status, out), null);
		return new String[] { String.valueOf(status[0]), out.toString() };
	}

	@Test
	void pathsNameTheirServiceClasses() {
		assertEquals("oz.webconsole.v1.repository.category.Itemlist", WebConsoleHandler.toClassName("/v1/repository/category/itemlist"));
		assertEquals("oz.webconsole.oauth.endpoints.Token", WebConsoleHandler.toClassName("/oauth/token"));
	}

	@Test
	void theTokenEndpointRefusesBadCredentials() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("grant_type", "password");
		p.put("client_id", "webconsoleapp");
		p.put("username", "owner");
		p.put("password", "wrong");
		String[] res = call("POST", "/oauth/token", p, null, null);
		assertEquals("403", res[0]);
		assertEquals("invalid_grant", new JSONObject(res[1]).getString("error"));
		p.put("password", "secret1");
		p.put("client_id", "other");
		assertEquals("invalid_client", new JSONObject(call("POST", "/oauth/token", p, null, null)[1]).getString("error"));
		p.put("client_id", "webconsoleapp");
		p.put("username", "guest");
		assertEquals(1000003, new JSONObject(call("POST", "/oauth/token", p, null, null)[1]).getInt("errorCode"));
	}

	@Test
	void thePasswordGrantsTokensLastAnHourAndADayAndTheRefreshGrantTakesTheRefreshTokenOnly() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("grant_type", "password");
		p.put("client_id", "webconsoleapp");
		p.put("username", "owner");
		p.put("password", "secret1");
		JSONObject tokens = new JSONObject(call("POST", "/oauth/token", p, null, null)[1]);
		// the access token lasts an hour, the refresh token a day
		long now = System.currentTimeMillis() / 1000L;
		long access = new JSONObject(new String(oz.util.OZBase64.decode(tokens.getString("access_token").split("\\.")[1]))).getLong("exp");
		long refresh = new JSONObject(new String(oz.util.OZBase64.decode(tokens.getString("refresh_token").split("\\.")[1]))).getLong("exp");
		assertTrue(Math.abs(access - now - 3600) <= 5, "access token exp " + (access - now));
		assertTrue(refresh - now >= 23 * 3600 && refresh - now <= 25 * 3600, "refresh token exp " + (refresh - now));
		assertEquals(access, tokens.getLong("expires_in"));
		p.put("grant_type", "refresh_token");
		p.put("refresh_token", tokens.getString("refresh_token"));
		assertEquals("200", call("POST", "/oauth/token", p, null, null)[0]);
		p.put("refresh_token", tokens.getString("access_token"));
		assertEquals("invalid_token", new JSONObject(call("POST", "/oauth/token", p, null, null)[1]).getString("error"));
	}

	@Test
	void servicesNeedAValidTokenAndAKnownPath() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("cID", "/");
		assertEquals("401", call("GET", "/v1/repository/category", p, null, null)[0]);
		assertEquals("401", call("GET", "/v1/repository/category", p, null, token + "x")[0]);
		assertEquals("400", call("GET", "/v1/repository/nosuch", p, null, token)[0]);
		assertEquals("400", call("GET", "/", p, null, token)[0]);
	}

	@Test
	void repositoryCategoriesAreCreatedAndRead() throws Exception {
		JSONObject created = new JSONObject(call("POST", "/v1/repository/category", null,
				"{\"req\":[{\"cName\":\"sales\",\"pcID\":\"/\"},{\"cName\":\"hr\",\"pcID\":\"/\"},{\"cName\":\"a:b\",\"pcID\":\"/\"}]}", token)[1]);
		assertEquals(200, created.getInt("status"), created.toString());
		JSONArray result = created.getJSONArray("result");
		assertEquals("/sales", result.getJSONObject(0).getString("id"));
		assertEquals("/hr", result.getJSONObject(1).getString("id"));
		assertEquals(500, result.getJSONObject(2).getInt("errorCode"));

		// Creating a category that exists leaves the one there, with what it holds.
		OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryCategory().createItemInCategory("owner", new String[] { "a.ozr" },
				new String[] { "" }, new String[] { "/sales" }, new java.io.InputStream[] { new ByteArrayInputStream("v1".getBytes()) }, "", new int[1],
				new String[1], "");
		assertTrue(Files.exists(home.resolve("repository/sales/a.ozr")));
		call("POST", "/v1/repository/category", null, "{\"req\":[{\"cName\":\"sales\",\"pcID\":\"/\"}]}", token);
		assertTrue(Files.exists(home.resolve("repository/sales/a.ozr")));

		Map<String, String> p = new HashMap<String, String>();
		p.put("cID", "/hr");
		JSONObject read = new JSONObject(call("GET", "/v1/repository/category", p, null, token)[1]);
		assertEquals("hr", read.getString("name"));
		p.put("cID", "/nosuch");
		assertEquals(500, new JSONObject(call("GET", "/v1/repository/category", p, null, token)[1]).getInt("status"));
	}

	@Test
	void repositoryItemsAreUploadedReadAndDeleted() throws Exception {
		call("POST", "/v1/repository/category", null, "{\"req\":[{\"cName\":\"forms\",\"pcID\":\"/\"}]}", token);
		String boundary = "----ozItems";
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"q\"\r\n\r\n"
				+ "{\"comment\":\"first\",\"req\":[{\"iName\":\"order.ozr\",\"cID\":\"/forms\",\"desc\":\"orders\",\"keepCheckOut\":false}]}\r\n--"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"order.ozr\"\r\n\r\n<OZR/>\r\n--" + boundary + "--\r\n";
		int[] status = { 200 };
		StringWriter out = new StringWriter();
		new WebConsoleHandler().handle(TestRequests.request("POST", "/v1/repository/item", new HashMap<String, String>() {
			{
				put("Authorization", "Bearer " + token);
				put("Content-Type", "multipart/form-data; boundary=" + boundary);
			}
		}, null, body.getBytes("UTF-8")), TestRequests.response(status, out), null);
		JSONObject made = new JSONObject(out.toString()).getJSONArray("result").getJSONObject(0);
		assertEquals(0, made.getInt("errorCode"), out.toString());
		assertEquals("<OZR/>", new String(Files.readAllBytes(home.resolve("repository/forms/order.ozr"))));

		Map<String, String> p = new HashMap<String, String>();
		p.put("iID", made.getString("id"));
		JSONObject read = new JSONObject(call("GET", "/v1/repository/item", p, null, token)[1]);
		assertEquals("order.ozr", read.getString("name"));
		assertEquals("/forms", read.getString("cID"));

		call("DELETE", "/v1/repository/item", null, "{\"req\":[{\"iID\":\"" + made.getString("id") + "\",\"isDestroy\":true}]}", token);
		assertTrue(!Files.exists(home.resolve("repository/forms/order.ozr")));
		assertEquals(500, new JSONObject(call("GET", "/v1/repository/item", p, null, token)[1]).getInt("status"));
	}

	@Test
	void dataSourcesAreAddedChangedAndRemoved() throws Exception {
		String add = "{\"aliasName\":\"orders\",\"vendor\":\"FILE-CSV\",\"active\":true,\"path\":\"/data/orders.csv\",\"encoding\":\"UTF-8\","
				+ "\"fieldDelimeter\":\",\",\"recordDelimeter\":\"\\\\n\"}";
		assertEquals(200, new JSONObject(call("POST", "/v1/config/server/datasource", null, add, token)[1]).getInt("status"));
		JSONObject again = new JSONObject(call("POST", "/v1/config/server/datasource", null, add, token)[1]);
		assertEquals(1030407, again.getInt("errorCode"));

		JSONObject listed = new JSONObject(call("GET", "/v1/config/server/datasource", null, null, token)[1]).getJSONArray("result").getJSONObject(0);
		assertEquals("orders", listed.getString("aliasName"));
		assertEquals("FILE-CSV", listed.getString("vendor"));
		assertEquals("/data/orders.csv", listed.getString("path"));
		assertTrue(new String(Files.readAllBytes(home.resolve("conf/datasource.properties"))).contains("orders.VENDOR=FILE"));

		String other = add.replace("orders", "stock");
		assertEquals(200, new JSONObject(call("POST", "/v1/config/server/datasource", null, other, token)[1]).getInt("status"));
		// Renaming onto an alias in use is refused and keeps the other data source.
		String rename = add.replace("\"aliasName\":\"orders\"", "\"aliasName\":\"orders\",\"modifyAliasName\":\"stock\"");
		assertEquals(1030407, new JSONObject(call("PUT", "/v1/config/server/datasource", null, rename, token)[1]).getInt("errorCode"));
		assertEquals("/data/stock.csv", AttributeRegistry.getInstance().getAttributes("stock").getValue("path"));

		assertEquals(200, new JSONObject(call("DELETE", "/v1/config/server/datasource", null, "[{\"aliasName\":\"orders\"},{\"aliasName\":\"stock\"}]", token)[1]).getInt("status"));
		assertEquals(1030408, new JSONObject(call("DELETE", "/v1/config/server/datasource", null, "[{\"aliasName\":\"orders\"}]", token)[1]).getInt("errorCode"));
	}

	@Test
	void aRequestWithoutBodyTakesTheQParameterAsTheContainerDecodedIt() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("q", "{\"aliasName\":\"returns\",\"vendor\":\"FILE-CSV\",\"active\":true,\"path\":\"/data/q1+q2 at 5%.csv\",\"encoding\":\"UTF-8\","
				+ "\"fieldDelimeter\":\",\",\"recordDelimeter\":\"\\\\n\"}");
		assertEquals(200, new JSONObject(call("POST", "/v1/config/server/datasource", p, null, token)[1]).getInt("status"));
		assertEquals("/data/q1+q2 at 5%.csv", AttributeRegistry.getInstance().getAttributes("returns").getValue("path"));
		call("DELETE", "/v1/config/server/datasource", null, "[{\"aliasName\":\"returns\"}]", token);
	}
}
