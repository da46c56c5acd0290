package oz.webconsole.v1.log;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.server.ServerHome;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.webconsole.TestRequests;
import oz.webconsole.WebConsoleHandler;

/** The server's log files listed and fetched through the web console. */
class LogfileTest {

	@TempDir
	static Path home;

	static byte[] call(String method, String path, Map<String, String> params, String body, String bearer, StringWriter json) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new WebConsoleHandler().handle(TestRequests.request(method, path,
				bearer == null ? null : Collections.singletonMap("Authorization", "Bearer " + bearer), params,
				body == null ? null : body.getBytes("UTF-8")), TestRequests.response(new int[1], json, bytes), null);
		return bytes.toByteArray();
	}

	@Test
	void theLogIsListedAndDownloadedAndOtherFilesAreRefused() throws Exception {
		ServerHome.boot(home, ServerHome.localRepository(home));
		((OZLocalRepositoryAdapter) OZRepositoryAdapterFactory.reloadRepository().getOZRepository()).createUser("owner", "secret1");
		OZLogManager.getLogger("OZServer.test").error("a line for the console");
		Map<String, String> p = new HashMap<String, String>();
		p.put("grant_type", "password");
		p.put("client_id", "webconsoleapp");
		p.put("username", "owner");
		p.put("password", "secret1");
		StringWriter json = new StringWriter();
		call("POST", "/oauth/token", p, null, null, json);
		String token = new JSONObject(json.toString()).getString("access_token");

		json = new StringWriter();
		call("GET", "/v1/log/logfile", null, null, token, json);
		JSONArray files = new JSONObject(json.toString()).getJSONArray("result");
		assertEquals("ozserver.log", files.getJSONObject(0).getString("fileName"), json.toString());

		byte[] got = call("POST", "/v1/log/logfile", null, "{\"req\":{\"groupId\":\"/\",\"fileNames\":[\"ozserver.log\"]}}", token, new StringWriter());
		assertArrayEquals(Files.readAllBytes(home.resolve("logs/ozserver.log")), got);

		// A file outside the log folder is not sent; the answer names it as unreadable.
		got = call("POST", "/v1/log/logfile", null, "{\"req\":{\"groupId\":\"/\",\"fileNames\":[\"../conf/ozserver.properties\"]}}", token, new StringWriter());
		JSONObject refused = new JSONArray(new String(got, "UTF-8")).getJSONObject(0);
		assertEquals("../conf/ozserver.properties", refused.getString("id"));
		assertEquals(false, refused.getBoolean("isSuccessable"));
	}
}
