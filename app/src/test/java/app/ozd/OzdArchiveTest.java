package app.ozd;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import app.archive.zip.OzdReader;
import app.archive.zip.ReportLoader;
import app.archive.zip.Sha1Hasher;
import app.client.shape.DataBlock;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import common.io.CJDataInputStream;
import oz.cache.shared.OzpArchive;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import oz.viewer.error.ReportableException;

/**
 * An "OZZ" .ozd written by the writer ReportFactory picks, read back by the reader its code mark picks;
 * an .ozp archive saved through the archive cipher and opened again.
 */
class OzdArchiveTest {

    private static byte[] write(ArchiveConfig config, String password, String... values) throws Exception {
        ReportFile writer = ReportFactory.create(config, "saved.ozd", password, true);
        for (String v : values) {
            byte[] b = OZ.toBytes("value " + v), a = OZ.toBytes("body " + v), c = OZ.toBytes("report " + v), d = OZ.toBytes("flow " + v);
            writer.appendSectionB(b.length, b);
            writer.appendSectionA(a.length, a);
            writer.appendSectionC(c.length, c);
            writer.appendSectionD(d.length, d);
            StringMap page = new StringMap();
            page.put("0", new DataBlock(OZ.toBytes("page " + v), 6));
            writer.setMetadata(page);
            writer.addTag(v);
        }
        Hashtable store = new Hashtable();
        writer.writeToFile(store);
        return (byte[]) store.get("saved.ozd");
    }

    private static ArchiveFormat open(byte[] bytes) throws Exception {
        OZByteArray data = new OZByteArray(bytes);
        ArchiveFormat probe = new ReportLoader("saved.ozd");
        probe.read(data);
        ArchiveFormat format = probe.getFormat();
        format.setArchive(new OzpArchive());
        data.setPosition(0);
        format.load(data);
        return format;
    }

    @Test
    void ozdWrittenWithDigestsIsReadBackReportByReport() throws Exception {
        byte[] bytes = write(new ArchiveConfig(1, 1, 1, 3), "secret", "one", "two");
        assertEquals("OZZ", new String(bytes, 0, 3, "ISO-8859-1"));
        ArchiveFormat format = open(bytes);
        assertTrue(format instanceof OzdReader);
        assertTrue(format.unlock("secret", new OZByteArray(bytes)));
        ObjectList reports = new ObjectList(ReportData.class);
        while (format.hasMorePages())
            format.readPage(reports, 0, 0, false, "");
        assertEquals(2, reports.size());
        ReportData second = (ReportData) reports.get(1);
        assertEquals("value two", OZ.decode(second.getStartupData()));
        assertEquals("body two", OZ.decode(second.getCustomData()));
        assertEquals("flow two", OZ.decode(second.getParamData()));
    }

    @Test
    void digestsRefuseAWrongPasswordOrAnotherFilesSections() throws Exception {
        for (ArchiveConfig config : new ArchiveConfig[] { new ArchiveConfig(1, 1, 1, 3), new ArchiveConfig(2, 1, 2, 2) }) {
            byte[] good = write(config, "secret", "one");
            assertTrue(open(good).verify("secret"), config.getCodeMark());
            assertThrows(ReportableException.class, () -> open(good).verify("other"), config.getCodeMark());
            // the header of this file with the sections of another one
            byte[] other = write(config, "secret", "six");
            int zip = zipStart(good);
            byte[] mixed = new byte[zip + other.length - zipStart(other)];
            System.arraycopy(good, 0, mixed, 0, zip);
            System.arraycopy(other, zipStart(other), mixed, zip, other.length - zipStart(other));
            assertThrows(ReportableException.class, () -> open(mixed).verify("secret"), config.getCodeMark());
        }
    }

