package oz.export.csv;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.api.OZReportAPI;

/** The data export (hdm) of a report's data sets, as XML (DatasetXmlWriter) and as text (CsvExporter). */
class DatasetXmlWriterTest {
	static final Path NESTED = Paths.get("src/test/resources/reports/nested.ozr").toAbsolutePath();

	/** Runs the hdm export of report with hdm.extension into dir and returns the file written. */
	static String export(Path report, Path dir, String extension) throws Exception {
		System.setProperty("oz.wlist.allow", report.getParent() + "," + dir.toAbsolutePath());
		new OZReportAPI().runToSchedulerWithParam("connection.reportname=" + report
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false"
				+ "^OZSEP^viewer.mode=export^OZSEP^export.mode=silent^OZSEP^export.confirmsave=false"
				+ "^OZSEP^export.format=hdm^OZSEP^hdm.extension=" + extension + "^OZSEP^export.path=" + dir.toAbsolutePath()
				+ "^OZSEP^export.filename=out", "^OZSEP^", "test", null);
		return Files.readString(dir.resolve("out." + extension), StandardCharsets.UTF_8);
	}

	/**
	 * reports/nested.ozr with a join (ExtendedData) of its detail set and a set of temperatures: the
	 * join's master is the data service's master set, written in the data service's pass.
	 */
	@Test
	void aJoinWhoseMasterIsInTheDataServiceIsWritten(@TempDir Path dir) throws Exception {
		String ozr = Files.readString(NESTED).replace("</OZDATASERVICE>",
				"<OZCSVITEM VIEWMODE=\"4\" CSVCOLUMNSEPARATOR=\"COMMA\" CSVROWSEPARATOR=\"LINEFEED\" VIEWDATA=\"t,temp&#10;a1,1180&#10;b1,990\">"
				+ "<OZCSVSET NAME=\"temps\"><CSVDATAFIELD NAME=\"t\" TYPE=\"12\"/><CSVDATAFIELD NAME=\"temp\" TYPE=\"12\"/></OZCSVSET></OZCSVITEM></OZDATASERVICE>"
				+ "<OZEXTENDEDDATA><OZJOINSET NAME=\"kf\" LEFTODI=\"DataService\" LEFTDATASET=\"detail\" RIGHTODI=\"DataService\" RIGHTDATASET=\"temps\" JOINTYPE=\"INNER\">"
				+ "<JOINKEY LEFTKEY=\"dc\" RIGHTKEY=\"t\"/><JOINDATAFIELD FIELDNAME=\"dc\" ISLEFT=\"true\"/><JOINDATAFIELD FIELDNAME=\"temp\" ISLEFT=\"false\"/>"
				+ "</OZJOINSET></OZEXTENDEDDATA>");
		Path report = Files.writeString(dir.resolve("nestedjoin.ozr"), ozr);
		String xml = export(report, Files.createDirectory(dir.resolve("xml")), "xml");
		assertTrue(xml.contains("<DATASET NAME=\"DataService.master\"><RECORD><COL>A</COL>")
				&& xml.contains("<DATASET NAME=\"ExtendedData.kf\"><RECORD><COL>a1</COL><COL>1180</COL></RECORD></DATASET>"), xml);
		String txt = export(report, Files.createDirectory(dir.resolve("txt")), "txt").replace("\r", "");
		assertTrue(txt.startsWith("mk\nA\n") && txt.contains("\ndc\ttemp\na1\t1180\n"), txt);
	}
}
