package oz.script.builtin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.client.shape.CellShape;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import app.core.ObjectList;
import oz.client.ReportTemplateParser;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.ViewerContext;

/** Scripts of a parsed template, run as the loader and the viewer run them. */
class ReportScriptTest {

	private static ShapeDocument doc;

	@BeforeAll
	static void load() throws Exception {
		byte[] data;
		try (InputStream in = ReportScriptTest.class.getResourceAsStream("/script/scripts.ozr")) {
			data = in.readAllBytes();
		}
		DocumentView view = new DocumentView(new PageView());
		view.setPendingResult(new ViewerContext());
		ReportTemplateParser parser = new ReportTemplateParser(view, new ShapeState(view, 0, "root", "1.0", "user"),
				"scripts", 0, "en_US", "t1", "", "");
		doc = parser.parse(data, data.length);
		// as ReportLoader does after parsing: the script parts of the template are defined
		doc.runScriptEvents();
		doc.runScriptFields();
	}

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
	void labelOzScriptSetsCaption() {
		CellShape calc = label(doc, "Calc");
		assertNotNull(calc);
		calc.loadScriptValue();
		assertEquals("sum 30 pcs / 7.5 x21 05.03.2024", calc.getProperty("CAPTION"));
	}

	@Test
	void javaScriptEventChangesLabelText() {
		CellShape total = label(doc, "Total");
		assertNotNull(total);
		// the OnBind event of a label, called as ShapeComponent.fireEvent calls it
		total.invokeFunction("Total_OnBind", 2229762);
		assertEquals("Total=40", total.getText());
	}
}
