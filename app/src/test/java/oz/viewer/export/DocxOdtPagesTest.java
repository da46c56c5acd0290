package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * docx of a report over several pages (the body is flushed after each layout, and the blank paragraph
 * between layouts is then written into the emptied buffer), and odt of a report with a line (its line
 * style goes into the exporter's list of line styles).
 */
class DocxOdtPagesTest {
	@TempDir
	Path dir;

	@Test
	void docxOfFourPagesHoldsEveryPage() throws Exception {
		List<Path> files = ExportFixture.export(ExportFixture.ledger(dir), "docx", Files.createDirectory(dir.resolve("out")));
		assertEquals(1, files.size(), files.toString());
		try (XWPFDocument d = new XWPFDocument(Files.newInputStream(files.get(0)))) {
			String text = new XWPFWordExtractor(d).getText();
			assertTrue(text.contains("Staff Report") && text.contains("\nP1\n") && text.contains("P120"), text);
			assertEquals(4, d.getAllPictures().size(), "the logo of each page");
		}
	}

	@Test
	void odtWithLine() throws Exception {
		Path report = Files.writeString(dir.resolve("line.ozr"), Files.readString(ExportFixture.REPORT).replace("<OZLABEL NAME=\"TitleLabel\"",
				"<OZLINE NAME=\"Rule\" LEFT=\"10\" TOP=\"36\" WIDTH=\"400\" HEIGHT=\"0\" THICKNESS=\"3\" FRAMECOLOR=\"255\"/><OZLABEL NAME=\"TitleLabel\""));
		List<Path> files = ExportFixture.export(report, "odt", Files.createDirectory(dir.resolve("out")));
		assertEquals(1, files.size(), files.toString());
		OfficeExportTest.assertReportText(OfficeExportTest.xmlText(files.get(0), "content.xml"));
		assertTrue(new String(OfficeExportTest.readPart(files.get(0), "content.xml"), "UTF-8").contains("<draw:line "), "the line");
	}
}
