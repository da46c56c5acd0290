package oz.viewer.eform;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.api.OZReportAPI;

/**
 * The hand-made eForm eform/eform.ozr (a text box and a check box with form ids, a label with its
 * own OnBind event) opened and laid out as the scheduler exports it (OZReportAPI.runToSchedulerWithParam,
 * PDF): the input controls take their template attributes and the label's event script runs.
 */
class EformTemplateTest {
	static final Path REPORT = Paths.get("src/test/resources/eform/eform.ozr").toAbsolutePath();

	@Test
	void formWithInputControlsOpensAndRunsItsShapeEvents(@TempDir Path dir) throws Exception {
		System.setProperty("oz.wlist.allow", REPORT.getParent() + "," + dir);
		String result = new OZReportAPI().runToSchedulerWithParam("connection.reportname=" + REPORT
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false"
				+ "^OZSEP^viewer.mode=export^OZSEP^export.mode=silent^OZSEP^export.confirmsave=false"
				+ "^OZSEP^export.format=pdf^OZSEP^export.path=" + dir + "^OZSEP^export.filename=out", "^OZSEP^", "test", null);
		assertTrue(result.contains("<oz export>"), result);
		try (PDDocument pdf = Loader.loadPDF(dir.resolve("out.pdf").toFile())) {
			assertEquals(1, pdf.getNumberOfPages());
			// "Status" OnBind: SetText("bound " + GetName())
			assertTrue(new PDFTextStripper().getText(pdf).contains("bound Status"));
		}
	}
}