    /** An .ozd whose zip holds no flow entries verifies: it has no flow digest to compare. */
    @Test
    void ozdWithoutFlowEntriesVerifies() throws Exception {
        byte[] good = write(new ArchiveConfig(1, 1, 1, 3), "secret", "one");
        int zip = zipStart(good);
        ByteArrayOutputStream noFlow = new ByteArrayOutputStream();
        noFlow.write(good, 0, zip);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(good, zip, good.length - zip)); ZipOutputStream out = new ZipOutputStream(noFlow)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                if (!e.getName().startsWith("d")) {
                    out.putNextEntry(new ZipEntry(e.getName()));
                    out.write(in.readAllBytes());
                }
        }
        assertTrue(open(noFlow.toByteArray()).verify("secret"));
    }

    /** The legacy layout (O2Z1Z2S2) with two reports: each report's page entries get their own names and the reader counts the reports. */
    @Test
    void legacyOzdWithTwoReportsIsWrittenAndItsReportsCounted() throws Exception {
        byte[] bytes = write(new ArchiveConfig(2, 1, 2, 2), "secret", "one", "two");
        ArchiveFormat format = open(bytes);
        assertTrue(format.verify("secret"));
        int read = 0;
        while (format.hasMorePages() && read < 10) {
            format.readPage(new ObjectList(ReportData.class), 0, 0, false, "");
            read++;
        }
        assertEquals(2, read);
    }

    /** The digests are SHA-1: each 20-byte digest holds the SHA-1 words, each word stored little endian. */
    @Test
    void digestsAreTheSha1OfTheirBytes() throws Exception {
        byte[] message = OZ.toBytes("The quick brown fox jumps over the lazy dog");
        Sha1Hasher hasher = new Sha1Hasher();
        hasher.update(message, message.length);
        byte[] digest = new byte[20];
        hasher.digest(digest);
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(message);
        int[] want = new int[5], got = new int[5];
        ByteBuffer.wrap(sha1).asIntBuffer().get(want);
        ByteBuffer.wrap(digest).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(got);
        assertArrayEquals(want, got);
    }

    /** A project (.ozp): items and their ra.conf (item url @#$= entry), fetched the way the repository agent reads a project. */
    @Test
    void ozpSavedWithAPasswordIsOpenedAndItsItemFetched() throws Exception {
        OzpArchive project = new OzpArchive();
        project.putEntry("/proj", "ra.conf", new OZByteArray(OZ.toUnicodeLittleBytes("ozp://proj/label.ozr@#$=/proj/label.ozr\n")));
        project.putEntry("/proj", "label.ozr", new OZByteArray(OZ.toBytes("the report")));
        byte[] saved = save(project, "secret");

        assertNull(OzdFiles.open(saved, "other"));
        RepositoryAgent agent = new RepositoryAgent();
        agent.setItemPath("/proj");
        agent.loadArchive("proj.ozp", OzdFiles.open(saved, "secret").getArchive());
        CJDataInputStream item = agent.fetchArchiveStream("proj.ozp", "ozp://proj/label.ozr", new ResourcePath(), false);
        assertEquals("the report", OZ.decode(item.readAllBytes()));
    }

    /** Over 16 characters the password's MD5 in hex is the key; the alternate magic (default key only) leaves index and data plain. */
    @Test
    void longPasswordsAndTheAlternateMagicOpenAgain() throws Exception {
        String defaultKey = new OzpArchive().getPassword();
        for (String password : new String[] { "a password of more than sixteen characters", defaultKey }) {
            OzpArchive archive = new OzpArchive();
            archive.putEntry("/p", "item", new OZByteArray(OZ.toBytes("value")));
            archive.setAlternateMagic(true);
            OzpArchive opened = OzdFiles.open(save(archive, password), password).getArchive();
            assertEquals(password == defaultKey, opened.isAlternateMagic(), password);
            assertEquals("value", OZ.decode(opened.getEntryBytes("/p", "item")));
        }
    }

    private static byte[] save(OzpArchive archive, String password) throws Exception {
        OZByteArray saved = new OZByteArray();
        OZByteArrayWriter out = new OZByteArrayWriter(saved);
        archive.saveTo(out, password);
        out.flush();
        return saved.toArray();
    }

    private static int zipStart(byte[] b) {
        for (int i = 3; i + 3 < b.length; i++)
            if (b[i] == 'P' && b[i + 1] == 'K' && b[i + 2] == 3 && b[i + 3] == 4)
                return i;
        return -1;
    }
}
