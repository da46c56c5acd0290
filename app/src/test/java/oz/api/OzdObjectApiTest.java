package oz.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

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
 * ("O3Z1Z1S1") filled, opened by the reader of that layout. The bytes of such an archive pass
 * through the archive cipher, which is not part of this code, so the object is taken from the
 * writer's archive rather than from GetOZDObject.
 */
class OzdObjectApiTest {

    @Test
    void inputValuesOfAnOzdObjectAreReadAsJsonAndChanged() throws Exception {
        ReportFile writer = ReportFactory.create(new ArchiveConfig(3, 1, 1, 1), "form.ozd", "pw", true);
        String folder = "/OZREPORT0/@form";
        writer.addCategory(folder);
        writer.writeRawEntry(folder, "startup.confw", OZ.toUnicodeLittleBytes("[REPORTINFO]\r\nReportName=form\r\nsubozrcnt=0\r\nsubozrkeys=\r\n"));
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
        writer.writeRawEntry(folder, "report.input", values.toByteArray());
        writer.writeRawEntry(folder, "report.input2", fields.toByteArray());
        writer.writeInfo();

        ArchiveFormat ozd = new ReportLoader("form.ozd");
        ozd.setArchive(writer.archive);
        ReportSettings.setArchiveMode(true);
        ozd.readPages(null);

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
}
