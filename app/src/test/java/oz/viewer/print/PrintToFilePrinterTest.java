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
import oz.viewer.ViewerFixture;
import oz.viewer.settings2.PrintOptions;
import oz.viewer.ui.task.BackgroundTask;

/**
 * Prints the hand-made report reports/export.ozr the way the scheduler does (viewer.mode=print,
 * silent, through OZReportAPI.runToSchedulerWithParam → PrintDispatcher → PrintController) on the
 * printer stand-in (stubs/printhost: "File Printer", PostScript files in printhost.dir); and a
 * report shown in the viewer through the viewer's own print.
 */
class PrintToFilePrinterTest {
	static final Path REPORT = Paths.get("src/test/resources/reports/export.ozr").toAbsolutePath();

	/** prints report with more parameters (a print.printername among them wins); returns the run's result (the print.command block) */
	static String print(Path dir, Path report, String more) throws Exception {
		System.setProperty("oz.wlist.allow", report.getParent() + "," + dir);
		System.setProperty("printhost.dir", dir.toString());
		return new OZReportAPI().runToSchedulerWithParam("connection.reportname=" + report
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false"
				+ "^OZSEP^viewer.mode=print^OZSEP^print.mode=silent" + more + "^OZSEP^print.printername=File Printer", "^OZSEP^", "test", null);
	}

	/** the PostScript of the print jobs written into dir */
	static List<String> printed(Path dir) throws Exception {
		try (Stream<Path> s = Files.list(dir)) {
			return s.filter(p -> p.toString().endsWith(".ps")).map(p -> {
				try {
					return new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
				} catch (java.io.IOException e) {
					throw new java.io.UncheckedIOException(e);
				}
			}).collect(Collectors.toList());
		}
	}

	@Test
	void printOfAReportWritesItsPageToThePrinter(@TempDir Path dir) throws Exception {
		print(dir, REPORT, "");
		List<String> printed = printed(dir);
		assertEquals(1, printed.size(), "one print job");
		String ps = printed.get(0);
		assertTrue(ps.startsWith("%!PS"));
		assertTrue(ps.contains("%%Page: 1 1"));
		assertFalse(ps.contains("%%Page: 2"));
		// the report's title cell, drawn as PostScript text (hex of "Staff Report")
		assertTrue(ps.contains("<5374616666205265706f7274>"), "title on the printed page");
		assertTrue(ps.contains("showpage"));
	}

	/** print.onprinterror=none: a printer that is not installed stops the print (by default the default printer prints) */
	@Test
	void missingPrinterStopsThePrint(@TempDir Path dir) throws Exception {
		print(dir, REPORT, "^OZSEP^print.printername=Missing Printer^OZSEP^print.onprinterror=none");
		assertTrue(printed(dir).isEmpty());
	}

	/**
	 * print.spoolpages=2 splits the five pages of viewer/pages.ozr into print jobs of two pages;
	 * print.printfile writes the print into the file it names (as name_1.ext)
	 */
	@Test
	void spoolPagesAndPrintFileShapeThePrintJobs(@TempDir Path dir) throws Exception {
		print(dir, Paths.get("src/test/resources/viewer/pages.ozr").toAbsolutePath(), "^OZSEP^print.spoolpages=2");
		assertEquals(3, printed(dir).size());

		Path file = Files.createDirectories(dir.resolve("file"));
		print(file, REPORT, "^OZSEP^print.printfile=" + file.resolve("out.ps"));
		assertTrue(printed(file).get(0).startsWith("%!PS") && Files.exists(file.resolve("out_1.ps")));
		assertEquals(1, printed(file).size());
	}

	/**
	 * print.pagerange=range prints only the page print.pages names (page 2 of viewer/pages.ozr)
	 * and reports one printed page; a range past the report prints nothing and is not reported as
	 * printed.
	 */
	@Test
	void aPageRangePrintsOnlyThePageItNames(@TempDir Path dir) throws Exception {
		Path pages = Paths.get("src/test/resources/viewer/pages.ozr").toAbsolutePath();
		String[] result = print(dir, pages, "^OZSEP^print.pagerange=range^OZSEP^print.pages=2^OZSEP^print.command=true").split("\n");
		assertEquals("0", result[2], "printed");
		assertEquals("1", result[6], "pages");
		List<String> printed = printed(dir);
		assertEquals(1, printed.size());
		assertFalse(printed.get(0).contains("%%Page: 2"));
		// the first row of the second page, not that of the first (hex of "Row8", "Row1")
		assertTrue(printed.get(0).contains("<526f7738>"));
		assertFalse(printed.get(0).contains("<526f7731>"));

		Path none = Files.createDirectories(dir.resolve("none"));
		assertFalse(print(none, pages, "^OZSEP^print.pagerange=range^OZSEP^print.pages=9^OZSEP^print.command=true").contains("<oz printer>"));
		assertTrue(printed(none).isEmpty());
	}

