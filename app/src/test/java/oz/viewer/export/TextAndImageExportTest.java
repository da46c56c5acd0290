package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;

import oz.api.OZReportAPI;
import oz.testutil.SmtpSink;

/** The text, markup and image formats of an export (and the mail of an export), read back with real readers. */
class TextAndImageExportTest {

	static Path only(List<Path> files, String ext) {
		assertEquals(1, files.size(), files.toString());
		assertTrue(files.get(0).toString().endsWith("." + ext), files.toString());
		return files.get(0);
	}

	static String text(Path f) throws Exception {
		return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
	}

	static Document xml(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(in);
	}

	/** the data rows of reports/export.ozr (name, dept, amount) */
	static void assertRows(String s) {
		assertTrue(s.contains("Alice") && s.contains("Sales") && s.contains("Carol"), s);
	}

	/** An A4 page (595 x 842 pt) in portrait with the report drawn on it (dark text on white). */
	static void assertPage(Path f) throws Exception {
		BufferedImage img = ImageIO.read(f.toFile());
		assertNotNull(img, "no image reader took " + f);
		assertTrue(img.getHeight() > img.getWidth() && img.getWidth() > 300, img.getWidth() + "x" + img.getHeight());
		int dark = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xff) < 128)
					dark++;
		assertTrue(dark > 50, "blank page: " + dark);
	}

	@Test
	void txt(@TempDir Path dir) throws Exception {
		// the cells of a row, tab-separated
		String s = text(only(ExportFixture.export("txt", dir), "txt"));
		assertTrue(s.contains("Alice\tSales\t10") && s.contains("Carol\tIT\t30"), s);
	}

	@Test
	void csv(@TempDir Path dir) throws Exception {
		String s = text(only(ExportFixture.export("csv", dir), "csv"));
		assertTrue(s.contains("Alice,Sales,10") && s.contains("Carol,IT,30"), s);
	}

	/** The text options: the separators and charset of txt and csv, and a sum over decimals with an empty cell. */
	@Test
	void textOptions(@TempDir Path dir) throws Exception {
		// "unicode": UTF-16LE behind its byte order mark
		Path txt = only(ExportFixture.export("txt", Files.createDirectory(dir.resolve("txt")), "text.separator=|", "text.charset=unicode"), "txt");
		String s = new String(Files.readAllBytes(txt), StandardCharsets.UTF_16LE);
		assertTrue(s.startsWith("\uFEFF") && s.contains("Alice|Sales|10"), s);
		String csv = text(only(ExportFixture.export("csv", Files.createDirectory(dir.resolve("csv")), "csv.separator=;"), "csv"));
		assertTrue(csv.contains("Alice;Sales;10"), csv);
		// reports/summary.ozr with decimal crates (TYPE 3) 1.25, "" and 2.5: the footer's sum and count
		Path report = Files.writeString(dir.resolve("sum.ozr"), Files.readString(ExportFixture.REPORT.resolveSibling("summary.ozr"))
				.replaceAll("VIEWDATA=\"[^\"]*\"", "VIEWDATA=\"name,dept,crates&#10;Alice,Sales,1.25&#10;Bob,Sales,&#10;Carol,IT,2.5\"")
				.replace("\"crates\" TYPE=\"12\"", "\"crates\" TYPE=\"3\""));
		String sum = text(only(ExportFixture.export(report, "txt", Files.createDirectory(dir.resolve("sum"))), "txt"));
		assertTrue(sum.contains("\n3.75\t3"), sum);
	}

	@Test
	void html(@TempDir Path dir) throws Exception {
		// the page, with its picture written beside it
		List<Path> files = ExportFixture.export("html", dir);
		assertEquals(2, files.size(), files.toString());
		assertRows(text(dir.resolve("out.html")));
		assertNotNull(ImageIO.read(files.get(1).toFile()), files.toString());
	}

	/** The HTML options: a file per page, the page title, and the address the pictures are written under. */
	@Test
	void htmlOptions(@TempDir Path dir) throws Exception {
		List<Path> files = ExportFixture.export(ExportFixture.ledger(dir), "html", Files.createDirectory(dir.resolve("out")), "html.savebypage=true",
				"html.pagetitle=Ledger", "html.imagesrcpath=http://host/img/");
		assertEquals(5, files.size(), files.toString());
		for (Path f : files.subList(0, 4))
			assertTrue(text(f).contains("<title>Ledger</title>"), f.toString());
		assertTrue(text(files.get(0)).contains("url(http://host/img/" + files.get(4).getFileName() + ")"));
	}

	/**
	 * The kinds of drawing an export keeps (export.saveline, saverect, savecircle...: the report's
	 * shapes and the memos of the same kind): a line, a rectangle and a circle over the title, each
	 * written as a picture beside the HTML page, but the rectangle.
	 */
	@Test
	void drawingKinds(@TempDir Path dir) throws Exception {
		Path report = Files.writeString(dir.resolve("shapes.ozr"), Files.readString(ExportFixture.REPORT).replace("<OZLABEL NAME=\"TitleLabel\"",
				"<OZLINE NAME=\"Rule\" LEFT=\"10\" TOP=\"36\" WIDTH=\"400\" HEIGHT=\"0\"/><OZRECT NAME=\"Box\" LEFT=\"420\" TOP=\"2\" WIDTH=\"60\" HEIGHT=\"30\"/>"
						+ "<OZCIRCLE NAME=\"Dot\" LEFT=\"470\" TOP=\"2\" WIDTH=\"20\" HEIGHT=\"20\"/><OZLABEL NAME=\"TitleLabel\""));
		List<Path> files = ExportFixture.export(report, "html", Files.createDirectory(dir.resolve("out")), "export.saverect=false");
		assertEquals(2, files.stream().filter(f -> f.toString().endsWith(".jpg")).count(), files.toString());
	}

	/** ppt.savebyhtml=true: the PowerPoint export writes its slides as MHTML (by default a binary slide show) */
	@Test
	void pptSaveByHtml(@TempDir Path dir) throws Exception {
		String s = text(only(ExportFixture.export("ppt", dir, "ppt.savebyhtml=true"), "ppt"));
		// "Alice", as the slide's character references
		assertTrue(s.startsWith("MIME-Version") && s.contains("&#65;&#108;&#105;&#99;&#101;"));
	}

	@Test
	void mht(@TempDir Path dir) throws Exception {
		Path f = only(ExportFixture.export("mht", dir), "mht");
		MimeMessage m;
		try (InputStream in = new FileInputStream(f.toFile())) {
			m = new MimeMessage(Session.getInstance(new Properties()), in);
		}
		Multipart mp = (Multipart) m.getContent();
		assertTrue(mp.getContentType().startsWith("multipart/related"), mp.getContentType());
		assertRows((String) mp.getBodyPart(0).getContent());
		// the logo, as a part of its own
		assertEquals(2, mp.getCount());
		assertTrue(mp.getBodyPart(1).getContentType().startsWith("image/"), mp.getBodyPart(1).getContentType());
		assertNotNull(ImageIO.read(mp.getBodyPart(1).getInputStream()));
	}

	/** svg, and svgz: the same document gzip-compressed */
	@ParameterizedTest
	@ValueSource(strings = { "svg", "svgz" })
	void svg(String format, @TempDir Path dir) throws Exception {
		Document d;
		try (InputStream in = Files.newInputStream(only(ExportFixture.export(format, dir), format))) {
			d = xml(format.equals("svgz") ? new java.util.zip.GZIPInputStream(in) : in);
		}
		assertEquals("svg", d.getDocumentElement().getLocalName());
		assertRows(d.getDocumentElement().getTextContent());
		// the logo, embedded as a data URI
		org.w3c.dom.NodeList images = d.getElementsByTagNameNS("http://www.w3.org/2000/svg", "image");
		assertEquals(1, images.getLength());
		assertTrue(((org.w3c.dom.Element) images.item(0)).getAttributeNS("http://www.w3.org/1999/xlink", "href").startsWith("data:image/png;base64,"));
	}

	/** svg.savealternativetext: each text is titled with its display text (not by default, as svg() shows) */
	@Test
	void svgAlternativeText(@TempDir Path dir) throws Exception {
		assertTrue(text(only(ExportFixture.export("svg", dir, "svg.savealternativetext=true"), "svg")).contains("<title>Staff Report</title>"));
		assertFalse(text(only(ExportFixture.export("svg", Files.createDirectory(dir.resolve("plain"))), "svg")).contains("<title>Staff Report</title>"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "png", "jpg", "gif", "tif" })
	void image(String format, @TempDir Path dir) throws Exception {
		assertPage(only(ExportFixture.export(format, dir), format));
	}

	@Test
	void hdm(@TempDir Path dir) throws Exception {
		// the report's data set, as delimited text (hdm.extension: txt by default)
		String s = text(only(ExportFixture.export("hdm", dir), "txt"));
		assertTrue(s.startsWith("name\tdept\tamount") && s.contains("\nAlice\tSales\t10") && s.contains("\nCarol\tIT\t30"), s);
	}

	/** The TIFF options: the compression, the zoom and the resolution the page is written with (x/yresolution, else dpi). */
	@Test
	void tiffOptions(@TempDir Path dir) throws Exception {
		Path f = only(ExportFixture.export("tif", dir, "tiff.encode=G4", "tiff.zoom=50", "tiff.xresolution=150", "tiff.yresolution=150"), "tif");
		try (ImageInputStream in = ImageIO.createImageInputStream(f.toFile())) {
			ImageReader r = ImageIO.getImageReaders(in).next();
			r.setInput(in);
			assertEquals("298x421", r.getWidth(0) + "x" + r.getHeight(0));
			TIFFDirectory tags = TIFFDirectory.createFromMetadata(r.getImageMetadata(0));
			assertEquals(4, tags.getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION).getAsInt(0), "CCITT T.6 (G4)");
			assertEquals(150, tags.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION).getAsRational(0)[0]);
		}
		// without x/yresolution the page is written at tiff.dpi
		f = only(ExportFixture.export("tif", Files.createDirectory(dir.resolve("dpi")), "tiff.dpi=144"), "tif");
		try (ImageInputStream in = ImageIO.createImageInputStream(f.toFile())) {
			ImageReader r = ImageIO.getImageReaders(in).next();
			r.setInput(in);
			assertEquals(144, TIFFDirectory.createFromMetadata(r.getImageMetadata(0)).getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION).getAsRational(0)[0]);
		}
	}

	/** export.filename without export.path: a bare file name, written to the working folder under that name */
	@ParameterizedTest
	@ValueSource(strings = { "txt", "tif", "gif", "opz", "svg", "png", "jpg" })
	void bareFileName(String format) throws Exception {
		Path f = Paths.get("bare-" + format + "." + format).toAbsolutePath();
		Files.deleteIfExists(f);
		System.setProperty("oz.wlist.allow", ExportFixture.REPORT.getParent() + "," + f.getParent());
		try {
			new OZReportAPI().runToSchedulerWithParam("connection.reportname=" + ExportFixture.REPORT
					+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false"
					+ "^OZSEP^viewer.mode=export^OZSEP^export.mode=silent^OZSEP^export.confirmsave=false"
					+ "^OZSEP^export.format=" + format + "^OZSEP^export.filename=bare-" + format, "^OZSEP^", "test", null);
			assertTrue(Files.size(f) > 0, f.toString());
		} finally {
			Files.deleteIfExists(f);
		}
	}

	@Test
	void hdmOptions(@TempDir Path dir) throws Exception {
		// the data set with hdm.separator, in hdm.charset's UTF-16LE behind its byte order mark
		Path f = only(ExportFixture.export("hdm", dir, "hdm.separator=|", "hdm.charset=unicode"), "txt");
		String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_16LE);
		assertTrue(s.startsWith("\uFEFFname|dept|amount") && s.contains("\nAlice|Sales|10"), s);
	}

	/** reports/nested.ozr: master A,B,C, a detail set under each master row, a sub set under each detail row */
	@ParameterizedTest
	@ValueSource(strings = { "xls", "txt" })
	void hdmWritesEachRowsOwnChildren(String extension, @TempDir Path dir) throws Exception {
		Path f = only(ExportFixture.export(ExportFixture.REPORT.resolveSibling("nested.ozr"), "hdm", dir, "hdm.extension=" + extension), extension);
		StringBuilder col = new StringBuilder();
		if (extension.equals("txt"))
			for (String line : Files.readAllLines(f))
				col.append(' ').append(line.trim());
		else
			try (org.apache.poi.ss.usermodel.Workbook wb = org.apache.poi.ss.usermodel.WorkbookFactory.create(f.toFile())) {
				for (org.apache.poi.ss.usermodel.Row r : wb.getSheetAt(0))
					col.append(' ').append(r.getCell(0).getStringCellValue());
			}
		assertEquals(" mk A dc a1 sg a1x a1y dc a2 sg a2x mk B dc b1 sg b1x b1y b1z mk C dc c1 sg c1x dc c2 sg c2x c2y dc c3 sg c3x", col.toString());
	}

	/**
	 * reports/nested.ozr with a join (ExtendedData) of its detail set and a set of temperatures: the
	 * join's master is the data service's master set, written in the data service's pass (it failed).
	 */
	@Test
	void hdmWritesAJoinWhoseMasterIsInTheDataService(@TempDir Path dir) throws Exception {
		String ozr = Files.readString(ExportFixture.REPORT.resolveSibling("nested.ozr")).replace("</OZDATASERVICE>",
				"<OZCSVITEM VIEWMODE=\"4\" CSVCOLUMNSEPARATOR=\"COMMA\" CSVROWSEPARATOR=\"LINEFEED\" VIEWDATA=\"t,temp&#10;a1,1180&#10;b1,990\">"
				+ "<OZCSVSET NAME=\"temps\"><CSVDATAFIELD NAME=\"t\" TYPE=\"12\"/><CSVDATAFIELD NAME=\"temp\" TYPE=\"12\"/></OZCSVSET></OZCSVITEM></OZDATASERVICE>"
				+ "<OZEXTENDEDDATA><OZJOINSET NAME=\"kf\" LEFTODI=\"DataService\" LEFTDATASET=\"detail\" RIGHTODI=\"DataService\" RIGHTDATASET=\"temps\" JOINTYPE=\"INNER\">"
				+ "<JOINKEY LEFTKEY=\"dc\" RIGHTKEY=\"t\"/><JOINDATAFIELD FIELDNAME=\"dc\" ISLEFT=\"true\"/><JOINDATAFIELD FIELDNAME=\"temp\" ISLEFT=\"false\"/>"
				+ "</OZJOINSET></OZEXTENDEDDATA>");
		Path report = Files.writeString(dir.resolve("nestedjoin.ozr"), ozr);
		String xml = text(only(ExportFixture.export(report, "hdm", Files.createDirectory(dir.resolve("xml")), "hdm.extension=xml"), "xml"));
		assertTrue(xml.contains("<DATASET NAME=\"DataService.master\"><RECORD><COL>A</COL>")
				&& xml.contains("<DATASET NAME=\"ExtendedData.kf\"><RECORD><COL>a1</COL><COL>1180</COL></RECORD></DATASET>"), xml);
		String txt = text(only(ExportFixture.export(report, "hdm", Files.createDirectory(dir.resolve("txt")), "hdm.extension=txt"), "txt")).replace("\r", "");
		assertTrue(txt.startsWith("mk\nA\n") && txt.contains("\ndc\ttemp\na1\t1180\n"), txt);
	}

	@Test
	void mailOfAnExportCarriesTheExportedFile(@TempDir Path dir) throws Exception {
		SmtpSink sink = new SmtpSink();
		ExportFixture.export("txt", dir, "export.target=email", "mail.mode=silent", "mail.server=127.0.0.1",
				"mail.port=" + sink.server.getLocalPort(), "mail.from=report@example.com", "mail.to=kim@example.com",
				"mail.cc=lee@example.com", "mail.subject=Staff", "mail.body=The report is attached.");
		sink.join(10000);
		String m = sink.message.toString();
		assertTrue(sink.recipients.contains("<kim@example.com>") && sink.recipients.contains("<lee@example.com>"), sink.recipients + m);
		assertTrue(m.contains("Subject: Staff") && m.contains("The report is attached."), m);
		assertTrue(m.contains("filename=out.txt") && m.contains("Alice"), m);
	}
}
