package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.apache.poi.hslf.usermodel.HSLFShape;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.hslf.usermodel.HSLFTextShape;
import org.apache.poi.sl.usermodel.TextParagraph.TextAlign;
import org.apache.poi.sl.usermodel.VerticalAlignment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * reports/align.ozr through the export command line: labels LeftAligned (HALIGN 1), CentreAligned
 * (HALIGN 0) and RightAligned (HALIGN 2), a red title and blue words, a filled circle; each format
 * must place and colour them as the pdf does.
 */
class TextAlignmentExportTest {
	static final Path REPORT = Paths.get("src/test/resources/reports/align.ozr").toAbsolutePath();
	/**
	 * boxed labels 170 by 60 (TopLeft HALIGN 1 VALIGN 1, MiddleCentre 0/0, BottomRight 2/2, TopRight 2/1,
	 * MiddleLeft 1/0, BottomCentre 0/2), VerticalWords (STRETCHTYPE 2) and ClockWise (4) 30 by 150, Shadowed (EFFECT Shadow),
	 * three lines, a justified wrapped label and two labels whose OnBind calls Get/SetTextDirection
	 */
	static final Path DIRECTIONS = Paths.get("src/test/resources/reports/directions.ozr").toAbsolutePath();

	@TempDir
	Path dir;

	Path export(String format, String... extra) throws Exception {
		return TextAndImageExportTest.only(ExportFixture.export(REPORT, format, dir, extra), format);
	}

	Path directions(String format, String... extra) throws Exception {
		return TextAndImageExportTest.only(ExportFixture.export(DIRECTIONS, format, dir, extra), format);
	}

