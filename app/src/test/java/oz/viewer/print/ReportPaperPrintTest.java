package oz.viewer.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * print.size=By Report Option (the print dialog's report paper entry, which a document of mixed
 * papers takes by itself) prints each page on the paper of its report.
 */
class ReportPaperPrintTest {
	/** the three pages of the landscape reports/pagelayout.ozr on the report's paper (the print stopped on a missing paper size) */
	@Test
	void byReportOptionPrintsThePages(@TempDir Path dir) throws Exception {
		PrintToFilePrinterTest.print(dir, Paths.get("src/test/resources/reports/pagelayout.ozr").toAbsolutePath(), "^OZSEP^print.size=By Report Option");
		List<String> printed = PrintToFilePrinterTest.printed(dir);
		assertEquals(1, printed.size(), "one print job");
		assertTrue(printed.get(0).contains("%%Page: 3 3"));
	}
}
