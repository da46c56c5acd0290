package oz.script.builtin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeDocument;
import app.core.ObjectList;
import app.core.SessionState;
import oz.client.ReportTemplateTest;
import oz.viewer.document.DocumentView;
import ozc.org.mozilla.javascript.Scriptable;

/** Scripts of a template, run as the export command line's loader and layout run them. */
class ReportScriptTest {

	private static CellShape label(ShapeComponent s, String name) {
		if (s instanceof CellShape && name.equals(s.getName())) return (CellShape) s;
		if (s instanceof ShapeContext) {
			ObjectList children = ((ShapeContext) s).getChildren();
			for (int i = 0; i < children.size(); i++) {
				CellShape found = label((ShapeComponent) children.get(i), name);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	void layoutRunsLabelScriptAndBindEvent() throws Exception {
		ReportPage page = assertTimeoutPreemptively(Duration.ofSeconds(60),
				() -> ReportTemplateTest.open("/script/scripts.ozr").getRenderer().getPageAt(0, false));
		// Calc's OZ-Script (SCRIPTCODE) sets its CAPTION attribute
		assertEquals("sum 30 pcs / 7.5 x21 05.03.2024", label(page, "Calc").getProperty("CAPTION"));
		// Total's OnBind event calls Total_OnBind of the template's Functions
		assertEquals("Total=40", label(page, "Total").getText());
		// Lookup's OnBind finds components by name up its parents and in the report, and gets the
		// template's own object (the ReportTemplate of scripts)
		assertEquals("Calc/Total/null/true", label(page, "Lookup").getText());
		// Styled (FONTSTYLE 2, italic) calls SetFontBold(true) and shows IsFontBold/IsFontItalic; it is drawn bold italic
		assertEquals("true/true", label(page, "Styled").getText());
		assertTrue(label(page, "Styled").getFont().isBold());
		// Lined calls SetFontUnderLine(true) and shows IsFontUnderLine/IsFontBold; it is drawn with a line under its text
		CellShape lined = label(page, "Lined");
		assertEquals("true/false", lined.getText());
		BufferedImage image = ReportTemplateTest.paint(page);
		int longest = 0;
		for (int y = (int) lined.getTop() + 2; y < lined.getTop() + lined.getHeight() - 2; y++) {
			for (int x = (int) lined.getLeft() + 2, run = 0; x < lined.getLeft() + lined.getWidth() - 2; x++) {
				run = (image.getRGB(x, y) & 0xff) < 200 ? run + 1 : 0; // the thin line is drawn grey
				longest = Math.max(longest, run);
			}
		}
		assertTrue(longest > 30, "longest dark run " + longest);
		// the line Rule's OnEndBind, in the report's field scripts beside the labels' OnBind events, runs once
		Scriptable fields = page.document.loadScripts().scope;
		assertEquals("Rule", String.valueOf(fields.get("ruled", fields)));
		// and the label Ended's OnEndBind, in the page's pass once all pages are there
		assertEquals("ended", label(page, "Ended").getText());
	}

	/** ChangeCompProperty("underline", "true") in a label's OnBind applies the underline and says so */
	@Test
	void changeCompPropertyAppliesUnderline() throws Exception {
		ReportPage page = assertTimeoutPreemptively(Duration.ofSeconds(60),
				() -> ReportTemplateTest.open("/script/changeprop.ozr").getRenderer().getPageAt(0, false));
		assertEquals("true/true", label(page, "Changed").getText());
	}

	/** SetGlobal's values and the components' SetUserValue values, saved as the viewer saves a document, both load back for its scripts */
	@Test
	void savedGlobalsAndUserValuesBothLoadBack(@TempDir File dir) throws Exception {
		DocumentView view = ReportTemplateTest.open("/script/scripts.ozr");
		ShapeDocument document = view.getRenderer().getPageAt(0, false).document;
		String mainDir = SessionState.current().mainDir;
		SessionState.current().mainDir = dir.getPath();
		try {
			new File(dir, "docs/" + document.getTimeout()).mkdirs();
			document.addedValues.put("owner", "Quill");
			document.paramStore.put(7, "Harbour");
			view.getLayer().bindAll(); // the user values
			view.getLayer().resetAll(); // the globals
			document.loadGlobalVars2();
			document.loadGlobalVars();
		} finally {
			SessionState.current().mainDir = mainDir;
		}
		assertEquals("Quill", document.addedValues.get("owner"));
		assertEquals("Harbour", document.paramStore.get(7));
	}
}
