package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PDF bookmarks (pdf.savelinktoc): the exporter walks the document's outline nodes, not its pages. */
class PdfOutlineExportTest {
	@TempDir
	Path dir;

	@Test
	void aReportWithoutContentsGetsItsDocumentAsTheOnlyBookmark() throws Exception {
		Path f = TextAndImageExportTest.only(ExportFixture.export("pdf", dir, "pdf.savelinktoc=true", "pdf.save_tree_as_bookmark=true"), "pdf");
		try (PDDocument d = Loader.loadPDF(f.toFile())) {
			PDOutlineItem first = d.getDocumentCatalog().getDocumentOutline().getFirstChild();
			// no TOC nodes of its own: one document-level node (the report's name) pointing at its first page
			assertTrue(first.getTitle().endsWith("export.ozr"), first.getTitle());
			assertNull(first.getNextSibling());
			assertEquals(0, d.getPages().indexOf(first.findDestinationPage(d)));
		}
	}
}