	static String part(Path zip, String name) throws Exception {
		try (ZipFile z = new ZipFile(zip.toFile()); InputStream in = z.getInputStream(z.getEntry(name))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** the text from the last open before text up to text: the element that holds it */
	static String before(String doc, String open, String text) {
		int at = doc.indexOf(text);
		assertTrue(at > 0, text + " missing");
		return doc.substring(doc.lastIndexOf(open, at), at);
	}

	/** the first group of pattern in s */
	static String find(String pattern, String s) {
		Matcher m = Pattern.compile(pattern).matcher(s);
		assertTrue(m.find(), pattern + " not in " + s);
		return m.group(1);
	}

	@Test
	void docxParagraphsKeepTheLabelsAlignment() throws Exception {
		String doc = part(export("docx"), "word/document.xml");
		assertEquals("left", find("w:jc w:val=\"(\\w+)", before(doc, "<w:p>", ">LeftAligned<")));
		assertEquals("center", find("w:jc w:val=\"(\\w+)", before(doc, "<w:p>", ">CentreAligned<")));
		assertEquals("right", find("w:jc w:val=\"(\\w+)", before(doc, "<w:p>", ">RightAligned<")));
	}
	@Test
	void pptxParagraphsAlignAndRunsKeepTheirColour() throws Exception {
		String slide = part(export("pptx"), "ppt/slides/slide1.xml");
		assertEquals("l", find("<a:pPr algn=\"(\\w+)", before(slide, "<p:txBody>", ">LeftAligned<")));
		assertEquals("ctr", find("<a:pPr algn=\"(\\w+)", before(slide, "<p:txBody>", ">CentreAligned<")));
		assertEquals("r", find("<a:pPr algn=\"(\\w+)", before(slide, "<p:txBody>", ">RightAligned<")));
		assertEquals("FF0000", find("(?s)<a:r>.*?srgbClr val=\"(\\w+)", before(slide, "<a:p>", ">RedTitle<")));
		assertEquals("0000FF", find("(?s)<a:r>.*?srgbClr val=\"(\\w+)", before(slide, "<a:p>", ">BlueWords<")));
		assertEquals("000000", find("(?s)<a:r>.*?srgbClr val=\"(\\w+)", before(slide, "<a:p>", ">LeftAligned<")));
		// the circle (blue fill) is an ellipse
		assertEquals("0000FF", find("prst=\"ellipse\".*?srgbClr val=\"(\\w+)", slide));
	}

	@Test
	void mhtCellsKeepTheLabelsColour() throws Exception {
		String mht = Files.readString(export("mht"), StandardCharsets.UTF_8).replace("=\r\n", "").replace("=\n", "").replace("=3D", "=");
		assertEquals("FF0000", colour(mht, "RedTitle"));
		assertEquals("0000FF", colour(mht, "BlueWords"));
		assertEquals("000000", colour(mht, "LeftAligned"));
		assertEquals("000000", colour(mht, "RightAligned"));
	}

	/** the colour of the style class of the cell that holds text */
	static String colour(String mht, String text) {
		String cls = find("class=(x\\d+)", before(mht, "<td", ">" + text + "<"));
		return find("\\." + cls + "\\s*\\{[^}]*?color:#(\\w+)", mht).toUpperCase();
	}

	@Test
	void htmlCellsKeepTheLabelsAlignment() throws Exception {
		ExportFixture.export(REPORT, "html", dir); // the page and the pictures of the shapes
		String html = Files.readString(dir.resolve("out.html"), StandardCharsets.UTF_8);
		assertEquals("left", find("<td id=(\\w+)", before(html, "<table", ">LeftAligned<")));
		assertEquals("center", find("<td id=(\\w+)", before(html, "<table", ">CentreAligned<")));
		assertEquals("right", find("<td id=(\\w+)", before(html, "<table", ">RightAligned<")));
		assertTrue(!before(html, "<table", ">CentreAligned<").contains("<tr id="), "the centred label is not top or bottom aligned");
	}
	@Test
	void pptParagraphsKeepTheLabelsAlignment() throws Exception {
		try (HSLFSlideShow ppt = new HSLFSlideShow(Files.newInputStream(export("ppt")))) {
			Map<String, TextAlign> aligns = new HashMap<>();
			for (HSLFShape shape : ppt.getSlides().get(0).getShapes())
				if (shape instanceof HSLFTextShape)
					for (HSLFTextParagraph p : ((HSLFTextShape) shape).getTextParagraphs())
						aligns.put(HSLFTextParagraph.getRawText(List.of(p)).trim(), p.getTextAlign());
			assertEquals(TextAlign.LEFT, aligns.get("LeftAligned"), aligns.toString());
			assertEquals(TextAlign.CENTER, aligns.get("CentreAligned"), aligns.toString());
			assertEquals(TextAlign.RIGHT, aligns.get("RightAligned"), aligns.toString());
		}
	}

	@Test
	void hwpParagraphShapesKeepTheLabelsAlignment() throws Exception {
		String hwp = Files.readString(export("hwp", "export.enablehwp_ignorelocale=true"), StandardCharsets.UTF_8);
		assertEquals("Left", paraAlign(hwp, "LeftAligned"));
		assertEquals("Center", paraAlign(hwp, "CentreAligned"));
		assertEquals("Right", paraAlign(hwp, "RightAligned"));
		// horizontal text, centred in its box as the label is
		String list = before(hwp, "<PARALIST", ">LeftAligned<");
		assertEquals("0", find("TextDirection=\"(\\d)", list));
		assertEquals("Center", find("VertAlign=\"(\\w+)", list));
	}

	/** the Align of the PARASHAPE of the paragraph that holds text */
	static String paraAlign(String hwp, String text) {
		String id = find("ParaShape=\"(\\d+)", before(hwp, "<P ", ">" + text + "<"));
		return find("<PARASHAPE Id=\"" + id + "\" Align=\"(\\w+)", hwp);
	}

	@Test
	void scriptsReadAndSetTheTextDirection() throws Exception {
		String text = Files.readString(directions("txt"), StandardCharsets.UTF_8);
		assertTrue(text.contains("Vertical/Horizontal/Horizontal"), text); // VerticalWords, Shadowed, TopLeft
		assertTrue(text.contains("set Vertical Basic"), text); // the effect stays
	}

	@Test
	void xlsCellsKeepTheLabelsAlignment() throws Exception {
		Map<String, String> aligns = new HashMap<>();
		try (HSSFWorkbook xls = new HSSFWorkbook(Files.newInputStream(directions("xls")))) {
			for (Row row : xls.getSheetAt(0))
				for (Cell c : row)
					aligns.put(c.toString(), c.getCellStyle().getAlignment() + " " + c.getCellStyle().getVerticalAlignment());
		}
		assertEquals("LEFT TOP", aligns.get("TopLeft"), aligns.toString());
		assertEquals("CENTER CENTER", aligns.get("MiddleCentre"), aligns.toString());
		assertEquals("RIGHT BOTTOM", aligns.get("BottomRight"), aligns.toString());
		assertEquals("RIGHT TOP", aligns.get("TopRight"), aligns.toString());
		assertEquals("LEFT CENTER", aligns.get("MiddleLeft"), aligns.toString());
	}

	/** all the labels are written (a long label's text is no font name) and each box is anchored by VALIGN */
	@Test
	void pptTextBoxesKeepTheLabelsAnchor() throws Exception {
		Map<String, VerticalAlignment> anchors = new HashMap<>();
		try (HSLFSlideShow ppt = new HSLFSlideShow(Files.newInputStream(directions("ppt")))) {
			for (HSLFShape shape : ppt.getSlides().get(0).getShapes())
				if (shape instanceof HSLFTextShape)
					anchors.put(((HSLFTextShape) shape).getText().trim(), ((HSLFTextShape) shape).getVerticalAlignment());
		}
		assertEquals(VerticalAlignment.TOP, anchors.get("TopLeft"), anchors.toString());
		assertEquals(VerticalAlignment.MIDDLE, anchors.get("MiddleCentre"), anchors.toString());
		assertEquals(VerticalAlignment.BOTTOM, anchors.get("BottomRight"), anchors.toString());
	}

	/** the centred frame's style is middle aligned, and horizontal lines come in their order */
	@Test
	void odtFramesKeepTheMiddleAndTheLineOrder() throws Exception {
		String content = part(directions("odt"), "content.xml");
		String style = find("draw:style-name=\"(\\w+)", before(content, "<draw:frame", ">MiddleCentre<"));
		assertEquals("middle", find("style:name=\"" + style + "\"[^>]*>[^>]*?textarea-vertical-align=\"(\\w+)", content));
		assertTrue(content.indexOf(">FirstLine<") < content.indexOf(">ThirdLine<"), "lines reversed");
		assertTrue(content.indexOf(">one two three four five") < content.indexOf("six seven"), "justified lines reversed");
	}

	/** the justified label's wrapped lines are one paragraph of text, none without its TEXT and CHAR */
	@Test
	void han97JustifiedLabelIsOneParagraph() throws Exception {
		String hml = Files.readString(TextAndImageExportTest.only(
				ExportFixture.export(DIRECTIONS, "han97", dir, "export.enablehwp_ignorelocale=true"), "hml"), StandardCharsets.ISO_8859_1);
		assertTrue(hml.contains(">one two three four five six seven eight nine ten</FONTID>"), hml);
	}

	/** each line of a justified label with a line break opens its own paragraph, with its TEXT and CHAR */
	@Test
	void han97JustifiedLabelWithALineBreakKeepsEachParagraph() throws Exception {
		Path report = Files.writeString(dir.resolve("break.ozr"), Files.readString(DIRECTIONS)
				.replace(">one two three four five six seven eight nine ten<", ">first line&#10;second line<"));
		String hml = Files.readString(TextAndImageExportTest.only(
				ExportFixture.export(report, "han97", Files.createDirectory(dir.resolve("out")), "export.enablehwp_ignorelocale=true"), "hml"),
				StandardCharsets.ISO_8859_1);
		assertTrue(before(hml, "<P>", "second line").contains("TMARGIN=0>\n<TEXT><CHAR "), before(hml, "<P>", "second line"));
	}

	/** the rectangle stands at its LEFT of 420 (5.8333in), as the labels stand at theirs, not moved by the page origin */
	@Test
	void odtRectangleStandsAtItsLeft() throws Exception {
		String content = part(export("odt"), "content.xml");
		assertEquals("0.1389in", find("<draw:frame [^>]*svg:x=\"([^\"]+)\"", content), "label at LEFT 10");
		assertEquals("5.8333in", find("<draw:rect [^>]*svg:x=\"([^\"]+)\"", content));
	}

	/** the vertical label's characters go down its column, one under the other; ClockWise is turned a quarter */
	@Test
	void svgDrawsVerticalLabelsDown() throws Exception {
		String svg = Files.readString(directions("svg"), StandardCharsets.UTF_8);
		double v = Double.parseDouble(find("y=\"([\\d.]+)\"[^>]*>V</text>", svg));
		double s = Double.parseDouble(find("y=\"([\\d.]+)\"[^>]*>s</text>", svg));
		assertTrue(s - v > 100, v + " " + s); // 13 characters down a label 150 high
		assertTrue(find("(<text[^>]*)>ClockWise<", svg).contains("rotate(90 "), svg);
	}
}
