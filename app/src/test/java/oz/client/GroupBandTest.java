package oz.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.api.OZReportAPI;

/**
 * Groups through the export command line (txt): reports/stock.ozr groups items by kind
 * (Axe tool 3, Bolt part 40, Cog part 7, Drill tool 1, Epoxy glue 5, File tool 2); its group band
 * sums, counts and takes the largest qty of each group, its data band's footer sums and counts
 * (SUMMRYTYPE 16) all rows.
 */
class GroupBandTest {

    /** the text export of reports/stock.ozr with each pair of strings replaced in it */
    private static String export(Path dir, String... replace) throws Exception {
        String ozr = Files.readString(Paths.get("src/test/resources/reports/stock.ozr"));
        for (int i = 0; i < replace.length; i += 2)
            ozr = ozr.replace(replace[i], replace[i + 1]);
        Path report = Files.writeString(dir.resolve("stock.ozr"), ozr);
        System.setProperty("oz.wlist.allow", dir.toString());
        Files.writeString(dir.resolve("params.txt"), String.join("\r\n", "connection.reportname=" + report,
                "repository_agent.local.root_path=/", "applet.isframe=false", "viewer.isframe=false", "viewer.mode=export",
                "export.mode=silent", "viewer.errorcommand=true", "export.format=txt", "export.path=" + dir, "export.filename=out"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            OZReportAPI.main(new String[] { dir.resolve("params.txt").toString() });
        } finally {
            System.setOut(out);
        }
        Path txt = dir.resolve("out.txt");
        assertTrue(Files.isRegularFile(txt), printed.toString("UTF-8"));
        return Files.readString(txt, StandardCharsets.UTF_8).replace("\r", "");
    }

    /** SUMMRYTYPE 16 counts the rows as 6 does, beside the footer's sum */
    @Test
    void summaryType16CountsTheRows(@TempDir Path dir) throws Exception {
        String text = export(dir);
        assertTrue(text.trim().endsWith("58.0\t6"), text);
    }
}
