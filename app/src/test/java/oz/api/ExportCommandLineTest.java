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
 * error prints its code and detail; a header report, an alternative report and the report's
 * parameters reach the output; a child report (viewer.childcount, child1.*) is exported after its
 * parent, or appended to its file (export.saveonefile); the post-initialize scripts run, beside the
 * report's own event scripts too, and so do the post-end-bind scripts once the rows are bound; a script
 * reads the participant.
 */
class ExportCommandLineTest {

    /** the text export of the test report named, with more parameter lines */
    private static String exportText(Path dir, String report, String... lines) throws Exception {
        Path ozr = dir.resolve(report);
        try (InputStream in = ExportCommandLineTest.class.getResourceAsStream("/api/" + report)) {
            Files.copy(in, ozr);
        }
        System.setProperty("oz.wlist.allow", dir.toString());
        run(dir.resolve("params.txt"), "connection.reportname=" + ozr, "repository_agent.local.root_path=/",
                "applet.isframe=false", "viewer.isframe=false", "viewer.mode=export", "export.mode=silent", "export.format=txt",
                "export.path=" + dir, "export.filename=out", String.join("\r\n", lines));
        return new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
    }

    @Test
    void headerReportTakesTheTitlesPlace(@TempDir Path dir) throws Exception {
        Files.copy(ExportCommandLineTest.class.getResourceAsStream("/api/header.ozr"), dir.resolve("header.ozr"));
        String text = exportText(dir, "label.ozr", "connection.headerreportname=" + dir.resolve("header.ozr"));
        assertTrue(text.contains("Header Report Kestrel") && !text.contains("Staff Report"), text);
        assertTrue(text.contains("Alice") && text.contains("Carol"), text);
    }

    /** alternativereportoption=report: the alternative's layout of the same name replaces the report's */
    @Test
    void alternativeReportReplacesTheLayout(@TempDir Path dir) throws Exception {
        Files.copy(ExportCommandLineTest.class.getResourceAsStream("/api/header.ozr"), dir.resolve("header.ozr"));
        String text = exportText(dir, "label.ozr", "connection.alternativereportname=" + dir.resolve("header.ozr"),
                "connection.alternativereportoption=report");
        assertTrue(text.contains("Header Report Kestrel") && !text.contains("Staff Report") && !text.contains("Alice"), text);
    }

    /** export.saveonefile: the txt file holds the five pages of depot.ozr and then its child's page (it was left empty) */
    @Test
    void saveOneFileWritesTheTextOfTheReportAndItsChild(@TempDir Path dir) throws Exception {
        Files.copy(ExportCommandLineTest.class.getResourceAsStream("/api/harvest.ozr"), dir.resolve("harvest.ozr"));
        String text = exportText(dir, "depot.ozr", "export.saveonefile=true", "global.inheritparameter=true",
                "viewer.childcount=1", "child1.connection.reportname=" + dir.resolve("harvest.ozr"));
        assertTrue(text.startsWith("Depot") && text.indexOf("Bin40") > 0 && text.indexOf("Oats") > text.indexOf("Bin40"), text);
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
                "export.mode=silent",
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
        System.setProperty("oz.wlist.allow", report.getParent() + "," + dir);
        String printed = run(dir.resolve("params.txt"), "connection.reportname=" + report, "repository_agent.local.root_path=/",
                "applet.isframe=false", "viewer.isframe=false", "viewer.mode=export", "export.mode=silent", "viewer.errorcommand=true",
                "export.format=pdf", "export.path=" + dir, "export.filename=out");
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

    /** viewer.participant: the participant a report's script asks for (GetParticipant) */
    @Test
    void participantReachesTheScript(@TempDir Path dir) throws Exception {
        assertTrue(exportText(dir, "participant.ozr", "viewer.participant=Kestrel").contains("for Kestrel"));
    }

    /** viewer.postinitializeshim and viewer.postinitialize_eventscript run as the report is initialised */
    @Test
    void postInitializeScriptsRun(@TempDir Path dir) throws Exception {
        String printed = runWithPostInitializeScripts(dir, "label.ozr");
        assertTrue(printed.contains("Kestrel event") && printed.contains("Kestrel shim"), printed);
    }

    /** they run too when the report has event scripts of its own (a label's OnBind), which still run */
    @Test
    void postInitializeScriptsRunBesideTheReportsEventScripts(@TempDir Path dir) throws Exception {
        String printed = runWithPostInitializeScripts(dir, "participant.ozr");
        assertTrue(printed.contains("Kestrel event") && printed.contains("Kestrel shim"), printed);
        assertTrue(new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8).contains("for Kestrel"));
    }

