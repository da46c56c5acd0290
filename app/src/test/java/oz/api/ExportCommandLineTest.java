package oz.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The export command line: a parameter file naming a local report and the pdf format gives a PDF
 * with the report's text; with viewer.errorcommand an error prints its code and detail; a header
 * report and the report's parameters reach the output.
 */
class ExportCommandLineTest {

    /** the text export of the test report named, with more parameter lines */
    private static String exportText(Path dir, String report, String... lines) throws Exception {
        Path ozr = dir.resolve(report);
        try (InputStream in = ExportCommandLineTest.class.getResourceAsStream("/api/" + report)) {
            Files.copy(in, ozr);
        }
        String params = String.join("\r\n", "connection.reportname=" + ozr, "repository_agent.local.root_path=/",
                "applet.isframe=false", "viewer.isframe=false", "viewer.mode=export", "export.format=txt",
                "export.path=" + dir, "export.filename=out", String.join("\r\n", lines));
        Path paramFile = dir.resolve("params.txt");
        Files.write(paramFile, params.getBytes(StandardCharsets.UTF_8));
        System.setProperty("oz.wlist.allow", dir.toString());
        OZReportAPI.main(new String[] { paramFile.toString() });
        return new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
    }

    @Test
    void headerReportTakesTheTitlesPlace(@TempDir Path dir) throws Exception {
        Files.copy(ExportCommandLineTest.class.getResourceAsStream("/api/header.ozr"), dir.resolve("header.ozr"));
        String text = exportText(dir, "label.ozr", "connection.headerreportname=" + dir.resolve("header.ozr"));
        assertTrue(text.contains("Header Report Kestrel") && !text.contains("Staff Report"), text);
        assertTrue(text.contains("Alice") && text.contains("Carol"), text);
    }

    @Test
    void parametersReachTheReport(@TempDir Path dir) throws Exception {
        // two form parameters given at once; an argument the report does not have changes nothing
        String text = exportText(dir, "params.ozr", "connection.pcount=3", "connection.args1=owner=Quill",
                "connection.args2=color=red", "connection.args3=site=Harbour");
        assertTrue(text.contains("Quill") && text.contains("Harbour") && !text.contains("Nobody"), text);
    }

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

    @Test
    void errorPrintsItsCodeAndDetail(@TempDir Path dir) throws Exception {
        Path paramFile = dir.resolve("params.txt");
        Files.write(paramFile, String.join("\r\n", "connection.reportname=" + dir.resolve("none.ozr"),
                "repository_agent.local.root_path=/", "applet.isframe=false", "viewer.isframe=false",
                "viewer.mode=export", "viewer.errorcommand=true", "export.format=pdf", "export.path=" + dir,
                "export.filename=out").getBytes(StandardCharsets.UTF_8));
        System.setProperty("oz.wlist.allow", dir.toString());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            OZReportAPI.main(new String[] { paramFile.toString() });
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        assertTrue(text.contains("<oz app error>\n1020070004\n"), text);
        assertTrue(text.contains("Could not open url \"" + dir.resolve("none.ozr")), text);
    }
}
