package oz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeLayout;
import oz.api.OZReportAPI;

/**
 * Report elements exported through the export command line: a cross table (reports/crosstab.ozr,
 * sales summed by region and quarter, with totals; crosstabsorted.ozr sorts its pivots), a subreport (reports/subreport.ozr: a band of
 * the master report runs the second report, Detail, in place; another runs a report of its own
 * file), a pie chart (reports/pie.ozr: four
 * values, four slice colours), a Gantt chart (reports/gantt.ozr: three tasks, each with a plan and
 * a result bar over the day columns); a bar chart whose template names no label templates
 * (reports/chartnolabels.ozr) draws its bars, and one of two value columns (reports/charttwovalues.ozr)
 * both series in their colours, side by side unless STACK_MODE 2 stacks them; a table in the header band of a data
 * band over the same set (reports/tableband.ozr) leaves the band its rows, listed below the table.
 */
class ReportElementTest {

    /** Exports a report of the test resources to dir/out.FORMAT and returns what the run printed. */
    static String export(String resource, String format, Path dir) throws Exception {
        File ozr = new File(ReportElementTest.class.getResource(resource).toURI());
        System.setProperty("oz.wlist.allow", ozr.getParent() + "," + dir);
        Path params = dir.resolve("params.txt");
        Files.write(params, List.of("connection.reportname=" + ozr, "repository_agent.local.root_path=/", "applet.isframe=false",
                "viewer.isframe=false", "viewer.mode=export", "export.mode=silent", "viewer.errorcommand=true",
                "export.format=" + format, "export.path=" + dir, "export.filename=out"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            OZReportAPI.main(new String[] {params.toString()});
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void laysOutCrossTable(@TempDir Path dir) throws Exception {
        export("/reports/crosstab.ozr", "txt", dir);
        assertEquals(List.of("Sales by Region", "Region\tQ1\tQ2\tTotal", "North\t15.0\t20\t35.0", "South\t31\t40.0\t71.0",
                "East\t100\t7\t107.0", "Total\t146.0\t67.0\t213.0"), Files.readAllLines(dir.resolve("out.txt")));
    }

    /** the same table with its region pivot sorted ascending (SORTTYPE 1) and its quarter pivot descending (2) */
    @Test
    void sortsCrossTablePivots(@TempDir Path dir) throws Exception {
        export("/reports/crosstabsorted.ozr", "txt", dir);
        assertEquals(List.of("Sales by Region", "Region\tQ2\tQ1\tTotal", "East\t7\t100\t107.0", "North\t20\t15.0\t35.0",
                "South\t40.0\t31\t71.0", "Total\t67.0\t146.0\t213.0"), Files.readAllLines(dir.resolve("out.txt")));
    }

    /** The text of dir/out.pdf, all its pages, top to bottom as drawn, each page ending in a form feed. */
    static String pdfText(Path dir) throws Exception {
        try (PDDocument doc = Loader.loadPDF(dir.resolve("out.pdf").toFile())) {
            PDFTextStripper text = new PDFTextStripper();
            text.setSortByPosition(true);
            text.setPageEnd("\f");
            return text.getText(doc);
        }
    }

    @Test
    void laysOutSubreport(@TempDir Path dir) throws Exception {
        export("/reports/subreport.ozr", "pdf", dir); // Detail once, under the master rows, not again on a page of its own
        assertEquals("Departments\nSales\nIT\nPens 10\nPaper 20\nEnd\f", pdfText(dir));
    }

    /** The subreport band and the cross table give their own properties (MASTER, DATASET ...) as the templates set them. */
    @Test
    void subreportBandAndCrossTableGiveTheirOwnProperties() throws Exception {
        ShapeComponent sub = band("/reports/subreport.ozr", "Sub");
        assertEquals("Master", sub.getProperty("MASTER"));
        assertEquals("Detail", sub.getProperty("SUBREPORTNAME"));
        ShapeComponent table = (ShapeComponent) ((ShapeContext) band("/reports/crosstab.ozr", "CTHeader")).getChildren().get(0);
        assertEquals("sales", table.getProperty("DATASET"));
        assertEquals("DataService", table.getProperty("ODINAME"));
    }

    private static ShapeComponent band(String report, String name) throws Exception {
        ShapeDocument document = (ShapeDocument) ReportTemplateTest.open(report).getRenderer().getReport().children.get(0);
        ShapeComponent band = null;
        for (int i = 0; band == null && i < document.getChildren().size(); i++)
            if (document.getChildren().get(i) instanceof ShapeLayout) band = ((ShapeLayout) document.getChildren().get(i)).findBand(name);
        return band;
    }

    @Test
    void laysOutSubreportOfTemplateFile(@TempDir Path dir) throws Exception {
        // the band runs detail.ozr, a report of its own file (its title "Items", then its item rows)
        String report = Files.readString(ReportTemplateTest.resource("/reports/subreport.ozr").toPath());
        Files.writeString(dir.resolve("detail.ozr"), report.replaceFirst("(?s)<OZDATABAND NAME=\"Master\".*<REPORTINFO NAME=\"Detail\">\n", "")
                .replace(">Departments<", ">Items<"));
        Path master = Files.writeString(dir.resolve("master.ozr"),
                report.replace("SUBREPORTNAME=\"Detail\"", "SUBREPORTTEMPLATENAME=\"" + dir.resolve("detail.ozr") + "\"")
                        .replaceFirst("(?s)<REPORTINFO NAME=\"Detail\">.*?</REPORTINFO>\n", ""));
        ReportTemplateTest.export(master.toFile(), "pdf", dir);
        assertEquals("Departments\nSales\nIT\nItems\nPens 10\nPaper 20\nEnd\f", pdfText(dir));
        // without FORCENEWPAGE="false" the report goes on a page of its own after the master's, which goes on with its tail
        Files.writeString(master, Files.readString(master).replace(" FORCENEWPAGE=\"false\"", ""));
        ReportTemplateTest.export(master.toFile(), "pdf", dir);
        assertEquals("Departments\nSales\nIT\fItems\nPens 10\nPaper 20\fDepartments\nEnd\f", pdfText(dir));
    }

    @Test
    void drawsPieSlices(@TempDir Path dir) throws Exception {
        export("/reports/pie.ozr", "png", dir);
        BufferedImage image = ImageIO.read(dir.resolve("out.png").toFile());
        int[] colors = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00 };
        double[] values = { 12, 36, 24, 48 };
        int[] counts = new int[colors.length];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                for (int c = 0; c < colors.length; c++) {
                    if ((image.getRGB(x, y) & 0xffffff) == colors[c]) {
                        counts[c]++;
                    }
                }
            }
        }
        assertTrue(counts[0] > 1000, "slices drawn: " + counts[0]);
        for (int c = 1; c < colors.length; c++) {
            assertEquals(values[c] / values[0], counts[c] / (double) counts[0], 0.1); // areas as the values
        }
    }

