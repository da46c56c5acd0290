package oz.viewer.export;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.api.OZReportAPI;

/**
 * xls and xlsx from the export command line keep the drawing of a page: reports/export.ozr with a
 * line, a rectangle and a circle beside its image, and the borders of its labels; reports/chart.ozr as a line chart.
 */
class ExcelDrawingTest {
	static final Path REPORTS = Paths.get("src/test/resources/reports").toAbsolutePath();

	/** the workbook the export command line writes of the report (text) in the format */
	static Workbook export(Path dir, String report, String format) throws Exception {
		Path ozr = Files.writeString(dir.resolve("r.ozr"), report);
		System.setProperty("oz.wlist.allow", dir.toString());
		Path params = Files.writeString(dir.resolve("params.txt"), String.join("\r\n", "connection.reportname=" + ozr,
				"repository_agent.local.root_path=/", "applet.isframe=false", "viewer.isframe=false", "viewer.mode=export",
				"export.mode=silent", "viewer.errorcommand=true", "export.format=" + format, "export.path=" + dir, "export.filename=out"));
		OZReportAPI.main(new String[] { params.toString() });
		Path out = dir.resolve("out." + format);
		return format.equals("xls") ? new HSSFWorkbook(Files.newInputStream(out)) : new XSSFWorkbook(Files.newInputStream(out));
	}

	static String shapes() throws Exception {
		return Files.readString(REPORTS.resolve("export.ozr")).replace("<OZLABEL NAME=\"TitleLabel\"",
				"<OZLINE NAME=\"Rule\" LEFT=\"10\" TOP=\"36\" WIDTH=\"300\" HEIGHT=\"0\"/><OZRECT NAME=\"Box\" LEFT=\"320\" TOP=\"2\" WIDTH=\"60\" HEIGHT=\"30\" BGCOLOR=\"255\"/>"
						+ "<OZCIRCLE NAME=\"Dot\" LEFT=\"400\" TOP=\"2\" WIDTH=\"30\" HEIGHT=\"30\" BGCOLOR=\"65280\"/><OZLABEL NAME=\"TitleLabel\"");
	}

	static String lineChart() throws Exception {
		return Files.readString(REPORTS.resolve("chart.ozr")).replace("CHART_TYPE=\"1\"", "CHART_TYPE=\"0\"");
	}

	static int drawingObjects(Workbook wb) {
		if (wb instanceof HSSFWorkbook) {
			HSSFPatriarch p = ((HSSFWorkbook) wb).getSheetAt(0).getDrawingPatriarch();
			return p == null ? 0 : p.getChildren().size();
		}
		XSSFDrawing d = ((XSSFWorkbook) wb).getSheetAt(0).getDrawingPatriarch();
		return d == null ? 0 : d.getShapes().size();
	}

	/** the image, the line, the rectangle and the circle; the chart */
	static void assertDrawing(Path dir, String format) throws Exception {
		try (Workbook wb = export(Files.createDirectory(dir.resolve("shapes")), shapes(), format)) {
			assertEquals(4, drawingObjects(wb), "image, line, rectangle, circle");
			// a label's cell keeps the label's hairline border on its four sides
			CellStyle alice = null;
			for (Row row : wb.getSheetAt(0))
				for (Cell cell : row)
					if (cell.getCellType() == CellType.STRING && cell.getStringCellValue().equals("Alice")) alice = cell.getCellStyle();
			assertNotNull(alice, "no cell Alice");
			for (BorderStyle side : new BorderStyle[] { alice.getBorderLeft(), alice.getBorderRight(), alice.getBorderTop(), alice.getBorderBottom() })
				assertEquals(BorderStyle.THIN, side);
		}
		try (Workbook wb = export(Files.createDirectory(dir.resolve("chart")), lineChart(), format)) {
			assertEquals(1, drawingObjects(wb), "the chart");
		}
	}

	@Test
	void xlsKeepsTheDrawing(@TempDir Path dir) throws Exception {
		assertDrawing(dir, "xls");
	}

	@Test
	void xlsxKeepsTheDrawing(@TempDir Path dir) throws Exception {
		assertDrawing(dir, "xlsx");
	}
}
