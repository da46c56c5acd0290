package oz.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's export of a report: the bare server's form export (requestServerFormExport), which
 * hands the document's parameters to oz.api.OZReportAPI.runToServer and answers the file the
 * exporter left in the memory store.
 */
@ExtendWith(BareServer.class)
class ServerExportTest {

	static final Path REPORT = Paths.get("src/test/resources/reports/export.ozr").toAbsolutePath();

	@TempDir
	static Path home;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		ServerHome.boot(home, ServerHome.localRepository(home));
		url = BareServer.start(home);
	}

	@Test
	void exportsAReportToPdfForAFormExportRequest() throws Exception {
		System.setProperty("oz.wlist.allow", REPORT.getParent().toString());	// API runs read only the folders on the allow-list
		String params = "[\"connection.reportname\",\"" + REPORT + "\",\"repository_agent.local.root_path\",\"/\","
				+ "\"export.format\",\"pdf\",\"export.filename\",\"staff.pdf\"]";
		HttpURLConnection c = BareServer.post(url, "requestServerFormExport=true&doc.cnt=1&ozd1=staff&param1=" + URLEncoder.encode(params, "UTF-8"));
		assertEquals(200, c.getResponseCode());
		assertEquals("application/pdf", c.getContentType());
		assertTrue(c.getHeaderField("Content-Disposition").contains("staff.pdf"), c.getHeaderField("Content-Disposition"));
		try (PDDocument doc = Loader.loadPDF(c.getInputStream().readAllBytes())) {
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text.contains("Staff Report") && text.contains("Alice") && text.contains("Carol"), text);
		}
	}
}
