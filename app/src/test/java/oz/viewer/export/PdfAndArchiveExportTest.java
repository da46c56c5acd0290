package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.client.shape.ReportPage;
import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.ozd.ArchiveFormat;
import app.ozd.OzdFiles;
import app.ozd.ReportData;
import oz.export.pdf.PdfCanvas;
import oz.export.xml.PageWriter;
import oz.viewer.ViewerFixture;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.OzdSettings;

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

	/**
	 * The PDF options of the command line: the user password opens the file and the owner password
	 * is not written into it, the document fields hold their values, the save range limits the pages
	 * and the print copies reach the viewer preferences.
	 */
	@Test
	void pdfOptions() throws Exception {
		Path out = Files.createDirectory(dir.resolve("out"));
		Path f = TextAndImageExportTest.only(ExportFixture.export(ExportFixture.ledger(dir), "pdf", out, "pdf.userpassword=secret", "pdf.masterpassword=boss",
				"pdf.title=T1", "pdf.author=A1", "pdf.subject=S1", "pdf.keyword=K1", "pdf.creator=C1", "pdf.saverange=2-3", "pdf.print_copies=3"), "pdf");
		assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(f.toFile()).close());
		assertFalse(new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains("boss"));
		Loader.loadPDF(f.toFile(), "boss").close();
		try (PDDocument d = Loader.loadPDF(f.toFile(), "secret")) {
			PDDocumentInformation info = d.getDocumentInformation();
			assertEquals("T1 A1 S1 K1 C1", info.getTitle() + " " + info.getAuthor() + " " + info.getSubject() + " " + info.getKeywords() + " " + info.getCreator());
			assertEquals(2, d.getNumberOfPages());
			List<String> lines = new PDFTextStripper().getText(d).lines().toList();
			assertTrue(lines.contains("P39 D 39") && lines.contains("P114 D 114"), lines.toString());
			assertFalse(lines.contains("P38 D 38") || lines.contains("P115 D 115"), lines.toString());
			assertEquals(3, ((COSDictionary) d.getDocumentCatalog().getCOSObject().getDictionaryObject(COSName.VIEWER_PREFERENCES)).getInt(COSName.getPDFName("NumCopies")));
		}
	}

	/** A password with no encryption method chosen (pdf.document_security_encryption_level) takes a 128-bit key. */
	@Test
	void aPasswordWithoutAMethodTakesA128BitKey() throws Exception {
		Path f = TextAndImageExportTest.only(ExportFixture.export("pdf", dir, "pdf.userpassword=secret"), "pdf");
		try (PDDocument d = Loader.loadPDF(f.toFile(), "secret")) {
			assertEquals(128, d.getEncryption().getLength());
			OfficeExportTest.assertReportText(new PDFTextStripper().getText(d));
		}
	}

	/** Form fields (pdf.saveform): an editable input stays editable and only a read-only box is locked (/Ff bit 1). */
	@Test
	void formFieldsAreReadOnlyOnlyWhenNotEditable() throws Exception {
		Path f = dir.resolve("form.pdf");
		PdfCanvas canvas = new PdfCanvas();
		canvas.open(f.toString());
		canvas.beginPage(595, 842);
		canvas.addTextInput(10, 10, 200, 30, "input");
		canvas.addTextBox(10, 40, 200, 60, "locked", false, "x");
		canvas.addCheckBox(10, 70, 30, 90, "agree", "", true, "yes", "no");
		canvas.close();
		try (PDDocument d = Loader.loadPDF(f.toFile())) {
			PDAcroForm form = d.getDocumentCatalog().getAcroForm();
			assertFalse(form.getField("input").isReadOnly());
			assertFalse(form.getField("input").isRequired());
			assertTrue(form.getField("locked").isReadOnly());
			assertFalse(form.getField("locked").isRequired());
			assertFalse(form.getField("agree").isReadOnly());
		}
	}

	/** An attached file (PDF export of a shape's attachment) keeps its name in the file spec's Unicode /UF entry. */
	@Test
	void attachedFileKeepsItsUnicodeName() throws Exception {
		Path f = dir.resolve("attached.pdf");
		PdfCanvas canvas = new PdfCanvas();
		canvas.open(f.toString());
		canvas.beginPage(595, 842);
		canvas.attachFile(10, 10, 40, 40, "hello".getBytes(StandardCharsets.US_ASCII), "text/plain", "notes.txt", "notes", 0L, "notes");
		canvas.close();
		try (PDDocument d = Loader.loadPDF(f.toFile())) {
			PDAnnotationFileAttachment a = (PDAnnotationFileAttachment) d.getPage(0).getAnnotations().get(0);
			assertEquals("notes.txt", ((PDComplexFileSpecification) a.getFile()).getFileUnicode());
		}
	}

	@Test
	void ozd() throws Exception {
		// the archive is keyed with the ozd options' project name (its default when none is set)
		byte[] ozd = Files.readAllBytes(TextAndImageExportTest.only(ExportFixture.export("ozd", dir), "ozd"));
		String project = new OzdSettings(null).getProjectName();
		assertNull(OzdFiles.open(ozd, "other"));
		ArchiveFormat format = OzdFiles.open(ozd, project);
		assertEquals("/OZREPORT0/@" + ExportFixture.REPORT, format.getCategories().getName(0));
		ObjectList reports = new ObjectList(ReportData.class);
		format.readPage(reports, 0, 0, false, "");
		String info = OZ.decodeUnicodeLittle(((ReportData) reports.get(0)).getInputData());
		assertTrue(info.contains("ReportName=" + ExportFixture.REPORT + "\r\n"), info);
	}

	@Test
	void ozdOfATemplateOverThirtyKilobytes() throws Exception {
		// a plain-XML template of 29295 bytes or more, where "<?xml version" read as a tagged block's header fits its data length
		StringBuilder rows = new StringBuilder("Carol,IT,30");
		for (int i = 0; i < 2000; i++)
			rows.append("&#10;P").append(i).append(",Sales,").append(i);
		Path report = Files.writeString(dir.resolve("long.ozr"), Files.readString(ExportFixture.REPORT).replace("Carol,IT,30", rows));
		Path docs = Files.createDirectory(dir.resolve("docs"));
		byte[] ozd = Files.readAllBytes(TextAndImageExportTest.only(ExportFixture.export(report, "ozd", docs, "ozd.password=pw-1"), "ozd"));
		ArchiveFormat format = OzdFiles.open(ozd, "pw-1");
		assertEquals("/OZREPORT0/@" + report, format.getCategories().getName(0));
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

	/**
	 * component_info_xml (code 28) is written only behind the eForm flag the licence sets
	 * (Environment.s_beForm; a JVM that read a saved .ozd with form data has it on too): whatever
	 * the export writes under that name is the component document, never the eForm data of the "xml"
	 * its name ends with. Behind the flag, XmlExporter.getText hands each page of the laid-out report
	 * to PageWriter inside <OZ>: these steps on eform/eform.ozr, read back with a DOM parser.
	 */
	@Test
	void componentInfoXml() throws Exception {
		for (Path f : ExportFixture.export("component_info_xml", dir))
			assertEquals("OZ", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()).getDocumentElement().getTagName());

		DocumentView view = new ViewerFixture(new File("src/test/resources/eform/eform.ozr").getAbsoluteFile()).view;
		PageManager pages = view.getRenderer();
		StringWriter out = new StringWriter().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<OZ>\n");
		ObjectList all = pages.getAllPages();
		for (int i = 0; i < all.size(); i++) {
			ReportPage page = pages.getPageFor((IntPoint) all.elementAt(i), false);
			page.refreshIfNeeded();
			new PageWriter(view.getOptions().getComponentInfoSettings(), page, out, i + 1);
		}
		out.write("</OZ>\n");
		Element oz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(out.toString()))).getDocumentElement();
		Element page = (Element) oz.getElementsByTagName("PAGE").item(0);
		assertEquals("1", page.getAttribute("INDEX"));
		assertEquals("595", page.getAttribute("WIDTH"));
		NodeList c = page.getElementsByTagName("COMPONENT");
		assertEquals(3, c.getLength());
		Element box = (Element) c.item(0), agree = (Element) c.item(1);
		assertEquals("TextBox NameBox 29 200", box.getAttribute("TYPE") + " " + box.getAttribute("NAME") + " " + box.getAttribute("LEFT") + " " + box.getAttribute("WIDTH"));
		assertEquals("CheckBox AgreeBox yes", agree.getAttribute("TYPE") + " " + agree.getAttribute("NAME") + " " + agree.getTextContent());
		assertEquals("Label", ((Element) c.item(2)).getAttribute("TYPE"));
	}

	/** A form XObject writes the content drawn into it as the stream of a form object of its sink's box. */
	@Test
	void formXObjectWritesItsContent() throws Exception {
		oz.export.stream.CachedMemoryStream out = new oz.export.stream.CachedMemoryStream();
		oz.export.pdf.PdfObjectWriter writer = new oz.export.pdf.PdfObjectWriter(out);
		oz.export.pdf.FormXObject form = new oz.export.pdf.FormXObject(writer, new oz.export.pdf.AnnotSink(writer));
		form.writeLine("0 0 m 10 10 l S");
		form.writeObject();
		String pdf = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("1 0 obj\n<<\n/Type /XObject /Subtype /Form /FormType 1 /BBox [0 0 595 842]"), pdf);
		assertTrue(pdf.contains("/Length 17\n>>\nstream\n0 0 m 10 10 l S\r\n\n\nendstream\nendobj"), pdf);
	}
}
