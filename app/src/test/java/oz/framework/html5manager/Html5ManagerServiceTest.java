package oz.framework.html5manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import ozc.org.mozilla.javascript.Context;
import ozc.org.mozilla.javascript.json.JsonParser;
import oz.server.BareServer;
import oz.server.ServerHome;

/** The HTML5 manager run by the report server itself (html5ManagerType=OZServer), over HTTP. */
@ExtendWith(BareServer.class)
class Html5ManagerServiceTest {

	@TempDir
	static Path home;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		Files.createDirectories(home.resolve("shared"));
		ServerHome.boot(home.resolve("server"), ServerHome.localRepository(home.resolve("server")), "html5manager.properties",
				"html5ManagerType=OZServer\nOZServer.SharedDirectory=" + home.resolve("shared") + "\n");
		url = BareServer.start(home.resolve("server"));
	}

	@Test
	void aCheckExportWithoutATokenIsAnsweredAsJson() throws Exception {
		// the export status request as the HTML5 client sends it, but with no token: its error reply
		// is read by the client's JSON.parse, which takes no trailing comma
		HttpURLConnection c = BareServer.post(url + "?checkExport", "q=" + URLEncoder.encode("{}", "UTF-8"));
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		Context cx = Context.enter();
		try {
			Object reply = new JsonParser(cx, cx.initStandardObjects()).parseValue(body);
			assertEquals(false, ((ozc.org.mozilla.javascript.Scriptable) reply).get("complete", null), body);
		} finally {
			Context.exit();
		}
	}
}