    /** the post-end-bind scripts run too, once the report's rows are bound */
    @Test
    void postEndBindScriptsRunBesideTheReportsEventScripts(@TempDir Path dir) throws Exception {
        String printed = runWithPostInitializeScripts(dir, "participant.ozr",
                "viewer.postendbind_eventscript=_INFO(\"Kestrel bound\");", "viewer.postendbindshim=_INFO(\"Kestrel shim bound\");");
        assertTrue(printed.contains("Kestrel bound") && printed.contains("Kestrel shim bound"), printed);
        assertTrue(printed.indexOf("Kestrel shim bound") > printed.indexOf("Kestrel shim"), printed);
    }

    /** what the txt export of the test report named printed and logged, with both post-initialize scripts and more lines */
    private static String runWithPostInitializeScripts(Path dir, String report, String... more) throws Exception {
        Files.copy(ExportCommandLineTest.class.getResourceAsStream("/api/" + report), dir.resolve(report));
        System.setProperty("oz.wlist.allow", dir.toString());
        // _INFO logs through the API's logger: standard output, or log4j once a server run has set it
        java.io.StringWriter logged = new java.io.StringWriter();
        org.apache.log4j.WriterAppender appender = new org.apache.log4j.WriterAppender(new org.apache.log4j.SimpleLayout(), logged);
        org.apache.log4j.Logger.getRootLogger().addAppender(appender);
        try {
            return run(dir.resolve("params.txt"), "connection.reportname=" + dir.resolve(report),
                    "repository_agent.local.root_path=/", "applet.isframe=false", "viewer.isframe=false", "viewer.mode=export",
                    "export.mode=silent", "export.format=txt", "export.path=" + dir, "export.filename=out", "viewer.participant=Kestrel",
                    "viewer.postinitialize_eventscript=_INFO(\"Kestrel event\");", "viewer.postinitializeshim=_INFO(\"Kestrel shim\");",
                    String.join("\r\n", more)) + logged;
        } finally {
            org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
        }
    }

    @Test
    void errorPrintsItsCodeAndDetail(@TempDir Path dir) throws Exception {
        System.setProperty("oz.wlist.allow", dir.toString());
        String text = run(dir.resolve("params.txt"), "connection.reportname=" + dir.resolve("none.ozr"),
                "repository_agent.local.root_path=/", "applet.isframe=false", "viewer.isframe=false",
                "viewer.mode=export", "export.mode=silent", "viewer.errorcommand=true", "export.format=pdf", "export.path=" + dir,
                "export.filename=out");
        assertTrue(text.contains("<oz app error>\n1020070004\n"), text);
        assertTrue(text.contains("Could not open url \"" + dir.resolve("none.ozr")), text);
    }

    /** runs the command line on a parameter file of the lines; what it printed */
    private static String run(Path paramFile, String... lines) throws Exception {
        Files.write(paramFile, String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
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

    @Test
    void childReportIsExportedAfterItsParent(@TempDir Path dir) throws Exception {
        for (String name : new String[] { "depot.ozr", "harvest.ozr" })
            try (InputStream in = getClass().getResourceAsStream("/api/" + name)) {
                Files.copy(in, dir.resolve(name));
            }
        System.setProperty("oz.wlist.allow", dir.toString());
        // the child takes the run's settings (global.inheritparameter) and a file name of its own
        String[] lines = { "connection.reportname=" + dir.resolve("depot.ozr"), "repository_agent.local.root_path=/",
                "applet.isframe=false", "viewer.isframe=false", "viewer.mode=export", "export.mode=silent", "viewer.errorcommand=true",
                "export.format=pdf", "export.path=" + dir, "export.filename=out", "global.concatpage=true",
                "global.inheritparameter=true", "viewer.childcount=1", "child1.export.filename=harvest",
                "child1.connection.reportname=" + dir.resolve("harvest.ozr") };
        String text = run(dir.resolve("params.txt"), lines);
        assertFalse(text.contains("<oz app error>"), text);
        try (PDDocument depot = Loader.loadPDF(dir.resolve("out.pdf").toFile());
                PDDocument harvest = Loader.loadPDF(dir.resolve("harvest.pdf").toFile())) {
            assertEquals(5, depot.getNumberOfPages());
            assertTrue(new PDFTextStripper().getText(depot).contains("Bin40"));
            assertEquals(1, harvest.getNumberOfPages());
            assertTrue(new PDFTextStripper().getText(harvest).contains("Oats"));
        }
        // export.saveonefile (inherited by the child): both reports' pages in one file
        lines[13] = "export.saveonefile=true";
        assertFalse(run(dir.resolve("params.txt"), lines).contains("<oz app error>"));
        try (PDDocument both = Loader.loadPDF(dir.resolve("out.pdf").toFile())) {
            assertEquals(6, both.getNumberOfPages());
            String all = new PDFTextStripper().getText(both);
            assertTrue(all.contains("Bin40") && all.contains("Oats"), all);
        }
        // a child whose file does not exist: the run prints its error
        lines[lines.length - 1] = "child1.connection.reportname=" + dir.resolve("none.ozr");
        text = run(dir.resolve("params.txt"), lines);
        assertTrue(text.contains("Could not open url \"" + dir.resolve("none.ozr")), text);
    }
}
