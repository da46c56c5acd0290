package oz.viewer.print;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.api.OZReportAPI;

class PrintToFilePrinterTest {
	static final Path REPORT = Paths.get("src/test/resources/reports/export.ozr").toAbsolutePath();

	@Test
	void printOfAReportWritesItsPagesToThePrinter(@TempDir Path dir) throws Exception {
		System.setProperty("oz.wlist.allow", REPORT.getParent() + "," + dir);
		System.setProperty("printhost.dir", dir.toString());
		System.setProperty("_DEBUG", "true"); final java.io.PrintStream o = System.out;
		System.setOut(new java.io.PrintStream(o, true) { public void println(String x) { if (x != null && x.startsWith(": ")) new Throwable("DBG").printStackTrace(o); super.println(x);} });
		String result = new OZReportAPI().runToSchedulerWithParam("connection.reportname=" + REPORT
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false"
				+ "^OZSEP^viewer.mode=print^OZSEP^print.mode=silent^OZSEP^print.printername=File Printer", "^OZSEP^", "test", null);
		System.out.println("RESULT=" + result); Thread.sleep(5000);
		try (Stream<Path> s = Files.list(dir)) { s.forEach(p -> System.out.println(p + " " + p.toFile().length())); }
	}
}
