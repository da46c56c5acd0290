package oz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.client.shape.BaseBand;
import app.client.shape.CellShape;
import app.client.shape.DataBandShape;
import app.client.shape.ReportPage;
import app.client.shape.ServiceDescriptor;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeLayout;
import app.client.shape.ShapeState;
import app.core.ObjectList;
import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.cframework.cp.client.OZCSVDataInfo;
import oz.client.canvas.PageRenderer;
import oz.viewer.ViewerFixture;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ViewerContext;

/**
 * A file-based report (reports/basic.ozr: title band, CSV data band) opened the way
 * the viewer opens it: the engine's controller builds a document view, sendReport reads the
 * template (ReportLoader -> ReportTemplateParser), lays it out into pages and the page is drawn as
 * the page view draws it; group.ozr adds a group band, table.ozr a table (tablelong.ozr over two
 * pages), region.ozr a region in a data band, sideband.ozr a side band (sidebandbreak.ozr going
 * on to the next page), long.ozr runs over two pages, summary.ozr sums in a data-footer band,
 * pagenumber.ozr numbers its two pages in a page footer; notitle.ozr (basic.ozr without its title
 * band) goes through the export command line, as do system.ozr (today's date and time in its title)
 * and elements.ozr (formats, circle, image, HTML text, group names, expression) to txt and png.
 */
public class ReportTemplateTest {
    private static DocumentView view;

    @BeforeAll
    static void openReport() throws Exception {
        view = open("/reports/basic.ozr");
    }

    /** Opens a report of the test resources as the viewer does and waits for its pages. */
    public static DocumentView open(String resource) throws Exception {
        File ozr = new File(ReportTemplateTest.class.getResource(resource).toURI());
        ViewerContext context = new ViewerContext();
        ReportController controller = ViewerFixture.openController(ozr, "", true, context); // an API run
        DocumentView view = controller.buildDocument(context, false);
        assertTrue(controller.sendReport(view, new StringMap()));
        PageManager pages = view.getRenderer();
        for (int i = 0; i < 200 && pages.isPendingRender(); i++) {
            Thread.sleep(50);
        }
        return view;
    }

    static CellShape cell(ObjectList shapes, String name) {
        for (int i = 0; i < shapes.size(); i++) {
            if (((ShapeComponent) shapes.get(i)).getName().equals(name)) {
                return (CellShape) shapes.get(i);
            }
        }
        throw new AssertionError("no shape " + name);
    }

