package oz.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer's dialog-less export (the save action of the viewer, ExportController.exportDefault)
 * writes the opened report in the format and to the file the export parameters name. Needs a
 * display: the viewer's export builds its progress dialog.
 */
class ViewerExportTest {
	@Test
	void viewerExportsToTheFileTheParametersName(@TempDir File dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		ViewerFixture f = new ViewerFixture("pages.ozr", "^OZSEP^export.format=pdf^OZSEP^export.path=" + dir.getAbsolutePath()
				+ "^OZSEP^export.filename=out^OZSEP^export.mode=silent^OZSEP^export.confirmsave=false");
		f.context().exportReport(f.view, 100);
		try (PDDocument pdf = Loader.loadPDF(new File(dir, "out.pdf"))) {
			assertEquals(5, pdf.getNumberOfPages());
		}
	}
}
