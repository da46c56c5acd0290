package oz.viewer.export;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oz.api.OZReportAPI;

/**
 * Exports the hand-made report reports/export.ozr (a title, a table of data rows, an image) the way the
 * scheduler does: the export command line's parameters through OZReportAPI.runToSchedulerWithParam.
 */
final class ExportFixture {
	static final Path REPORT = Paths.get("src/test/resources/reports/export.ozr").toAbsolutePath();

	/** Runs the export of one format into dir (file name "out") and returns the files written there. */
	static List<Path> export(String format, Path dir, String... extraParams) throws Exception {
		return export(REPORT, format, dir, extraParams);
	}

	/** The same export of another report beside it. */
	static List<Path> export(Path report, String format, Path dir, String... extraParams) throws Exception {
		// API runs only read and write the folders on the allow-list
		System.setProperty("oz.wlist.allow", report.getParent() + "," + dir.toAbsolutePath());
		StringBuilder q = new StringBuilder("connection.reportname=" + report
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false"
				+ "^OZSEP^viewer.mode=export^OZSEP^export.mode=silent^OZSEP^export.confirmsave=false"
				+ "^OZSEP^export.format=" + format + "^OZSEP^export.path=" + dir.toAbsolutePath() + "^OZSEP^export.filename=out");
		for (String p : extraParams)
			q.append("^OZSEP^").append(p);
		new OZReportAPI().runToSchedulerWithParam(q.toString(), "^OZSEP^", "test", null);
		return files(dir);
	}

	/** reports/export.ozr with 120 data rows in place of its 3: four pages */
	static Path ledger(Path dir) throws IOException {
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= 120; i++)
			rows.append(i == 1 ? "" : "&#10;").append("P").append(i).append(",D,").append(i);
		return Files.writeString(dir.resolve("ledger.ozr"), Files.readString(REPORT).replace("Alice,Sales,10&#10;Bob,Sales,20&#10;Carol,IT,30", rows));
	}

	static List<Path> files(Path dir) throws IOException {
		try (Stream<Path> s = Files.list(dir)) {
			return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}
}
