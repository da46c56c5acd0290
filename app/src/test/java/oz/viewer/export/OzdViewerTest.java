package oz.viewer.export;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.client.shape.CellShape;
import app.core.SessionState;
import app.ozd.OzdFiles;
import oz.main.ReportEngine;
import oz.viewer.ViewerFixture;
import oz.viewer.control.PagePanel;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.OzdSettings;

/**
 * A saved .ozd, written by the program's own ozd export, opened again in the viewer (an API run with
 * connection.openfile, as the viewer's launcher opens it): its report is laid out and shown again.
 * The allow-list ExportFixture sets holds both the report's and the document's folder. With a display,
 * the desktop start opens it too.
 */
class OzdViewerTest {
	@TempDir
	Path dir;

	/** the API viewer on the saved document; params: more viewer parameters, each starting with ^OZSEP^ */
	private static ReportController open(Path ozd, String params) {
		SessionState.reset();
		SessionState.current().debugEnabled = true;
		SessionState.current().devMode = true;
		ReportEngine engine = ReportEngine.create(null, "", true, "connection.openfile=" + ozd.toAbsolutePath()
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false" + params,
				null, false, "^OZSEP^", "");
		return ReportEngine.openController(engine, true, null);
	}

	/** the text of the cells of the document's shown page */
	private static String pageText(DocumentView document) {
		StringBuilder text = new StringBuilder();
		for (Object shape : document.getRenderer().getSelectedPage().getChildren())
			if (shape instanceof CellShape)
				text.append(((CellShape) shape).getText()).append('\n');
		return text.toString();
	}

	@Test
	void showsThePagesOfASavedOzd() throws Exception {
		Path ozd = TextAndImageExportTest.only(ExportFixture.export("ozd", dir), "ozd");
		ReportController c = open(ozd, "");
		assertEquals(1, c.getPageCount(true));
		OfficeExportTest.assertReportText(pageText(c.getCurrentPage()));
	}

	@Test
	void opensAProtectedOzdWithItsPassword() throws Exception {
		// ozd.password keys the saved archive (not the default key); the viewer unlocks it with its own ozd.password
		Path ozd = TextAndImageExportTest.only(ExportFixture.export("ozd", dir, "ozd.password=pw-1"), "ozd");
		assertNull(OzdFiles.open(Files.readAllBytes(ozd), new OzdSettings(null).getProjectName()));
		assertEquals(1, open(ozd, "^OZSEP^ozd.password=pw-1").getPageCount(true));
		// a wrong password: the open fails as its failure branch says, the locked document is let go
		assertNull(open(ozd, "^OZSEP^ozd.password=wrong").getCurrentPage());
	}

	@Test
	void desktopViewerShowsAProtectedOzd() throws Exception {
		// the desktop start (OZViewerMain) with connection.openfile in place of connection.reportname, on a
		// saved document of many pages (export.ozr with 1000 more rows), whose layout still runs when its open task ends
		StringBuilder rows = new StringBuilder("Carol,IT,30");
		for (int i = 0; i < 1000; i++)
			rows.append("&#10;P").append(i).append(",Sales,").append(i);
		Path report = Files.write(dir.resolve("long.ozr"),
				new String(Files.readAllBytes(ExportFixture.REPORT), UTF_8).replace("Carol,IT,30", rows).getBytes(UTF_8));
		Path docs = Files.createDirectory(dir.resolve("docs"));
		Path ozd = TextAndImageExportTest.only(ExportFixture.export(report, "ozd", docs, "ozd.password=pw-1"), "ozd");
		ViewerFixture.onDesktopFrom("connection.openfile=" + ozd.toAbsolutePath(), "\nozd.password=pw-1", frame -> {
			PagePanel canvas = ViewerFixture.find(frame, PagePanel.class);
			return canvas != null && !canvas.view.getDocument().getRenderer().isPendingRender();
		}, window -> {
			PagePanel canvas = window == null ? null : ViewerFixture.find(window, PagePanel.class);
			assertTrue(canvas != null && canvas.isShowing(), "the saved document's page in the viewer's window");
			OfficeExportTest.assertReportText(pageText(canvas.view.getDocument()));
		});
	}
}
