package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The office formats of an export (codes of ExportOptions.FORMAT_EXTENSIONS through ExportController,
 * ExportFactory and the format's task), each opened by a real reader: the report's title and its data
 * rows must be in the file, and its logo as a picture.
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
			// the logo as a picture of the sheet's drawing, anchored at the title row
			List<org.apache.poi.hssf.usermodel.HSSFShape> shapes = wb.getSheetAt(0).getDrawingPatriarch().getChildren();
			assertEquals(1, shapes.size(), "the logo");
			org.apache.poi.hssf.usermodel.HSSFPicture logo = (org.apache.poi.hssf.usermodel.HSSFPicture) shapes.get(0);
			assertEquals(0, logo.getClientAnchor().getRow1());
			assertEquals(4, logo.getClientAnchor().getCol1());
			assertNotNull(ImageIO.read(new ByteArrayInputStream(logo.getPictureData().getData())));
		}
	}

	@Test
	void xlsx() throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(export("xlsx")))) {
			assertReportText(new XSSFExcelExtractor(wb).getText());
			// the table's rows are rows of the sheet (row 3: the first data row), in a plain font
			org.apache.poi.xssf.usermodel.XSSFCell alice = wb.getSheetAt(0).getRow(2).getCell(0);
			assertEquals("Alice", alice.getStringCellValue());
			assertEquals("Sales", wb.getSheetAt(0).getRow(2).getCell(1).getStringCellValue());
			assertFalse(alice.getCellStyle().getFont().getBold() || alice.getCellStyle().getFont().getItalic(), "plain text exported bold/italic");
			// the logo as a picture of the sheet's drawing, anchored at the title row
			org.apache.poi.xssf.usermodel.XSSFDrawing drawing = wb.getSheetAt(0).getDrawingPatriarch();
			assertNotNull(drawing, "no drawing");
			List<org.apache.poi.xssf.usermodel.XSSFShape> shapes = drawing.getShapes();
			assertEquals(1, shapes.size(), "the logo");
			org.apache.poi.xssf.usermodel.XSSFPicture logo = (org.apache.poi.xssf.usermodel.XSSFPicture) shapes.get(0);
			assertEquals(0, logo.getClientAnchor().getRow1());
			assertEquals(4, logo.getClientAnchor().getCol1());
			assertNotNull(ImageIO.read(new ByteArrayInputStream(logo.getPictureData().getData())));
		}
	}

	@ParameterizedTest
	@ValueSource(strings = {"xlsx", "xls"})
	void mergedAreasOfAGroupReport(String format) throws Exception {
		// group.ozr (a group band over CSV rows): each label over several columns is one area from
		// its own cell, as in the sheet's cells: the title B1:E1, a group header A3:B3, a name B4:C4
		List<Path> files = ExportFixture.export(ExportFixture.REPORT.resolveSibling("group.ozr"), format, dir);
		try (Workbook wb = WorkbookFactory.create(Files.newInputStream(files.get(0)))) {
			List<String> areas = wb.getSheetAt(0).getMergedRegions().stream().map(a -> a.formatAsString()).toList();
			assertTrue(areas.containsAll(List.of("B1:E1", "A3:B3", "B4:C4")), areas.toString());
			assertEquals("Staff Report", wb.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
		}
	}

	/** In list mode (excel.savemode=list) the cells of a row follow their shapes' x, whatever the shapes' order in the report. */
	@Test
	void xlsListModeColumnsFollowX() throws Exception {
		String labels = "";
		String[] names = { "Right", "Middle", "Left" };
		for (int i = 0; i < 3; i++)
			labels += "<OZLABEL NAME=\"" + names[i] + "\" LEFT=\"" + (300 - 145 * i) + "\" TOP=\"5\" WIDTH=\"100\" HEIGHT=\"20\">" + names[i] + "</OZLABEL>";
		Path report = Files.writeString(dir.resolve("order.ozr"), Files.readString(ExportFixture.REPORT).replaceFirst("<OZLABEL NAME=\"TitleLabel\".*</OZLABEL>", labels));
		Path xls = TextAndImageExportTest.only(ExportFixture.export(report, "xls", Files.createDirectory(dir.resolve("xls")), "excel.savemode=list"), "xls");
		try (HSSFWorkbook wb = new HSSFWorkbook(Files.newInputStream(xls))) {
			String row = "";
			for (org.apache.poi.ss.usermodel.Cell cell : wb.getSheetAt(0).getRow(0))
				if (!cell.getStringCellValue().isEmpty())
					row += cell.getStringCellValue() + " ";
			assertEquals("Left Middle Right ", row);
		}
	}

	/** A modify password's user name (xlsx.modifypassword_username) with an ampersand is escaped in workbook.xml, so the file opens. */
	@Test
	void xlsxModifyPasswordUserName() throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(export("xlsx", "xlsx.modifypassword=pw", "xlsx.modifypassword_username=Smith & Sons")))) {
			assertReportText(new XSSFExcelExtractor(wb).getText());
			assertEquals("Smith & Sons", wb.getCTWorkbook().getFileSharing().getUserName());
		}
	}

	/**
	 * The dpi of a shape drawn as a picture (a chart) is the page settings' dpi: 96 unless the
	 * format's key (hml.convertedimagedpi) or the export's (export.convertedimagedpi) sets it.
	 */
	@Test
	void convertedImageDpi() throws Exception {
		Path chart = ExportFixture.REPORT.resolveSibling("chart.ozr");
		Path pptx = TextAndImageExportTest.only(ExportFixture.export(chart, "pptx", Files.createDirectory(dir.resolve("a")), "export.convertedimagedpi=144"), "pptx");
		try (XMLSlideShow ss = new XMLSlideShow(Files.newInputStream(pptx))) {
			assertEquals(801, ImageIO.read(new ByteArrayInputStream(ss.getPictureData().get(0).getData())).getWidth());
		}
		Path hwp = TextAndImageExportTest.only(ExportFixture.export(chart, "hwp", Files.createDirectory(dir.resolve("b")), "export.enablehwp_ignorelocale=true", "hml.convertedimagedpi=192"), "hwp");
		org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(hwp.toFile()).getDocumentElement();
		byte[] picture = java.util.Base64.getMimeDecoder().decode(root.getElementsByTagName("BINDATA").item(0).getTextContent());
		assertEquals(1068, ImageIO.read(new ByteArrayInputStream(picture)).getWidth());
	}

	@Test
	void ppt() throws Exception {
		try (HSLFSlideShow ss = new HSLFSlideShow(Files.newInputStream(export("ppt")))) {
			assertReportText(new SlideShowExtractor<>(ss).getText());
			assertEquals(1, ss.getPictureData().size(), "the logo");
		}
	}

	/** ppt.savebyhtml writes the slides as VML: a plain line (reports/align.ozr) gets a well-formed v:stroke */
	@Test
	void pptSavedByHtmlWritesAPlainLinesStroke() throws Exception {
		Path ppt = TextAndImageExportTest.only(ExportFixture.export(ExportFixture.REPORT.resolveSibling("align.ozr"), "ppt", dir, "ppt.savebyhtml=true"), "ppt");
		String vml = Files.readString(ppt).replace("=3D", "=");
		assertTrue(vml.contains("<v:line ") && vml.contains("<v:stroke/>"), vml);
		assertFalse(vml.contains("<v:stroke\""), vml);
	}

	@Test
	void pptx() throws Exception {
		try (XMLSlideShow ss = new XMLSlideShow(Files.newInputStream(export("pptx")))) {
			assertReportText(new SlideShowExtractor<>(ss).getText());
			assertEquals(1, ss.getPictureData().size(), "the logo");
			for (org.apache.poi.xslf.usermodel.XSLFShape sh : ss.getSlides().get(0).getShapes())
				if (sh instanceof org.apache.poi.xslf.usermodel.XSLFTextShape t)
					for (org.apache.poi.xslf.usermodel.XSLFTextParagraph p : t.getTextParagraphs())
						for (org.apache.poi.xslf.usermodel.XSLFTextRun r : p.getTextRuns())
							assertFalse(r.isBold() || r.isItalic() || r.isUnderlined() || r.isStrikethrough(), "plain text styled: " + r.getRawText());
		}
	}

	/** A label's own left and right padding (LEFTMARGIN, RIGHTMARGIN) becomes its text box's insets in pptx. */
	@Test
	void pptxKeepsALabelsSidePadding() throws Exception {
		Path report = Files.writeString(dir.resolve("padded.ozr"), Files.readString(ExportFixture.REPORT)
				.replace("FONTSIZE=\"20\">Staff Report", "FONTSIZE=\"20\" LEFTMARGIN=\"7\" RIGHTMARGIN=\"5\">Staff Report"));
		Path pptx = TextAndImageExportTest.only(ExportFixture.export(report, "pptx", Files.createDirectory(dir.resolve("pptx"))), "pptx");
		try (XMLSlideShow ss = new XMLSlideShow(Files.newInputStream(pptx))) {
			org.apache.poi.xslf.usermodel.XSLFTextShape title = null;
			for (org.apache.poi.xslf.usermodel.XSLFShape sh : ss.getSlides().get(0).getShapes())
				if (sh instanceof org.apache.poi.xslf.usermodel.XSLFTextShape t && t.getText().contains("Staff Report"))
					title = t;
			assertNotNull(title);
			assertEquals(7.0, title.getLeftInset());
			assertEquals(5.0, title.getRightInset());
		}
	}

	/** Two tables of reports/table.ozr, the second starting where the first ends, make one table of 8 rows in pptx. */
	@Test
	void pptxJoinsTouchingTables() throws Exception {
		String table = Files.readString(ExportFixture.REPORT.resolveSibling("table.ozr"));
		String first = table.substring(table.indexOf("<OZTABLE"), table.indexOf("</OZTABLE>") + "</OZTABLE>".length());
		String second = first.replace("TOP=\"10\"", "TOP=\"90\"").replace("Table\"", "Table2\"").replace("Title\"", "Title2\"").replace("Cell\"", "Cell2\"");
		Path report = Files.writeString(dir.resolve("tables.ozr"), table.replace(first, first + second).replace("HEIGHT=\"60\">", "HEIGHT=\"220\">"));
		Path pptx = TextAndImageExportTest.only(ExportFixture.export(report, "pptx", Files.createDirectory(dir.resolve("pptx"))), "pptx");
		try (XMLSlideShow ss = new XMLSlideShow(Files.newInputStream(pptx))) {
			List<Integer> rows = new java.util.ArrayList<>();
			for (org.apache.poi.xslf.usermodel.XSLFShape sh : ss.getSlides().get(0).getShapes())
				if (sh instanceof org.apache.poi.xslf.usermodel.XSLFTable t)
					rows.add(t.getNumberOfRows());
			assertEquals(List.of(8), rows);
		}
	}

	@Test
	void doc() throws Exception {
		// "doc" is the Word 2003 XML document (w:wordDocument)
		org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(export("doc").toFile()).getDocumentElement();
		assertEquals("w:wordDocument", root.getTagName());
		assertReportText(root.getTextContent());
		assertEquals(1, root.getElementsByTagName("w:binData").getLength(), "the logo");
	}

	@Test
	void docx() throws Exception {
		Path f = export("docx");
		try (XWPFDocument d = new XWPFDocument(Files.newInputStream(f))) {
			assertReportText(new XWPFWordExtractor(d).getText());
			assertEquals(1, d.getAllPictures().size(), "the logo");
			assertNotNull(ImageIO.read(new ByteArrayInputStream(d.getAllPictures().get(0).getData())));
		}
		// plain black text: the runs carry no bold, italic, underline or strike-through
		try (ZipFile z = new ZipFile(f.toFile()); InputStream in = z.getInputStream(z.getEntry("word/document.xml"))) {
			org.w3c.dom.Document x = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			for (String tag : new String[] { "w:b", "w:i", "w:u", "w:strike" })
				assertEquals(0, x.getElementsByTagName(tag).getLength(), tag);
			org.w3c.dom.NodeList colors = x.getElementsByTagName("w:color");
			assertTrue(colors.getLength() > 0);
			for (int i = 0; i < colors.getLength(); i++)
				assertEquals("000000", ((org.w3c.dom.Element) colors.item(i)).getAttribute("w:val"));
		}
	}

	/**
	 * FONTSTYLE's low bits are bold (1) and italic (2), its high nibble underline (16) and strikeout (32):
	 * each label's run in docx, cell font in xlsx and xls and run in pptx carries its own style and no other.
	 */
	@Test
	void underlineAndStrikeout() throws Exception {
		String labels = "";
		String[] names = { "Plain", "Bold", "Under", "Struck" }, fontStyles = { "0", "1", "16", "32" };
		for (int i = 0; i < 4; i++)
			labels += "<OZLABEL NAME=\"" + names[i] + "\" LEFT=\"" + (10 + 100 * i) + "\" TOP=\"5\" WIDTH=\"90\" HEIGHT=\"20\" FONTSTYLE=\"" + fontStyles[i] + "\">" + names[i] + "</OZLABEL>";
		Path report = Files.writeString(dir.resolve("styles.ozr"), Files.readString(ExportFixture.REPORT).replaceFirst("<OZLABEL NAME=\"TitleLabel\".*</OZLABEL>", labels));
		String expected = "Plain: Bold:b Under:u Struck:s ";
		Path docx = TextAndImageExportTest.only(ExportFixture.export(report, "docx", Files.createDirectory(dir.resolve("docx"))), "docx");
		String styles = "";
		try (ZipFile z = new ZipFile(docx.toFile()); InputStream in = z.getInputStream(z.getEntry("word/document.xml"))) {
			org.w3c.dom.NodeList runs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("w:r");
			for (int i = 0; i < runs.getLength(); i++) {
				org.w3c.dom.Element r = (org.w3c.dom.Element) runs.item(i);
				if (expected.contains(r.getTextContent() + ":"))
					styles += r.getTextContent() + ":" + (r.getElementsByTagName("w:b").getLength() > 0 ? "b" : "") + (r.getElementsByTagName("w:u").getLength() > 0 ? "u" : "")
							+ (r.getElementsByTagName("w:strike").getLength() > 0 ? "s" : "") + " ";
			}
		}
		assertEquals(expected, styles, "docx");
		for (String format : new String[] { "xlsx", "xls" }) {
			Path book = TextAndImageExportTest.only(ExportFixture.export(report, format, Files.createDirectory(dir.resolve(format))), format);
			styles = "";
			try (Workbook wb = WorkbookFactory.create(Files.newInputStream(book))) {
				for (org.apache.poi.ss.usermodel.Cell cell : wb.getSheetAt(0).getRow(0)) {
					org.apache.poi.ss.usermodel.Font f = wb.getFontAt(cell.getCellStyle().getFontIndex());
					if (!cell.getStringCellValue().isEmpty())
						styles += cell.getStringCellValue() + ":" + (f.getBold() ? "b" : "") + (f.getUnderline() != 0 ? "u" : "") + (f.getStrikeout() ? "s" : "") + " ";
				}
			}
			assertEquals(expected, styles, format);
		}
		Path pptx = TextAndImageExportTest.only(ExportFixture.export(report, "pptx", Files.createDirectory(dir.resolve("pptx"))), "pptx");
		styles = "";
		try (XMLSlideShow ss = new XMLSlideShow(Files.newInputStream(pptx))) {
			for (org.apache.poi.xslf.usermodel.XSLFShape sh : ss.getSlides().get(0).getShapes())
				if (sh instanceof org.apache.poi.xslf.usermodel.XSLFTextShape t)
					for (org.apache.poi.xslf.usermodel.XSLFTextParagraph p : t.getTextParagraphs())
						for (org.apache.poi.xslf.usermodel.XSLFTextRun r : p.getTextRuns())
							if (expected.contains(r.getRawText() + ":"))
								styles += r.getRawText() + ":" + (r.isBold() ? "b" : "") + (r.isUnderlined() ? "u" : "") + (r.isStrikethrough() ? "s" : "") + " ";
		}
		assertEquals(expected, styles, "pptx");
	}

	@Test
	void hwp() throws Exception {
		// "hwp" writes the HWPML document (XML); hangul formats outside ko/en locales need the option
		Path f = export("hwp", "export.enablehwp_ignorelocale=true");
		org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()).getDocumentElement();
		assertReportText(root.getTextContent());
		assertEquals(1, root.getElementsByTagName("BINDATA").getLength(), "the logo");
		for (String tag : new String[] { "BOLD", "ITALIC", "UNDERLINE", "STRIKEOUT" })
			assertEquals(0, root.getElementsByTagName(tag).getLength(), "plain text exported with " + tag);
	}

	@Test
	void hwpx() throws Exception {
		Path f = export("hwpx", "export.enablehwp_ignorelocale=true");
		assertReportText(xmlText(f, "Contents/section0.xml"));
		assertPicture(f, "BinData/");
	}

	@Test
	void odt() throws Exception {
		Path f = export("odt");
		assertEquals("application/vnd.oasis.opendocument.text", new String(readPart(f, "mimetype"), "UTF-8"));
		assertReportText(xmlText(f, "content.xml"));
		assertPicture(f, "Pictures/");
	}

	/** the package holds one picture under folder that an image reader takes */
	static void assertPicture(Path zip, String folder) throws Exception {
		try (ZipFile z = new ZipFile(zip.toFile())) {
			List<? extends ZipEntry> pictures = z.stream().filter(e -> e.getName().startsWith(folder)).collect(java.util.stream.Collectors.toList());
			assertEquals(1, pictures.size(), pictures.toString());
			try (InputStream in = z.getInputStream(pictures.get(0))) {
				assertNotNull(ImageIO.read(in), pictures.get(0).getName());
			}
		}
	}

	static byte[] readPart(Path zip, String part) throws Exception {
		try (ZipFile z = new ZipFile(zip.toFile()); InputStream in = z.getInputStream(z.getEntry(part))) {
			return in.readAllBytes();
		}
	}
}
