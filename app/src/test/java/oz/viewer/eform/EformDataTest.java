package oz.viewer.eform;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.Test;

import app.client.shape.ShapeDocument;
import oz.client.shape.barcode.FilterShape;
import oz.client.shape.cmd.OZCReportTemplateCmd;
import oz.client.shape.cmd.OZCStringFilterCmd;
import oz.viewer.ViewerFixture;
import oz.viewer.document.DocumentView;

/**
 * The hand-made eForm eform/eform.ozr opened in the viewer without a window (ViewerFixture): its
 * inputs join the form data when the page view paints the page; a value set through the
 * template's SetInputValue comes back in GetInputXML and GetInputJSON.
 */
class EformDataTest {

	@Test
	void inputsOfAPaintedPageGiveTheFormDataAsXmlAndJson() throws Exception {
		DocumentView view = new ViewerFixture(new File("src/test/resources/eform/eform.ozr").getAbsoluteFile()).view;
		OZCReportTemplateCmd template = new OZCReportTemplateCmd((ShapeDocument) view.getRenderer().getReport().children.get(0));
		// inputs join the form when their page is painted
		assertEquals("", template.jsFunction_GetInputXML(false, null));
		view.getPanel().paintPage(new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB).createGraphics());

		assertTrue(template.jsFunction_SetInputValue("name", "Lee", null, null));
		assertEquals("<ozform><name>Lee</name><agree>yes</agree></ozform>", template.jsFunction_GetInputXML(false, null));
		assertEquals("{\"name\":\"Lee\",\"agree\":\"yes\"}", template.jsFunction_GetInputJSON(false, null));
	}

	/** eform/filter.ozr: a string filter of mask 000-000 fills the literal a digits-only input skips */
	@Test
	void maskFilterFillsTheSkippedLiteral() throws Exception {
		DocumentView view = new ViewerFixture(new File("src/test/resources/eform/filter.ozr").getAbsoluteFile()).view;
		ShapeDocument report = (ShapeDocument) view.getRenderer().getReport().children.get(0);
		assertEquals("123-456", new OZCStringFilterCmd(report.findDefinition("Code")).jsFunction_GetFilteredText("123456"));
	}

	/** eform/filter.ozr: a number filter with thousands separators takes a value in the millions */
	@Test
	void numberFilterTakesMillionsWithSeparators() throws Exception {
		DocumentView view = new ViewerFixture(new File("src/test/resources/eform/filter.ozr").getAbsoluteFile()).view;
		ShapeDocument report = (ShapeDocument) view.getRenderer().getReport().children.get(0);
		assertEquals(0, ((FilterShape) report.findDefinition("Amount")).validateInput("1,234,567"));
	}
}