    static List<String> texts(ReportPage page, String name) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < page.getChildren().size(); i++) {
            ShapeComponent shape = (ShapeComponent) page.getChildren().get(i);
            if (shape.getName().equals(name)) {
                texts.add(((CellShape) shape).getText());
            }
        }
        return texts;
    }

    @Test
    void readsTemplate() {
        ShapeDocument report = (ShapeDocument) view.getLayer().children.get(0);
        ServiceDescriptor data = (ServiceDescriptor) report.getFormDefinitions().get(0);
        assertEquals("DataService", data.getName());
        assertTrue(data.serviceInfos.get(0) instanceof OZCSVDataInfo);
        ShapeLayout layout = (ShapeLayout) report.getChildren().get(0);
        BaseBand title = layout.getHeaderBand();
        assertEquals("Title", title.getName());
        assertEquals("Staff Report", cell(title.getChildren(), "TitleLabel").getText());
        DataBandShape band = (DataBandShape) layout.getDataBands().get(0);
        CellShape amount = cell(band.getChildren(), "AmountField");
        assertEquals("DataService/staff/amount", amount.getDataField() + "/" + amount.getFieldLabel() + "/" + amount.getFieldName());
    }

    @Test
    void laysOutRows() {
        PageManager pages = view.getRenderer();
        assertEquals(1, pages.getPageCount(false));
        ReportPage page = pages.getPageAt(0, false);
        assertEquals(List.of("Staff Report"), texts(page, "TitleLabel"));
        assertEquals(List.of("Alice", "Bob", "Carol"), texts(page, "NameField"));
        assertEquals(List.of("10", "20", "30"), texts(page, "AmountField"));
        CellShape first = cell(page.getChildren(), "NameField");
        assertEquals(30.0, first.getLeft(), 1.0); // left margin 20 + 10
        assertEquals(60.0, first.getTop(), 1.0);  // top margin 20 + title band 40
    }

    @Test
    void laysOutGroups() throws Exception {
        // reports/group.ozr: a group band on dept over the data band; a header per distinct value
        ReportPage page = open("/reports/group.ozr").getRenderer().getPageAt(0, false);
        List<String> flow = new ArrayList<>();
        List<Double> tops = new ArrayList<>();
        for (int i = 0; i < page.getChildren().size(); i++) {
            ShapeComponent shape = (ShapeComponent) page.getChildren().get(i);
            if (shape.getName().equals("DeptField") || shape.getName().equals("NameField")) {
                flow.add(((CellShape) shape).getText());
                tops.add(shape.getTop());
            }
        }
        assertEquals(List.of("Sales", "Alice", "Bob", "IT", "Carol"), flow);
        assertEquals(List.of(59.0, 84.0, 104.0, 124.0, 149.0), tops); // header 25, rows 20
        // a calculated field of the data set (FORMCALCULATEFIELD, OZ-Script) on each row
        assertEquals(List.of("20", "40", "60"), texts(page, "DoubleField"));
    }

    @Test
    void laysOutTable() throws Exception {
        // reports/table.ozr: a table (title row, one bound row) in the data band's header band
        ReportPage page = open("/reports/table.ozr").getRenderer().getPageAt(0, false);
        assertEquals(List.of("Alice", "Bob", "Carol"), texts(page, "NameCell"));
        assertEquals(List.of("10", "20", "30"), texts(page, "AmountCell"));
        List<Double> tops = new ArrayList<>();
        for (int i = 0; i < page.getChildren().size(); i++) {
            ShapeComponent shape = (ShapeComponent) page.getChildren().get(i);
            if (shape.getName().equals("NameCell")) {
                tops.add(shape.getTop());
            }
        }
        assertEquals(List.of(89.0, 109.0, 129.0), tops); // under the title row at 69
        assertEquals(229.0, cell(page.getChildren(), "AmountCell").getLeft(), 0.5); // beside the name
        assertEquals(100.0, cell(page.getChildren(), "AmountTitle").getWidth(), 0.5);
    }

    @Test
    void continuesTableBelowPageHeader() throws Exception {
        // reports/tablelong.ozr: the table over 60 rows; page 2 repeats the title band (40) and
        // the continued rows start below it (margin 20 + 40), not at the page top
        PageManager pages = open("/reports/tablelong.ozr").getRenderer();
        assertEquals(2, pages.getPageCount(false));
        ReportPage next = pages.getPageAt(1, false);
        assertEquals(List.of("Staff Table"), texts(next, "TitleLabel"));
        assertEquals("P37", texts(next, "NameCell").get(0));
        assertEquals(59.0, cell(next.getChildren(), "NameCell").getTop(), 0.5);
    }

    @Test
    void laysOutRegionRows() throws Exception {
        // reports/region.ozr: each dept row (band of 120 from 60) holds a region at 20 that lists
        // the five rows of another data set one under another
        ReportPage page = open("/reports/region.ozr").getRenderer().getPageAt(0, false);
        List<String> flow = new ArrayList<>();
        List<Double> tops = new ArrayList<>();
        for (int i = 0; i < page.getChildren().size(); i++) {
            ShapeComponent shape = (ShapeComponent) page.getChildren().get(i);
            if (shape.getName().equals("DeptField") || shape.getName().equals("NameField")) {
                flow.add(((CellShape) shape).getText());
                tops.add(shape.getTop());
            }
        }
        assertEquals(List.of("Sales", "Alice", "Bob", "Carol", "Dave", "Eve", "IT", "Alice", "Bob", "Carol", "Dave", "Eve"), flow);
        for (int i = 0; i < tops.size(); i++) {
            assertEquals(59.0 + 20 * i, tops.get(i), 0.5); // 20 apart: region rows fill the band
        }
    }

    @Test
    void laysOutSideBandRows() throws Exception {
        // reports/sideband.ozr: under a title band of 40, a side band whose data expander repeats
        // one copy (80 wide) per staff row, side by side across the page
        ReportPage page = open("/reports/sideband.ozr").getRenderer().getPageAt(0, false);
        assertEquals(List.of("Alice", "Bob", "Carol"), texts(page, "NameField"));
        assertEquals(List.of("10", "20", "30"), texts(page, "AmountField"));
        CellShape title = cell(page.getChildren(), "TitleLabel"); // at 10,5 in its band
        List<String> places = new ArrayList<>();
        for (int i = 0; i < page.getChildren().size(); i++) {
            ShapeComponent shape = (ShapeComponent) page.getChildren().get(i);
            if (shape.getName().equals("NameField")) {
                places.add((shape.getLeft() - title.getLeft() + 10) + "," + (shape.getTop() - title.getTop() + 5));
            }
        }
        assertEquals(List.of("0.0,40.0", "80.0,40.0", "160.0,40.0"), places);
        CellShape next = cell(page.getChildren(), "RowField"); // the data band after it, at 10,0
        assertEquals("10.0,80.0", (next.getLeft() - title.getLeft() + 10) + "," + (next.getTop() - title.getTop() + 5));
    }

    @Test
    void restartsSideBandAtLeftOnNextPage() throws Exception {
        // reports/sidebandbreak.ozr: the side band (leading band 60 wide, copies 80 wide, trailing
        // band 30 high) comes at 739 under three data rows of 233; its copies do not fit above the
        // trailing band, so they go to page 2, which starts again at the left with the leading band
        PageManager pages = open("/reports/sidebandbreak.ozr").getRenderer();
        assertEquals(2, pages.getPageCount(false));
        ReportPage page = pages.getPageAt(1, false);
        assertEquals(List.of("Alice", "Bob", "Carol"), texts(page, "NameField"));
        double left = cell(page.getChildren(), "TitleLabel").getLeft() - 10;
        assertEquals(0.0, cell(page.getChildren(), "HeadLabel").getLeft() - left, 0.01);
        assertEquals(60.0, cell(page.getChildren(), "NameField").getLeft() - left, 0.01);
    }

    @Test
    void summarizesRowsInFooter() throws Exception {
        // reports/summary.ozr: a data-footer band (BANDTYPE 7) sums (SUMMRYTYPE 1) and counts (6)
        // the crates of the five rows; a summary label in the group header, before DeptField,
        // leaves the cursor on its own group
        ReportPage page = open("/reports/summary.ozr").getRenderer().getPageAt(0, false);
        assertEquals(List.of("104.0"), texts(page, "SumLabel"));
        assertEquals(List.of("5"), texts(page, "CountLabel"));
        assertEquals(List.of("Sales", "IT"), texts(page, "DeptField"));
    }

    @Test
    void breaksPages() throws Exception {
        // 60 rows of 20 under a title band of 40: 38 fit on the A4 page's 802, the rest go on
        PageManager pages = open("/reports/long.ozr").getRenderer();
        assertEquals(2, pages.getPageCount(false));
        assertEquals(38, texts(pages.getPageAt(0, false), "NameField").size());
        List<String> next = texts(pages.getPageAt(1, false), "NameField");
        assertEquals(22, next.size());
        assertEquals("P39", next.get(0));
    }

    @Test
    void numbersPagesInFooter() throws Exception {
        // reports/pagenumber.ozr: rows of 300 over two pages, a page footer "Sheet [Page_Number] of [Total_Page]"
        PageManager pages = open("/reports/pagenumber.ozr").getRenderer();
        assertEquals(2, pages.getPageCount(false));
        assertEquals(List.of("1"), texts(pages.getPageAt(0, false), "PageLabel"));
        assertEquals(List.of("2"), texts(pages.getPageAt(1, false), "PageLabel"));
        assertEquals(List.of("2"), texts(pages.getPageAt(1, false), "TotalLabel"));
    }

    @Test
    void exportsWithoutTitleBand(@TempDir Path dir) throws Exception {
        // reports/notitle.ozr: the data band alone; the export's first pass (before the data) lays out
        // no page, and the export still writes the rows
        export("/reports/notitle.ozr", "txt", dir);
        assertEquals(List.of("Alice\t10", "Bob\t20", "Carol\t30"), Files.readAllLines(dir.resolve("out.txt")));
    }

    @Test
    void exportsSystemDateAndTime(@TempDir Path dir) throws Exception {
        // reports/system.ozr: OZSYSTEMLABELs of today's date and the time in the title band
        export("/reports/system.ozr", "txt", dir);
        String line = Files.readAllLines(dir.resolve("out.txt")).get(0);
        assertTrue(line.matches(".*" + Year.now() + "\t\\d{1,2}:\\d\\d:\\d\\d.*"), line);
    }

    @Test
    void exportsReportElements(@TempDir Path dir) throws Exception {
        // reports/elements.ozr: a label with FORMAT, a circle, an image file, an HTML label
        // (PAINTTYPE 8) in bold beside a plain and a bold (FONTSTYLE 1) label of its text, group
        // names in a group band, an expression of the row's field
        // (EXP "set.field * 10 + 7"), a data field with FORMAT, a filled rectangle and a label
        // whose text holds entities (&amp; &lt;, which the parser hands over in chunks)
        File ozr = dir.resolve("elements.ozr").toFile();
        Files.writeString(ozr.toPath(), Files.readString(resource("/reports/elements.ozr").toPath()).replace("@DIR@", dir.toString()));
        BufferedImage green = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = green.createGraphics();
        g.setColor(new Color(0, 200, 0));
        g.fillRect(0, 0, 40, 40);
        ImageIO.write(green, "png", dir.resolve("green.png").toFile());
        export(ozr, "txt", dir);
        assertEquals(List.of("1,234,567\tHtmlBold", "HtmlBold", "HtmlBold\tA & B < C", "East", "Apple\t37\t1,234,567", "Pear\t47\t20", "West", "Plum\t57\t30",
                "Fig\t67\t40"), Files.readAllLines(dir.resolve("out.txt")));
        export(ozr, "png", dir);
        BufferedImage page = ImageIO.read(dir.resolve("out.png").toFile()); // 4/3 pixel a point
        assertEquals(0x0000ff, page.getRGB(227, 73) & 0xffffff, "circle filled at its centre");
        assertEquals(0xffffff, page.getRGB(190, 37) & 0xffffff, "circle's box corner left white");
        assertEquals(0x00c800, page.getRGB(310, 50) & 0xffffff, "image drawn");
        assertEquals(0x0000ff, page.getRGB(706, 60) & 0xffffff, "rectangle filled at its centre");
        // inside the frames of the HTML label (<b>), the plain label and the FONTSTYLE 1 label below it
        int html = darkPixels(page, 376, 36, 261, 21), plain = darkPixels(page, 376, 64, 261, 21), bold = darkPixels(page, 376, 92, 261, 21);
        assertTrue(Math.min(html, bold) > plain * 1.25, "bold text bolder than plain: " + html + ", " + bold + " against " + plain);
    }

    @Test
    void exportsExpressionOperatorsLeftToRight(@TempDir Path dir) throws Exception {
        // reports/elements.ozr with the expression "sales.qty - 2 * 3 + 4": the product first, then
        // - and + from the left (qty 3 gives 1, not 3 - (6 + 4))
        File ozr = dir.resolve("elements.ozr").toFile();
        Files.writeString(ozr.toPath(), Files.readString(resource("/reports/elements.ozr").toPath()).replace("@DIR@", dir.toString())
                .replace("sales.qty * 10 + 7", "sales.qty - 2 * 3 + 4"));
        export(ozr, "txt", dir);
        List<String> lines = Files.readAllLines(dir.resolve("out.txt"));
        assertEquals(List.of("Apple\t1\t1,234,567", "Pear\t2\t20"), lines.subList(4, 6));
        assertEquals(List.of("Plum\t3\t30", "Fig\t4\t40"), lines.subList(7, 9));
    }

    @Test
    void htmlLabelFontSizeStepsFromTheCurrentSize(@TempDir Path dir) throws Exception {
        // an HTML label (PAINTTYPE 8) with <font size="+1"> beside a plain label of FONTSIZE 10: one
        // step up is larger than the plain text, not a third of it
        File ozr = dir.resolve("fontstep.ozr").toFile();
        Files.writeString(ozr.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<OZREPORT NAME=\"fontstep\" VERSION=\"6.0\" PAPERSIZE=\"9\" PAPERWIDTH=\"595\" PAPERHEIGHT=\"842\" LEFTMARGIN=\"20\" TOPMARGIN=\"20\" RIGHTMARGIN=\"20\" BOTTOMMARGIN=\"20\">\n"
                + "<REPORTINFO NAME=\"ReportTemplate\"><OZBAND NAME=\"Title\" BANDTYPE=\"1\" LEFT=\"0\" TOP=\"0\" WIDTH=\"555\" HEIGHT=\"100\">\n"
                + "<OZLABEL NAME=\"Html\" LEFT=\"10\" TOP=\"5\" WIDTH=\"300\" HEIGHT=\"40\" FONTSIZE=\"10\" PAINTTYPE=\"8\"><![CDATA[<font size=\"+1\">Bigger</font>]]></OZLABEL>\n"
                + "<OZLABEL NAME=\"Plain\" LEFT=\"10\" TOP=\"50\" WIDTH=\"300\" HEIGHT=\"40\" FONTSIZE=\"10\">Plain</OZLABEL>\n"
                + "</OZBAND></REPORTINFO></OZREPORT>\n");
        export(ozr, "svg", dir);
        String svg = Files.readString(dir.resolve("out.svg"));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("font-size=\"([\\d.]+)\"[^>]*>(Bigger|Plain)<").matcher(svg);
        java.util.Map<String, Double> sizes = new java.util.HashMap<>();
        while (m.find())
            sizes.put(m.group(2), Double.parseDouble(m.group(1)));
        assertEquals(2, sizes.size(), svg);
        assertTrue(sizes.get("Bigger") > sizes.get("Plain"), sizes.toString());
    }

    static File resource(String resource) throws Exception {
        return new File(ReportTemplateTest.class.getResource(resource).toURI());
    }

    static void export(String resource, String format, Path dir) throws Exception {
        export(resource(resource), format, dir);
    }

    /** Exports a report through the export command line as out.FORMAT in dir. */
    static void export(File ozr, String format, Path dir) throws Exception {
        System.setProperty("oz.wlist.allow", ozr.getParent() + "," + dir);
        Path params = dir.resolve("params.txt");
        Files.write(params, List.of("connection.reportname=" + ozr, "repository_agent.local.root_path=/", "applet.isframe=false",
                "viewer.isframe=false", "viewer.mode=export", "export.mode=silent", "viewer.errorcommand=true",
                "export.format=" + format, "export.path=" + dir, "export.filename=out"));
        OZReportAPI.main(new String[] {params.toString()});
    }

    @Test
    void drawsPage() {
        ReportPage page = view.getRenderer().getPageAt(0, false);
        BufferedImage image = paint(page);
        CellShape title = cell(page.getChildren(), "TitleLabel");
        assertTrue(darkPixels(image, title) > 50, "title text drawn");
        assertTrue(darkPixels(image, cell(page.getChildren(), "NameField")) > 10, "field text drawn");
        assertEquals(0, darkPixels(image, 400, 300, 150, 400), "nothing below the rows");
    }

    /** The page drawn on the Java2D canvas as the page view draws it, on white. */
    public static BufferedImage paint(ReportPage page) {
        ShapeState report = page.document.settings;
        BufferedImage image = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 595, 842);
        page.paint(new PageRenderer(g, report.properties, false, report.getLayoutMode(), report.styleMask, report.getRowHeight()));
        g.dispose();
        return image;
    }

    private static int darkPixels(BufferedImage image, ShapeComponent shape) {
        // inside the frame, so only the text counts
        return darkPixels(image, (int) shape.getLeft() + 2, (int) shape.getTop() + 2, (int) shape.getWidth() - 4, (int) shape.getHeight() - 4);
    }

    private static int darkPixels(BufferedImage image, int x, int y, int w, int h) {
        int dark = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if ((image.getRGB(i, j) & 0xff) < 128) {
                    dark++;
                }
            }
        }
        return dark;
    }
}
