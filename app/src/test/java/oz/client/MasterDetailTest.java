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
 * Master-detail through the export command line (txt) on reports/orders.ozr: orders (1 Ames,
 * 2 Baker, 3 Chu) with a detail band of lines (Pear 4, Apple 5, Plum 6, Kiwi 7, Fig 8, Lime 9)
 * named in the master band's SUBDATALIST.
 */
class MasterDetailTest {

    /**
     * A detail band without a key (no UMDFIELDLIST) whose set is not linked under the master reads
     * its own rows under each order: the master's row is no section of that set (the export ended
     * with ArrayIndexOutOfBoundsException 1).
     */
    @Test
    void detailBandWithoutKeyListsItsRowsUnderEachMasterRow(@TempDir Path dir) throws Exception {
        String ozr = Files.readString(Paths.get("src/test/resources/reports/orders.ozr"))
                .replace(" CHECKINMASTER=\"true\" UMDFIELDLIST=\"oid#%$oz*&amp;^ref\"", "");
        Path report = Files.writeString(dir.resolve("orders.ozr"), ozr);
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
        assertFalse(printed.toString("UTF-8").contains("<oz app error>"), printed.toString("UTF-8"));
        String lines = "Pear\t4\nApple\t5\nPlum\t6\nKiwi\t7\nFig\t8\nLime\t9\n39.0\n";
        assertEquals("Ames\n" + lines + "Baker\n" + lines + "Chu\n" + lines.trim(),
                Files.readString(dir.resolve("out.txt"), StandardCharsets.UTF_8).replace("\r", "").trim());
    }
}
