package oz.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.Test;

import app.archive.zip.ReportLoader;
import app.core.OZ;
import app.ozd.ArchiveConfig;
import app.ozd.ArchiveFormat;
import app.ozd.ReportFactory;
import app.ozd.ReportFile;
import app.ozd.ReportSettings;
import common.io.CJDataOutputStream;

/**
 * The static OZD API on an .ozd (report folders in an archive) that the program's own writer
 * ("O3Z1Z1S1") filled, opened by the reader of that layout. GetOZDObject stays behind the
 * licence, so the object is taken from the writer's archive.
 */
class OzdObjectApiTest {

    @Test
    void inputValuesOfAnOzdObjectAreReadAsJsonAndChanged() throws Exception {
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        CJDataOutputStream out = new CJDataOutputStream(values);
        out.writeInt(2008); // input values: version, count, then name, value, time, user version
        out.writeInt(1);
        out.writeString("name_cell");
        out.writeString("Kim");
        out.writeLong(0);
        out.writeInt(0);
        out.flush();
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        out = new CJDataOutputStream(fields);
        out.writeInt(1003); // input fields: version, count, then type, name, sendable, cell
        out.writeInt(1);
        out.writeInt(44);
        out.writeString("name");
        out.writeBoolean(true);
        out.writeString("name_cell");
        out.flush();
        ArchiveFormat ozd = ozdObject("form", Map.of("report.input", values.toByteArray(), "report.input2", fields.toByteArray()));

        assertEquals(1, OZReportAPI.GetDocumentCountFromOZDObject(ozd));
        assertEquals("{\"name\":\"Kim\"}", OZReportAPI.MakeJSONFromOZDObject(ozd, 0));
        Hashtable change = new Hashtable();
        change.put("name", "Lee");
        assertTrue(OZReportAPI.SetInputValueFromOZDObject(ozd, 0, change));
        Hashtable read = new Hashtable();
        read.put("name", "");
        assertTrue(OZReportAPI.GetInputValueFromOZDObject(ozd, 0, read));
        assertEquals("Lee", read.get("name"));
        assertEquals("{\"name\":\"Lee\"}", OZReportAPI.MakeJSONFromOZDObject(ozd, 0));
    }

    /**
     * The OZD object of one report folder /OZREPORT0/@name (its startup.confw and the given
     * entries) that the program's writer filled, read by the reader of that layout.
     */
    static ArchiveFormat ozdObject(String name, Map<String, byte[]> entries) throws Exception {
        ReportFile writer = ReportFactory.create(new ArchiveConfig(3, 1, 1, 1), name + ".ozd", "pw", true);
        String folder = "/OZREPORT0/@" + name;
        writer.addCategory(folder);
        writer.writeRawEntry(folder, "startup.confw", OZ.toUnicodeLittleBytes("[REPORTINFO]\r\nReportName=" + name + "\r\nsubozrcnt=0\r\nsubozrkeys=\r\n"));
        entries.forEach((entry, data) -> writer.writeRawEntry(folder, entry, data));
        writer.writeInfo();
        ArchiveFormat ozd = new ReportLoader(name + ".ozd");
        ozd.setArchive(writer.archive);
        ReportSettings.setArchiveMode(true);
        ozd.readPages(null);
        return ozd;
    }
}
