package oz.api;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.ozd.ArchiveFormat;
import app.ozd.OzdFiles;
import app.ozd.ReportSettings;
import oz.viewer.settings2.OzdSettings;

/**
 * The static OZD document API beyond input values: GetOZDObject stays behind the licence, and the
 * document's comment (memo) data and custom configuration are read and written on an OZD object
 * the program's own writer made; SaveOZDFromOZDObject gives bytes the steps behind that licence
 * check open again.
 */
class OzdDocumentApiTest {

    @Test
    void withoutLicenceGetOzdObjectGivesNoDocument() throws Exception {
        assertFalse(ReportSettings.isValid(), "no licence check has passed");
        byte[] ozd = Files.readAllBytes(Paths.get("src/test/resources/api/label.ozr"));
        assertNull(OZReportAPI.GetOZDObject(ozd, ""));
    }

    @Test
    void memoDataAndCustomConfigOfAnOzdObject() throws Exception {
        // the page's comments as the viewer saves them (ModiXmlWriter)
        String modi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZMODI VERSION=\"1.0\"><PAGE V=\"0\" H=\"0\"><BAND>"
                + "<OZMEMOLABEL LEFT=\"10\" TOP=\"10\" WIDTH=\"100\" HEIGHT=\"20\">checked</OZMEMOLABEL></BAND></PAGE></OZMODI>";
        ArchiveFormat ozd = OzdObjectApiTest.ozdObject("memo", Map.of("report.modi", modi.getBytes(StandardCharsets.UTF_8)));

        assertEquals(modi, new String(Base64.getDecoder().decode(OZReportAPI.GetMemoDataFromOZDObject(ozd, 0)), StandardCharsets.UTF_8));
        assertEquals("", OZReportAPI.GetCustomConfigFromOZDObject(ozd));
        OZReportAPI.SetCustomConfigFromOZDObject(ozd, "approval=done");
        assertEquals("approval=done", OZReportAPI.GetCustomConfigFromOZDObject(ozd));
        OZReportAPI.SetCustomConfigFromOZDObject(ozd, "");
        assertEquals("", OZReportAPI.GetCustomConfigFromOZDObject(ozd));
    }

    @Test
    void ozdExportSavesTheCustomConfigOfItsParameters(@TempDir Path dir) throws Exception {
        Path report = Paths.get("src/test/resources/reports/export.ozr").toAbsolutePath();
        System.setProperty("oz.wlist.allow", report.getParent() + "," + dir);
        new OZReportAPI().runToSchedulerWithParam("connection.reportname=" + report + "^OZSEP^repository_agent.local.root_path=/"
                + "^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false^OZSEP^viewer.mode=export^OZSEP^export.mode=silent"
                + "^OZSEP^export.confirmsave=false^OZSEP^export.format=ozd^OZSEP^export.path=" + dir + "^OZSEP^export.filename=out"
                + "^OZSEP^ozd.custom_config=approval=done", "^OZSEP^", "test", null);

        ArchiveFormat ozd = OzdFiles.open(Files.readAllBytes(dir.resolve("out.ozd")), new OzdSettings(null).getProjectName());
        assertEquals("approval=done", OZReportAPI.GetCustomConfigFromOZDObject(ozd));
    }

    @Test
    void savedOzdObjectOpensAgainWithItsPassword() throws Exception {
        ArchiveFormat ozd = OzdObjectApiTest.ozdObject("memo", Map.of("report.modi", "<?xml version=\"1.0\"?><OZMODI/>".getBytes(StandardCharsets.UTF_8)));
        OZReportAPI.SetCustomConfigFromOZDObject(ozd, "approval=done");
        byte[] saved = OZReportAPI.SaveOZDFromOZDObject(ozd);

        ArchiveFormat reopened = OzdFiles.open(saved, ozd.getArchive().getPassword());
        assertEquals(1, OZReportAPI.GetDocumentCountFromOZDObject(reopened));
        assertEquals("approval=done", OZReportAPI.GetCustomConfigFromOZDObject(reopened));
        assertEquals("<?xml version=\"1.0\"?><OZMODI/>", new String(Base64.getDecoder().decode(OZReportAPI.GetMemoDataFromOZDObject(reopened, 0)), StandardCharsets.UTF_8));
    }
}
