package oz.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The export command line: a parameter file naming a local report and the pdf format gives a PDF
 * with the report's text; the page layout of reports/pagelayout.ozr; with viewer.errorcommand an
 * error prints its code and detail.
 */
class ExportCommandLineTest {

    @Test
    void parameterFileExportsLocalReportToPdf(@TempDir Path dir) throws Exception {
        Path report = dir.resolve("label.ozr");
        try (InputStream in = getClass().getResourceAsStream("/api/label.ozr")) {
            Files.copy(in, report);
        }
        String params = String.join("\r\n",
                "connection.reportname=" + report,
                "repository_agent.local.root_path=/",
                "applet.isframe=false",
                "viewer.isframe=false",
                "viewer.mode=export",
                "export.format=pdf",
                "export.path=" + dir,
                "export.filename=out");
        Path paramFile = dir.resolve("params.txt");
        Files.write(paramFile, params.getBytes(StandardCharsets.UTF_8));
        // API runs read local files only from the allowed paths
        System.setProperty("oz.wlist.allow", dir.toString());

        OZReportAPI.main(new String[] { paramFile.toString() });

        File pdf = dir.resolve("out.pdf").toFile();
        assertTrue(pdf.isFile(), "no PDF written");
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text.contains("Staff Report"), text);
            assertTrue(text.contains("Alice") && text.contains("Carol"), text);
        }
    }

    /**
     * A landscape report (legal paper given upright) is laid out across; its group band forces a
     * new page, so each team's header, the repeated data header and its 20 rows share a page; the
     * tail band (type 6) follows the rows of every page, and the run reports no error.
     */
    @Test
    void landscapeNewPagePerGroupAndTailBand(@TempDir Path dir) throws Exception {
        Path report = Paths.get("src/test/resources/reports/pagelayout.ozr").toAbsolutePath();
        Path paramFile = dir.resolve("params.txt");
        Files.write(paramFile, String.join("\r\n", "connection.reportname=" + report, "repository_agent.local.root_path=/",
                "applet.isframe=false", "viewer.isframe=false", "viewer.mode=export", "viewer.errorcommand=true",
                "export.format=pdf", "export.path=" + dir, "export.filename=out").getBytes(StandardCharsets.UTF_8));
        System.setProperty("oz.wlist.allow", report.getParent() + "," + dir);

        String printed = printedBy(paramFile);
        assertFalse(printed.contains("<oz app error>"), printed);
        try (PDDocument doc = Loader.loadPDF(dir.resolve("out.pdf").toFile())) {
            String[] teams = { "Alpha", "Beta", "Gamma" };
            assertEquals(teams.length, doc.getNumberOfPages());
            for (int i = 0; i < teams.length; i++) {
                PDRectangle box = doc.getPage(i).getMediaBox();
                assertEquals(1008f, box.getWidth());
                assertEquals(612f, box.getHeight());
                PDFTextStripper stripper = new PDFTextStripper();
                stripper.setSortByPosition(true);
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                String text = stripper.getText(doc).trim();
                String t = teams[i];
                assertTrue(text.matches("(?s)Staff Report\\s+NameHeader\\s+" + t + "\\s+" + t + "1 1\\s.*\\s" + t + "20 20\\s+TailText"), text);
            }
        }
    }

    @Test
    void errorPrintsItsCodeAndDetail(@TempDir Path dir) throws Exception {
        Path paramFile = dir.resolve("params.txt");
        Files.write(paramFile, String.join("\r\n", "connection.reportname=" + dir.resolve("none.ozr"),
                "repository_agent.local.root_path=/", "applet.isframe=false", "viewer.isframe=false",
                "viewer.mode=export", "viewer.errorcommand=true", "export.format=pdf", "export.path=" + dir,
                "export.filename=out").getBytes(StandardCharsets.UTF_8));
        System.setProperty("oz.wlist.allow", dir.toString());
        String text = printedBy(paramFile);
        assertTrue(text.contains("<oz app error>\n1020070004\n"), text);
        assertTrue(text.contains("Could not open url \"" + dir.resolve("none.ozr")), text);
    }

    /** Runs the command line on the parameter file and returns what it printed. */
    private static String printedBy(Path paramFile) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            OZReportAPI.main(new String[] { paramFile.toString() });
        } finally {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }
}
