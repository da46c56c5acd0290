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
 * Groups and master-detail through the export command line (txt): reports/stock.ozr groups items by kind
 * (Axe tool 3, Bolt part 40, Cog part 7, Drill tool 1, Epoxy glue 5, File tool 2); its group band
 * sums, counts and takes the largest qty of each group, its data band's footer sums and counts
 * (SUMMRYTYPE 16) all rows.
 */
class GroupBandTest {

    /** the text export of a test report with each pair of strings replaced in it */
    private static String export(Path dir, String name, String... replace) throws Exception {
        String ozr = Files.readString(Paths.get("src/test/resources/reports", name));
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

    /** SUMMRYTYPE 16 counts the rows as 6 does */
    @Test
    void summaryType16CountsTheRows(@TempDir Path dir) throws Exception {
        String text = export(dir, "stock.ozr");
        assertTrue(text.trim().endsWith("\t6"), text);
    }

    /** each group band sums, counts and takes the largest of its own group's rows, not of the groups' first rows */
    @Test
    void groupSummariesTakeTheGroupsRows(@TempDir Path dir) throws Exception {
        String text = export(dir, "stock.ozr");
        assertTrue(text.startsWith("tool\t3.0\t1\t3.0\nAxe\t3\npart\t47.0\t2\t40.0\nBolt\t40\nCog\t7\ntool\t1.0\t1\t1.0\n"
                + "Drill\t1\nglue\t5.0\t1\t5.0\nEpoxy\t5\ntool\t2.0\t1\t2.0\n"), text);
    }

    /** GROUPINGFIELDSORTSTATES orders the groups: Descending gives tool, part, glue, each with its own rows */
    @Test
    void groupSortOrdersTheGroups(@TempDir Path dir) throws Exception {
        String text = export(dir, "stock.ozr", "GROUPINGFIELDLIST=\"kind\"",
                "GROUPINGFIELDLIST=\"kind\" GROUPINGFIELDSORTSTATES=\"Descending\" GROUPINGFIELDSORTOPTIONS=\"Normal\"");
        assertTrue(text.matches("(?s)tool\t6.0\t3\t3.0\n((Axe|Drill|File)\t\\d+\n){3}part\t47.0\t2\t40.0\n"
                + "((Bolt|Cog)\t\\d+\n){2}glue\t5.0\t1\t5.0\nEpoxy\t5\n.*"), text);
    }

    /**
     * reports/orders.ozr: the detail band of lines (keyed on oid = ref, looked up in the master's
     * order) is laid out under each order of its master band, with its footer's subtotal
     */
    @Test
    void detailBandFollowsEachMasterRow(@TempDir Path dir) throws Exception {
        String text = export(dir, "orders.ozr");
        assertEquals("Ames\nApple\t5\nFig\t8\n13.0\nBaker\nPear\t4\nPlum\t6\nLime\t9\n19.0\nChu\nKiwi\t7\n7.0", text.trim());
    }

    /** a detail band without a key (no UMDFIELDLIST), its set not linked under the master, lists its own rows under each order */
    @Test
    void detailBandWithoutKeyListsItsRowsUnderEachMasterRow(@TempDir Path dir) throws Exception {
        String lines = "Pear\t4\nApple\t5\nPlum\t6\nKiwi\t7\nFig\t8\nLime\t9\n39.0\n";
        assertEquals("Ames\n" + lines + "Baker\n" + lines + "Chu\n" + lines.trim(),
                export(dir, "orders.ozr", " CHECKINMASTER=\"true\" UMDFIELDLIST=\"oid#%$oz*&amp;^ref\"", "").trim());
    }

    /**
     * reports/regioncity.ozr: region (North 1 2 4, South 8 16 32) over city; each region and city
     * band sums its own rows, and the footer of the city band (once a region) the region's rows
     */
    @Test
    void nestedGroupsAndTheInnerGroupsFooterSumTheirRows(@TempDir Path dir) throws Exception {
        String text = export(dir, "regioncity.ozr");
        assertTrue(text.startsWith("North\t7.0\t3\nOslo\t3.0\t2\n1\n2\nBergen\t4.0\t1\n4\ncityfoot\t7.0\n"
                + "South\t56.0\t3\nRome\t24.0\t2\n8\n16\nPisa\t32.0\t1\n32\ncityfoot\t56.0\nrowsfoot\t63.0"), text);
    }
}
