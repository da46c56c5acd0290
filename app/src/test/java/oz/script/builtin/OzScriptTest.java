package oz.script.builtin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.ViewerContext;

/** Rules of the OZ-Script host, run as a calculated field runs it: execute() compiles, executeOn() runs. */
class OzScriptTest {

	private static Object run(String script) {
		ScriptHost host = new ScriptHost("Set.calc", script, null, 0);
		host.execute();
		host.executeOn(null);
		return host.getResult();
	}

	@Test
	void statementsWithoutValueAndSystemDate() {
		// setglobal gives no value; the script body runs once per executeOn, not also when compiled.
		run("setglobal(\"ozs.calls\", \"\");");
		String script = "string c = getglobal(\"ozs.calls\");\n"
				+ "c = c + \"x\"; setglobal(\"ozs.calls\", c); c;";
		assertEquals("x", run(script));
		assertEquals(LocalDate.now().getMonthValue(), ((IntValue) run("getsystem(\"month\");")).getValue());
	}

	@Test
	void dateRollAndMaxKeepTheirValues() {
		// the amount moves the date across a month end; max keeps a double's fraction
		assertEquals(2, ((IntValue) run("dateRollAndGet(\"month\", 2024, 1, 31, 1);")).getValue());
		assertEquals(2.5, ((DoubleValue) run("max(1, 2.5);")).getValue());
		// dateAdd adds the days, across a month end; parseDate reads the time zone of the report's document
		DocumentView view = new DocumentView(new PageView());
		view.setPendingResult(new ViewerContext());
		ScriptHost host = new ScriptHost(new ShapeDocument(view, new ShapeState(view, 0, "t", "", ""), "t", 0),
				"formatDate(dateAdd(parseDate(\"2024-01-30\", \"yyyy-MM-dd\"), 5), \"yyyy-MM-dd\");", null, 0);
		host.execute();
		host.executeOn(null);
		assertEquals("2024-02-04", host.getResult());
	}

	@Test
	void errorsOfCompileAndRun() {
		assertThrows(OzException.class, () -> new ScriptHost("Set.calc", "nofunc(1);", null, 0).execute());
		ScriptHost host = new ScriptHost("Set.calc", "strlen(12);", null, 0);
		host.execute();
		assertThrows(OzException.class, () -> host.executeOn(null));
		// a global that no setglobal registered is an error, not its own tag
		assertThrows(OzException.class, () -> run("getglobal(\"ozs.none\");"));
	}
}
