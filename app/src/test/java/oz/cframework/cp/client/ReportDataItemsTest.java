package oz.cframework.cp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.client.shape.ShapeDocument;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.cell.DataItem;
import oz.cell.Protocol;
import oz.cell.Section;
import oz.main.ReportEngine;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.ViewerContext;

/**
 * The data items of a file-based report (data/items.ozr, each reading a file): a data service of
 * CSV, XML and JSON items and two FX items (the fixed XML and JSON data formats), loaded by the
 * viewer into the tables its bands bind to.
 */
class ReportDataItemsTest {

	@TempDir
	static Path dir;

	static ObjectList modules;

	@BeforeAll
	static void load() throws Exception {
		for (String f : new String[] { "items.csv", "orders.xml", "orders.json", "orders_fx.xml", "orders_fx.json", "items.ozr" }) {
			String text = new String(ReportDataItemsTest.class.getResourceAsStream("/data/" + f).readAllBytes(), StandardCharsets.UTF_8);
			Files.write(dir.resolve(f), text.replace("@DIR@", dir.toString()).getBytes(StandardCharsets.UTF_8));
		}
		System.setProperty("oz.wlist.allow", dir.toString());
		SessionState.reset();
		SessionState.current().debugEnabled = SessionState.current().devMode = true;
		ReportEngine engine = ReportEngine.create(null, "", true, "connection.reportname=" + dir.resolve("items.ozr")
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false", null, false, "^OZSEP^", "");
		ViewerContext context = new ViewerContext();
		engine.viewerFrame.config.copyTo(context);
		ReportController controller = ReportEngine.openController(engine, true, null);
		DocumentView view = controller.buildDocument(context, false);
		assertTrue(controller.sendReport(view, new StringMap()), "report loaded");
		modules = ((ShapeDocument) view.getRenderer().getReport().children.get(0)).dataModules;	// one per data item
	}

	@Test
	void csvItemGivesTheRowsOfEachSet() {
		assertEquals(List.of("1|Kim, J|10.5", "2|Lee|"), rows(0, "main", 0));
		assertEquals(List.of("X1"), rows(0, "codes", 0));
	}

	@Test
	void xmlItemGivesMasterRowsAndDetailRowsPerMaster() {
		assertEquals(List.of("1|Kim", "2|Lee"), rows(0, "xorders", 0));
		assertEquals(List.of("p1|2", "p2|1"), rows(0, "xitems", 0));
		assertEquals(List.of("p3|5"), rows(0, "xitems", 1));
	}

	@Test
	void jsonItemGivesMasterRowsAndDetailRowsPerMaster() {
		assertEquals(List.of("1|Kim", "2|Lee"), rows(0, "jorders", 0));
		assertEquals(List.of("p1|2", "p2|1"), rows(0, "jitems", 0));
		assertEquals(List.of("p3|5"), rows(0, "jitems", 1));
	}

	@Test
	void fxXmlItemGivesTheSetsItsFileDescribes() {
		assertEquals(List.of("1|Kim", "2|Lee"), rows(1, "orders", 0));
		assertEquals(List.of("p1|2", "p2|"), rows(1, "items", 0));
		assertEquals(List.of("p3|5"), rows(1, "items", 1));
	}

	@Test
	void fxJsonItemGivesTheSetsTheReportDeclares() {
		assertEquals(List.of("1|Kim", "2|\uD55C\uAE00"), rows(2, "orders", 0));
		assertEquals(List.of("p1|2", "p2|"), rows(2, "items", 0));
		assertEquals(List.of("p3|5"), rows(2, "items", 1));
	}

	/** the rows of section k of a table, "a|b" each (empty cells ""); a detail set has a section per master row */
	private static List<String> rows(int module, String table, int k) {
		Section section = ((Protocol) modules.get(module)).findTable(table).getChild(k);
		ObjectList cols = section.copyRows();
		List<String> read = new ArrayList<>();
		for (int r = 1; section.canAcceptRow(r, cols); r++) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < cols.size(); j++) {
				DataItem cell = (DataItem) cols.get(j);
				sb.append(j == 0 ? "" : "|").append(cell.isEmpty() ? "" : cell.getRaw());
			}
			read.add(sb.toString());
		}
		return read;
	}
}
