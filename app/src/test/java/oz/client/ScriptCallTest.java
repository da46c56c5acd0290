package oz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.client.shape.ChartContainer;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceField;
import app.client.shape.ChoiceShape;
import app.client.shape.ReportPage;
import app.client.shape.chart.ChartLabel;
import app.client.shape.chart.ChartStyle;
import oz.api.OZReportAPI;
import oz.client.shape.chart.cmd.RowTypeCmd;
import oz.client.shape.cmd.OZCCheckBoxCmd;
import oz.client.shape.cmd.OZCListBoxCmd;
import oz.client.shape.cmd.OZCRadioButtonGroupCmd;

/**
 * Script calls of labels, from the export command line (txt) of script/boats.ozr: 60 boats whose
 * catches sum to 1520 (largest 50) over 2 pages; the title band's labels (on each page) call the
 * aggregates, SetVisible and the page calls, the data band's label IsDataSetLastRow.
 */
class ScriptCallTest {

	@TempDir
	static Path dir;
	static String text;

	/** the export command line's file of the format given */
	private static Path export(String format) throws Exception {
		Path ozr = dir.resolve("boats.ozr");
		if (!Files.exists(ozr))
			try (InputStream in = ScriptCallTest.class.getResourceAsStream("/script/boats.ozr")) {
				Files.copy(in, ozr);
			}
		String params = String.join("\r\n", "connection.reportname=" + ozr, "repository_agent.local.root_path=/",
				"applet.isframe=false", "viewer.isframe=false", "viewer.mode=export", "export.mode=silent",
				"export.format=" + format, "export.path=" + dir, "export.filename=out");
		Files.write(dir.resolve("params.txt"), params.getBytes(StandardCharsets.UTF_8));
		System.setProperty("oz.wlist.allow", dir.toString());
		OZReportAPI.main(new String[] { dir.resolve("params.txt").toString() });
		return dir.resolve("out." + format);
	}

	@BeforeAll
	static void exportText() throws Exception {
		text = new String(Files.readAllBytes(export("txt")), StandardCharsets.UTF_8);
	}

	/** GetDataSetSUM after GetDataSetMAX in one OnBind gives the sum, not the cached maximum */
	@Test
	void sumAfterMaxIsTheSum() {
		assertTrue(text.contains("max 50 sum 1520"), text);
	}

	/** IsDataSetLastRow (of the label and of the ReportTemplate) is true on the last of the 60 rows only */
	@Test
	void lastRowIsTheLastOnly() {
		assertTrue(text.contains("row 60 of 60 last true true") && text.contains("row 59 of 60 last false false"), text);
	}

	/** the page of a title label's OnEndBind gives its own 0-based index and the count of the 2 pages */
	@Test
	void pageGivesItsIndexAndCount() {
		assertTrue(text.contains("page 0 of 2 / 2") && text.contains("page 1 of 2 / 2"), text);
	}

	/** ReportTemplate.GetPageByIndex(0) in OnEndBind gives the first page, whose 79 components are counted */
	@Test
	void pageByIndexCountsItsComponents() {
		assertTrue(text.contains("comps 79"), text);
	}

	/** SetVisible(false) in OnBind: IsVisible answers false and the label is not in the PDF */
	@Test
	void hiddenLabelIsNotPrinted() throws Exception {
		assertTrue(text.contains("visible false"), text);
		try (PDDocument pdf = Loader.loadPDF(export("pdf").toFile())) {
			String printed = new PDFTextStripper().getText(pdf);
			assertTrue(printed.contains("visible false") && !printed.contains("secret"), printed);
		}
	}

	/** SetTooltipText of a chart value's label sets the tooltip that GetTooltipText reads; the label's text stays */
	@Test
	void chartLabelTooltipIsSet() {
		ChartLabel label = new ChartLabel(1, null, 0, new ChartContainer(), new ChartStyle(null, null, "7", null, 7), 0);
		RowTypeCmd cmd = new RowTypeCmd(label);
		cmd.jsFunction_SetTooltipText("seven");
		assertEquals("seven", cmd.jsFunction_GetTooltipText());
		assertEquals("7", label.getText());
	}

	/** input components' setters on a page of a report: what each sets reads back, and only that */
	@Test
	void inputSettersReadBack() throws Exception {
		ReportPage page = ReportTemplateTest.open("/reports/basic.ozr").getRenderer().getPageAt(0, false);
		// a list box's button set to the left reads back as left
		OZCListBoxCmd list = new OZCListBoxCmd(new ChoiceShape(page));
		list.jsFunction_SetButtonAlign("Left");
		assertEquals("Left", list.jsFunction_GetButtonAlign(0));
		// Default after Dialog restores the default execution type
		CheckBox check = new CheckBox(page);
		OZCCheckBoxCmd box = new OZCCheckBoxCmd(check);
		box.jsFunction_SetExecutionType("Dialog", null);
		box.jsFunction_SetExecutionType("Default", null);
		assertEquals("Default", box.jsFunction_GetExecutionType(null));
		// SetRequired makes the input required (REQUIRED, as the form's check reads it)
		box.jsFunction_SetRequired(true);
		assertTrue(box.jsFunction_IsRequired() && check.isRequiredFor(0));
		// a radio group's Confirmed and Required are two values
		OZCRadioButtonGroupCmd group = new OZCRadioButtonGroupCmd(new ChoiceField(page));
		group.jsFunction_SetConfirmed(false);
		group.jsFunction_SetRequired(true);
		assertFalse(group.jsFunction_IsConfirmed());
		assertTrue(group.jsFunction_IsRequired());
	}
}
