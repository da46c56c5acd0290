package oz.viewer.print;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.api.OZReportAPI;

/**
 * Prints the hand-made report reports/export.ozr the way the scheduler does (viewer.mode=print,
 * silent, through OZReportAPI.runToSchedulerWithParam → PrintDispatcher → PrintController) on the
 * printer stand-in (stubs/printhost: "File Printer", PostScript files in printhost.dir).
 */
class PrintToFilePrinterTest {
	static final Path REPORT = Paths.get("src/test/resources/reports/export.ozr").toAbsolutePath();

	@Test
	void printOfAReportWritesItsPageToThePrinter(@TempDir Path dir) throws Exception {
		System.setProperty("oz.wlist.allow", REPORT.getParent() + "," + dir);
		System.setProperty("printhost.dir", dir.toString());
		new OZReportAPI().runToSchedulerWithParam("connection.reportname=" + REPORT
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false"
				+ "^OZSEP^viewer.mode=print^OZSEP^print.mode=silent^OZSEP^print.printername=File Printer", "^OZSEP^", "test", null);

		List<Path> printed;
		try (Stream<Path> s = Files.list(dir)) {
			printed = s.filter(p -> p.toString().endsWith(".ps")).collect(Collectors.toList());
		}
		assertEquals(1, printed.size(), "one print job");
		String ps = new String(Files.readAllBytes(printed.get(0)), StandardCharsets.ISO_8859_1);
		assertTrue(ps.startsWith("%!PS"));
		assertTrue(ps.contains("%%Page: 1 1"));
		assertFalse(ps.contains("%%Page: 2"));
		// the report's title cell, drawn as PostScript text (hex of "Staff Report")
		assertTrue(ps.contains("<5374616666205265706f7274>"), "title on the printed page");
		assertTrue(ps.contains("showpage"));
	}
}