    @Test
    void drawsChartWithoutLabelTemplates(@TempDir Path dir) throws Exception {
        export("/reports/chartnolabels.ozr", "png", dir); // chart.ozr without its CHARTLABEL elements
        BufferedImage image = ImageIO.read(dir.resolve("out.png").toFile());
        List<Integer> bars = new ArrayList<>(); // red pixels of each bar, from the top
        int run = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            int red = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                red += (image.getRGB(x, y) & 0xffffff) == 0xff0000 ? 1 : 0;
            }
            if (red > 0) {
                run = Math.max(run, red); // the bar's length (its rows round apart by one)
            } else if (run > 0) {
                bars.add(run);
                run = 0;
            }
        }
        assertEquals(3, bars.size(), "bars " + bars);
        assertEquals(3.0, bars.get(0) / (double) bars.get(2), 0.1); // Carol 30 over Alice 10
    }

    @Test
    void drawsChartOfTwoValueColumns(@TempDir Path dir) throws Exception {
        export("/reports/charttwovalues.ozr", "png", dir); // amount (red) 10, 20, 30 and other (blue) 5, 15, 25 by name
        BufferedImage image = ImageIO.read(dir.resolve("out.png").toFile());
        int red = 0;
        int blue = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                red += (image.getRGB(x, y) & 0xffffff) == 0xff0000 ? 1 : 0;
                blue += (image.getRGB(x, y) & 0xffffff) == 0x0000ff ? 1 : 0;
            }
        }
        assertTrue(red > 1000, "red drawn: " + red);
        assertEquals(45 / 60.0, blue / (double) red, 0.05); // the two series' bars as their sums
    }

    /** The bars (red, blue) of dir/out.svg as colour@x, in the order drawn. */
    static List<String> bars(Path dir) throws Exception {
        List<String> bars = new ArrayList<>();
        Matcher bar = Pattern.compile("<rect x=\"([\\d.]+)\"[^>]*fill=\"#(ff0000|0000ff)\"/>").matcher(Files.readString(dir.resolve("out.svg")));
        while (bar.find()) {
            bars.add(bar.group(2) + "@" + bar.group(1));
        }
        return bars;
    }

    @Test
    void drawsBarSeriesSideBySideUnlessStacked(@TempDir Path dir) throws Exception {
        export("/reports/charttwovalues.ozr", "svg", dir); // no STACK_MODE: each series' bar from the axis
        assertEquals(List.of("ff0000@30", "0000ff@30", "ff0000@30", "0000ff@30", "ff0000@30", "0000ff@30"), bars(dir));
        assertTrue(Files.readString(dir.resolve("out.svg")).contains("width=\"369\" height=\"20\" fill=\"#ff0000\""),
                "Carol's 30 spans the whole value axis (369 pt), not half of it as when the axis fit the sums");
        Path stacked = Files.writeString(dir.resolve("stacked.ozr"),
                Files.readString(ReportTemplateTest.resource("/reports/charttwovalues.ozr").toPath()).replace("CHART_TYPE", "STACK_MODE=\"2\" CHART_TYPE"));
        ReportTemplateTest.export(stacked.toFile(), "svg", dir); // blue on red: from 10, 20, 30 (61.5 a ten)
        assertEquals(List.of("ff0000@30", "0000ff@91.5", "ff0000@30", "0000ff@153", "ff0000@30", "0000ff@214.5"), bars(dir));
    }

    @Test
    void drawsGanttBars(@TempDir Path dir) throws Exception {
        export("/reports/gantt.ozr", "svg", dir);
        String svg = Files.readString(dir.resolve("out.svg"));
        // the day titles: a cell (its rectangle, clip and text) per day
        Map<Double, String> days = new HashMap<>();
        Matcher day = Pattern.compile("<rect x=\"([\\d.]+)\"[^>]*fill=\"#ffffff\"/>\\s*<clipPath[^>]*><rect[^>]*/>\\s*</clipPath>"
                + "\\s*<g[^>]*>\\s*<text[^>]*>(\\d+)</text>").matcher(svg);
        while (day.find()) {
            days.put(Double.valueOf(day.group(1)), day.group(2));
        }
        // the bars, filled rectangles (black by default): the days each spans
        List<String> bars = new ArrayList<>();
        Matcher bar = Pattern.compile("<rect x=\"([\\d.]+)\"[^>]*width=\"([\\d.]+)\"[^>]*fill=\"#000000\"/>").matcher(svg);
        while (bar.find()) {
            double x = Double.parseDouble(bar.group(1));
            bars.add(days.get(x) + "-" + days.get(x + Double.parseDouble(bar.group(2)) - 20)); // day columns of 20
        }
        assertEquals(List.of("1-3", "1-4", "4-8", "5-9", "9-10", "10-10"), bars); // plan and result of each task
    }

    @Test
    void listsDataBandRowsBelowTable(@TempDir Path dir) throws Exception {
        export("/reports/tableband.ozr", "txt", dir);
        List<String> lines = Files.readAllLines(dir.resolve("out.txt"));
        // the table's last row, then the data band, a row a line (not beside the table, not its last row each time)
        assertEquals(List.of("Dave\t40", "Alice\tSales", "Bob\tSales", "Carol\tIT", "Dave\tIT"), lines.subList(lines.size() - 5, lines.size()));
    }
}
