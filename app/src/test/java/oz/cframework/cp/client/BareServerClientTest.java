package oz.cframework.cp.client;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import app.core.BarcodeException;
import app.core.ObjectList;
import app.core.StringRef;
import game.client.util.CJOZAttributeList;
import oz.client.cache2.MakerEntry;
import oz.client.cache2.RepositoryAgent;
import oz.datamodule.ParamList;
import oz.server.BareServer;

/** The viewer's clients over HTTP on loopback to the bare server (BareServer: Jetty and /bareserver). */
@ExtendWith(BareServer.class)
class BareServerClientTest {

	@TempDir
	static Path home;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		OZFrameDMAPITest.serverHome(home, "ozservice.properties", "enable_webservice=true\n");
		url = BareServer.start(home);
	}

	/**
	 * A report item of the server's repository, fetched as RepositoryAgent.loadItemStream fetches
	 * it for repository_agent.ozserver.servlet: the viewer's login reaches the server's dispatcher,
	 * which serves nothing while the licence is unchecked (the request fails with HTTP 500).
	 */
	@Test
	void theViewersRequestReachesTheServerWhichRefusesItWithoutALicence() throws Exception {
		MakerEntry server = new MakerEntry();
		server.servletUrl = url;
		server.userName = "";
		server.password = "";
		RepositoryAgent agent = new RepositoryAgent();
		agent.addSettings(new CJOZAttributeList());
		BarcodeException refused = assertThrows(BarcodeException.class, () -> agent.fetchItem(server, "a.ozr", RepositoryAgent.getItemType("a.ozr"),
				"/sales", false, true, "/sales/a.ozr", new StringRef(null), true));
		assertTrue(refused.getMessage().contains("500"), refused.getMessage());
	}

	/** an FX data source whose location is the server's OZ data service, as ReportLoader reads it: a web service of the licence */
	@Test
	void theDataServiceIsRefusedWithoutTheWebServiceLicence() throws Exception {
		ParamList params = new ParamList();
		params.addEntry("ozds.enable", "true");
		params.addEntry("ozds.format", "XML");
		params.addEntry("ozds.odifullpath", "/sales/orders.odi");
		OZDataManager viewer = new OZDataManager();
		viewer.setRepositoryAgent(new RepositoryAgent());
		BarcodeException refused = assertThrows(BarcodeException.class,
				() -> viewer.getFXDataModule("orders.odi", url, params, 1, 0, "", new ObjectList(OZDataSet.class)));
		assertTrue(refused.getMessage().contains("500"), refused.getMessage());
	}
}
