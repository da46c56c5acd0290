package oz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.api.OZReportAPI;

/**
 * A join set (reports/join.ozr: kilns and firings joined on kid = fid, kname from the left, temp
 * from the right) exported through the export command line: a band over it lists the joined rows
 * under the title and the kilns band.
 */
class JoinSetTest {

    /**
     * Exports reports/join.ozr, with each text of the pairs (text, replacement) replaced, as txt and
     * returns the lines written.
     */
    static List<String> exportJoin(Path dir, String... replacements) throws Exception {
        String template = new String(JoinSetTest.class.getResourceAsStream("/reports/join.ozr").readAllBytes(), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2)
            template = template.replace(replacements[i], replacements[i + 1]);
        Path ozr = Files.writeString(dir.resolve("join.ozr"), template);
        System.setProperty("oz.wlist.allow", dir.toString());
        Path params = dir.resolve("params.txt");
        Files.write(params, List.of("connection.reportname=" + ozr, "repository_agent.local.root_path=/", "applet.isframe=false",
                "viewer.isframe=false", "viewer.mode=export", "export.mode=silent", "viewer.errorcommand=true",
                "export.format=txt", "export.path=" + dir, "export.filename=out"));
        OZReportAPI.main(new String[] {params.toString()});
        return Files.readAllLines(dir.resolve("out.txt"));
    }

    @Test
    void listsJoinedRows(@TempDir Path dir) throws Exception {
        assertEquals(List.of("Kilns", "Amberley", "Brackwell", "Cotesford", "Dunholme", "Amberley\t1240", "Brackwell\t1180",
                "Dunholme\t990"), exportJoin(dir));
        // a left outer join keeps the kiln without firings, its temperature empty
        assertEquals(List.of("Kilns", "Amberley", "Brackwell", "Cotesford", "Dunholme", "Amberley\t1240", "Brackwell\t1180",
                "Cotesford\t", "Dunholme\t990"), exportJoin(dir, "\"INNER\"", "\"LEFTOUTER\""));
    }

    /** A group band over the joined rows gives the join's cursor a group of its own. */
    @Test
    void groupsJoinedRows(@TempDir Path dir) throws Exception {
        assertEquals(List.of("Kilns", "1240", "Amberley\t1240", "1180", "Brackwell\t1180", "990", "Dunholme\t990"),
                exportJoin(dir, "<REPORTINFO NAME=\"ReportTemplate\">", "<REPORTINFO NAME=\"ReportTemplate\" SUBDATALIST=\"Joined\">",
                        "DATASOURCENAME=\"kilns\"", "DATASOURCENAME=\"kilns\" VISIBLE=\"false\"",
                        "<OZDATABAND NAME=\"Joined\"", "<OZGROUPBAND NAME=\"ByTemp\" PARENT=\"Joined\" GROUPINGFIELDLIST=\"temp\" LEFT=\"0\""
                        + " TOP=\"60\" WIDTH=\"555\" HEIGHT=\"20\"><OZDATALABEL NAME=\"Temp\" LEFT=\"0\" TOP=\"0\" WIDTH=\"200\""
                        + " HEIGHT=\"20\" ODINAME=\"ExtendedData\" DATASETNAME=\"kf\" COLNAME=\"temp\"/></OZGROUPBAND>"
                        + "<OZDATABAND NAME=\"Joined\""));
    }
}
