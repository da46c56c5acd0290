package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import app.client.shape.ShapeDocument;
import oz.client.shape.cmd.OZCReportTemplateCmd;
import oz.viewer.ViewerFixture;
import oz.viewer.control.PagePanel;
import oz.viewer.settings2.ExportOptions;

/**
 * The viewer's save action (ExportController.exportDefault) in the eForm data format "xml": the
 * inputs of the shown eform/eform.ozr, painted on screen, go out with their names and values.
 * With eform_xml.groupbyreport they stand under their report's name. Needs a display: the page
 * is painted in a window and the export builds its progress dialog.
 */
class EformXmlExportTest {
	@Test
	void viewerExportsTheFormDataOfTheShownPage(@TempDir File dir) throws Exception {
		Element form = export(dir, "");
		assertEquals("ozform", form.getTagName());
		assertEquals("Lee", form.getElementsByTagName("name").item(0).getTextContent());
		assertEquals("yes", form.getElementsByTagName("agree").item(0).getTextContent());
	}

	/** eform_xml.groupbyreport=true: the inputs stand under their report's name */
	@Test
	void groupByReport(@TempDir File dir) throws Exception {
		Element form = export(dir, "^OZSEP^eform_xml.groupbyreport=true");
		assertEquals("report", form.getTagName());
		assertTrue(form.getAttribute("name").endsWith("eform.ozr"), form.getAttribute("name"));
		assertEquals("Lee", form.getElementsByTagName("name").item(0).getTextContent());
	}

	private static Element export(File dir, String params) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		ViewerFixture f = new ViewerFixture(new File("src/test/resources/eform/eform.ozr").getAbsoluteFile(), params);
		// what export.format=xml, export.path and export.filename put into the view's options
		ExportOptions options = f.view.getOptions().getExportOptions();
		options.setFormat("xml");
		options.setPath(dir.getAbsolutePath());
		options.setFileName("out", false);
		PagePanel canvas = f.view.getPanel().canvas;
		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.add(canvas);
				frame.setSize(700, 900);
				frame.setVisible(true);
				canvas.paintImmediately(canvas.getBounds());
			});
			OZCReportTemplateCmd template = new OZCReportTemplateCmd((ShapeDocument) f.view.getRenderer().getReport().children.get(0));
			assertTrue(template.jsFunction_SetInputValue("name", "Lee", null, null));

			f.controller.getContext().exportReport(f.view, 100);
		} finally {
			frame.dispose();
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "out.xml")).getDocumentElement();
	}
}
