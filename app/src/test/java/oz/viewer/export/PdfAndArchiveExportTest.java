package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.core.OZ;
import app.core.ObjectList;
import app.ozd.ArchiveFormat;
import app.ozd.OzdFiles;
import app.ozd.ReportData;
import oz.viewer.settings2.ProjectSettings;

/** The PDF of an export and the report's own formats (ozd, opz, component info XML), read back with real readers. */
class PdfAndArchiveExportTest {
	@TempDir
	Path dir;

	@Test
	void pdf() throws Exception {
		Path f = TextAndImageExportTest.only(ExportFixture.export("pdf", dir), "pdf");
		try (PDDocument d = Loader.loadPDF(f.toFile())) {
			assertEquals(1, d.getNumberOfPages());
			OfficeExportTest.assertReportText(new PDFTextStripper().getText(d));
			PDPage page = d.getPage(0);
			int images = 0;
			for (COSName n : page.getResources().getXObjectNames())
				if (page.getResources().getXObject(n) instanceof PDImageXObject img && img.getWidth() == 8 && img.getImage() != null)
					images++;
			assertEquals(1, images, "the report's 8x8 logo as an image XObject");
		}
	}

	/** PDF bookmarks (pdf.savelinktoc): the exporter walks the document's outline nodes, not its pages. */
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

	@Test
	void ozd() throws Exception {
		// the archive is keyed with the ozd options' project name (its default when none is set)
		byte[] ozd = Files.readAllBytes(TextAndImageExportTest.only(ExportFixture.export("ozd", dir), "ozd"));
		String project = new ProjectSettings(null).getProjectName();
		assertNull(OzdFiles.open(ozd, "other"));
		ArchiveFormat format = OzdFiles.open(ozd, project);
		assertEquals("/OZREPORT0/@" + ExportFixture.REPORT, format.getCategories().getName(0));
		ObjectList reports = new ObjectList(ReportData.class);
		format.readPage(reports, 0, 0, false, "");
		String info = OZ.decodeUnicodeLittle(((ReportData) reports.get(0)).getInputData());
		assertTrue(info.contains("ReportName=" + ExportFixture.REPORT + "\r\n"), info);
	}

	@Test
	void opz() throws Exception {
		// an OZ page file: page visibility and size, the page block tag, then the page's items gzipped
		Path f = TextAndImageExportTest.only(ExportFixture.export("opz", dir), "opz");
		try (DataInputStream in = new DataInputStream(Files.newInputStream(f))) {
			assertTrue(in.readBoolean());
			assertEquals(595f, in.readFloat());
			assertEquals(842f, in.readFloat());
			in.skipNBytes(16);
			byte[] tag = new byte[10];
			in.readFully(tag);
			assertEquals("OPZ", new String(tag, 0, 3, StandardCharsets.US_ASCII));
			DataInputStream items = new DataInputStream(new GZIPInputStream(in));
			assertEquals(11, items.readInt(), "title, logo and the 3 x 3 cells of the table");
			String s = new String(items.readAllBytes(), StandardCharsets.UTF_8);
			OfficeExportTest.assertReportText(s);
			assertTrue(s.contains("data:image/png;base64,"), "the logo's picture");
		}
	}
}
