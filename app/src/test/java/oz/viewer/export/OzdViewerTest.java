package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.client.shape.CellShape;
import app.core.SessionState;
import app.ozd.OzdFiles;
import oz.main.ReportEngine;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.ProjectSettings;

/**
 * A saved .ozd, written by the program's own ozd export, opened again in the viewer (an API run with
 * connection.openfile, as the viewer's launcher opens it): its report is laid out and shown again.
 * The allow-list ExportFixture sets holds both the report's and the document's folder.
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

	@Test
	void showsThePagesOfASavedOzd() throws Exception {
		Path ozd = TextAndImageExportTest.only(ExportFixture.export("ozd", dir), "ozd");
		ReportController c = open(ozd, "");
		assertEquals(1, c.getPageCount(true));
		StringBuilder text = new StringBuilder();
		for (Object shape : c.getCurrentPage().getRenderer().getSelectedPage().getChildren())
			if (shape instanceof CellShape)
				text.append(((CellShape) shape).getText()).append('\n');
		OfficeExportTest.assertReportText(text.toString());
	}

	@Test
	void opensAProtectedOzdWithItsPassword() throws Exception {
		// ozd.password keys the saved archive (not the default key); the viewer unlocks it with its own ozd.password
		Path ozd = TextAndImageExportTest.only(ExportFixture.export("ozd", dir, "ozd.password=pw-1"), "ozd");
		assertNull(OzdFiles.open(Files.readAllBytes(ozd), new ProjectSettings(null).getProjectName()));
		assertEquals(1, open(ozd, "^OZSEP^ozd.password=pw-1").getPageCount(true));
		// a wrong password: the open fails as its failure branch says, the locked document is let go
		assertNull(open(ozd, "^OZSEP^ozd.password=wrong").getCurrentPage());
	}
}
