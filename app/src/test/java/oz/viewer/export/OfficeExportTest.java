package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The office formats of an export (codes of ExportOptions.FORMAT_EXTENSIONS through ExportController,
 * ExportFactory and the format's task), each opened by a real reader: the report's title and its data
 * rows must be in the file.
 */
class OfficeExportTest {
	@TempDir
	Path dir;

	/** exports the report in format and returns the one file written, of that extension */
	Path export(String format, String... extra) throws Exception {
		List<Path> files = ExportFixture.export(format, dir, extra);
		assertEquals(1, files.size(), files.toString());
		assertTrue(files.get(0).toString().endsWith("." + format), files.toString());
		return files.get(0);
	}

	static void assertReportText(String text) {
		for (String s : new String[] { "Staff Report", "Alice", "Sales", "Carol", "30" })
			assertTrue(text.contains(s), s + " missing in: " + text);
	}

	/** the text of every element of an XML part of a zip package */
	static String xmlText(Path zip, String part) throws Exception {
		try (ZipFile z = new ZipFile(zip.toFile())) {
			ZipEntry e = z.getEntry(part);
			assertTrue(e != null, part + " missing");
			try (InputStream in = z.getInputStream(e)) {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getTextContent();
			}
		}
	}

	@Test
	void xls() throws Exception {
		try (HSSFWorkbook wb = new HSSFWorkbook(Files.newInputStream(export("xls")))) {
			assertReportText(new ExcelExtractor(wb).getText());
		}
	}

	@Test
	void xlsx() throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(export("xlsx")))) {
			assertReportText(new XSSFExcelExtractor(wb).getText());
		}
	}

	@Test
	void ppt() throws Exception {
		try (HSLFSlideShow ss = new HSLFSlideShow(Files.newInputStream(export("ppt")))) {
			assertReportText(new SlideShowExtractor<>(ss).getText());
		}
	}

	@Test
	void pptx() throws Exception {
		try (XMLSlideShow ss = new XMLSlideShow(Files.newInputStream(export("pptx")))) {
			assertReportText(new SlideShowExtractor<>(ss).getText());
		}
	}

	@Test
	void doc() throws Exception {
		// "doc" is the Word 2003 XML document (w:wordDocument)
		org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(export("doc").toFile()).getDocumentElement();
		assertEquals("w:wordDocument", root.getTagName());
		assertReportText(root.getTextContent());
	}

	@Test
	void docx() throws Exception {
		try (XWPFDocument d = new XWPFDocument(Files.newInputStream(export("docx")))) {
			assertReportText(new XWPFWordExtractor(d).getText());
		}
	}

	@Test
	void hwp() throws Exception {
		// "hwp" writes the HWPML document (XML); hangul formats outside ko/en locales need the option
		Path f = export("hwp", "export.enablehwp_ignorelocale=true");
		assertReportText(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()).getDocumentElement().getTextContent());
	}

	@Test
	void hwpx() throws Exception {
		Path f = export("hwpx", "export.enablehwp_ignorelocale=true");
		assertReportText(xmlText(f, "Contents/section0.xml"));
	}

	@Test
	void odt() throws Exception {
		Path f = export("odt");
		assertEquals("application/vnd.oasis.opendocument.text", new String(readPart(f, "mimetype"), "UTF-8"));
		assertReportText(xmlText(f, "content.xml"));
	}

	static byte[] readPart(Path zip, String part) throws Exception {
		try (ZipFile z = new ZipFile(zip.toFile()); InputStream in = z.getInputStream(z.getEntry(part))) {
			return in.readAllBytes();
		}
	}
}