	/**
	 * the viewer's print (its print button and File → Print: ViewerActions.printAction →
	 * ReportController.prepareDocument → PrintDispatcher.dispatchPrint) of viewer/pages.ozr shown in
	 * preview, silent, writes its five pages to the printer
	 */
	@Test
	void printFromTheViewerWritesTheShownReport(@TempDir Path dir) throws Exception {
		System.setProperty("printhost.dir", dir.toString());
		ViewerFixture f = new ViewerFixture(Paths.get("src/test/resources/viewer/pages.ozr").toAbsolutePath().toFile());
		PrintOptions print = f.view.peekPendingResult().getPrintSettings();
		print.setMode("silent");
		print.setPrinterName("File Printer");
		f.controller.getContext().printAction();
		BackgroundTask.waitForCompletion(); // the fixture's viewer is embedded (viewer.isframe=false): its job runs on a thread
		List<String> printed = printed(dir);
		assertEquals(1, printed.size(), "one print job");
		assertTrue(printed.get(0).contains("%%Page: 5 5"));
		// the last row, on the last page (hex of "Row30")
		assertTrue(printed.get(0).contains("<526f773330>"));
	}

	/**
	 * print.copies=2 prints the five pages of viewer/pages.ozr twice: the command line page by
	 * page, each page twice and one-sided; the viewer's print (collated, here two-sided on the
	 * short edge) the whole report twice over
	 */
	@Test
	void copiesPrintThePagesTwice(@TempDir Path dir) throws Exception {
		Path pages = Paths.get("src/test/resources/viewer/pages.ozr").toAbsolutePath();
		print(dir, pages, "^OZSEP^print.copies=2");
		String ps = printed(dir).get(0);
		assertTrue(ps.contains("%%Page: 10 10") && !ps.contains("/Duplex true"));
		assertTrue(ps.lastIndexOf("<526f7731>") < ps.indexOf("<526f7738>"), "Row1 twice, then Row8");

		Path viewer = Files.createDirectories(dir.resolve("viewer"));
		System.setProperty("printhost.dir", viewer.toString());
		ViewerFixture f = new ViewerFixture(pages.toFile());
		PrintOptions print = f.view.peekPendingResult().getPrintSettings();
		print.setMode("silent");
		print.setPrinterName("File Printer");
		print.setCopies("2");
		print.setDuplex("duplexhorizontal");
		f.view.peekPendingResult().getViewerOptions().setCanPrint(false); // viewer.showerrormessage=false: no error dialog
		f.controller.getContext().printAction();
		BackgroundTask.waitForCompletion();
		ps = printed(viewer).get(0);
		assertTrue(ps.contains("%%Page: 10 10") && ps.contains("/Duplex true /Tumble true"));
		assertTrue(ps.indexOf("<526f773330>") < ps.lastIndexOf("<526f7731>"), "Row30 before the second Row1");
	}

	/** print.copies=2 with print.duplex from the command line: one two-sided job of the ten pages (it stopped with / by zero) */
	@Test
	void duplexCopiesFromTheCommandLine(@TempDir Path dir) throws Exception {
		print(dir, Paths.get("src/test/resources/viewer/pages.ozr").toAbsolutePath(), "^OZSEP^print.copies=2^OZSEP^print.duplex=duplexhorizontal");
		List<String> printed = printed(dir);
		assertEquals(1, printed.size(), "one print job");
		assertTrue(printed.get(0).contains("%%Page: 10 10") && printed.get(0).contains("/Duplex true /Tumble true"));
	}

	/** print.style=gather with print.pagesinone=2 puts the five pages of viewer/pages.ozr two to a sheet: three sheets (it printed nothing) */
	@Test
	void gatherPrintsTwoPagesOnEachSheet(@TempDir Path dir) throws Exception {
		print(dir, Paths.get("src/test/resources/viewer/pages.ozr").toAbsolutePath(), "^OZSEP^print.style=gather^OZSEP^print.pagesinone=2");
		List<String> printed = printed(dir);
		assertEquals(1, printed.size(), "one print job");
		assertTrue(printed.get(0).contains("%%Page: 3 3") && !printed.get(0).contains("%%Page: 4"));
		// the first rows of pages 1 and 2 and the last row (hex of "Row1", "Row8", "Row30")
		assertTrue(printed.get(0).contains("<526f7731>") && printed.get(0).contains("<526f7738>") && printed.get(0).contains("<526f773330>"));
	}

	/** print.size=By Report Option (the print dialog's report paper entry, which a document of mixed papers takes by itself): the three pages of the landscape reports/pagelayout.ozr on the report's paper (the print stopped on a missing paper size) */
	@Test
	void byReportOptionPrintsThePages(@TempDir Path dir) throws Exception {
		print(dir, Paths.get("src/test/resources/reports/pagelayout.ozr").toAbsolutePath(), "^OZSEP^print.size=By Report Option");
		List<String> printed = printed(dir);
		assertEquals(1, printed.size(), "one print job");
		assertTrue(printed.get(0).contains("%%Page: 3 3"));
	}
}
