package app.ozd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.archive.zip.OzdLegacyReader;
import app.archive.zip.OzdReader;
import app.archive.zip.ReportLoader;
import app.archive.zip.ZipLoader;
import app.archive.zip.ZipStreamReader;
import app.core.ByteInput;
import app.core.OZByteArray;
import app.core.ObjectList;
import oz.cache.shared.OzpArchive;
import oz.viewer.error.ReportableException;

/**
 * Base of the OZD readers. An .ozd starts with "OZZ", four code bytes (see ArchiveConfig and
 * ReportFactory), an option byte, the section digests and, in some layouts, a list of names;
 * a zip of the section entries ("a0", "b0", "c0", "d0" ...) follows. An .ozp is an OzpArchive
 * with one folder per report.
 *
 * <p>read picks the reader for a document by its code bytes (getFormat), load reads header and
 * sections into it, and readPage (or its other names) gives one ReportData per report.
 */
public abstract class ArchiveFormat extends StreamBase {

    private static final byte[] MARK = { 'O', 'Z', 'Z' };
    private static final int CODE_LENGTH = 3 + 4;

    protected String path = "";
    protected String source = "";

    /** The whole zip part of the document; openZipStream reads from it. */
    public byte[] rawData = null;

    private final ReportData info = new ReportData();
    private ArchiveFormat format = null;

    protected ArchiveFormat() {
        info.setReportFolders(names);
    }

    /* ---------------- choosing the reader ---------------- */

    /**
     * The reader for a code mark as ReportFactory writes it, or null for an unknown mark.
     */
    public static ArchiveFormat create(String codeMark, String source) {
        if (codeMark.equals("O1Z1Z1S1")) {
            return new ZipStreamReader(source);
        } else if (codeMark.equals("O1Z1Z1S2")) {
            return new ZipLoader(source);
        } else if (codeMark.equals("O1Z1Z1S3")) {
            return new OzdReader(source);
        } else if (codeMark.equals("O2Z1Z2S2")) {
            return new OzdLegacyReader(source);
        } else if (codeMark.equals("O3Z1Z1S1")) {
            return new ReportLoader(source);
        }
        return null;
    }

    /**
     * True when data (from its position) starts with the "OZZ" mark.
     */
    public static boolean hasMark(OZByteArray data) {
        int start = data.position();
        if (data.length() - start < CODE_LENGTH) {
            return false;
        }
        for (int i = 0; i < MARK.length; i++) {
            if (data.get(start + i) != MARK[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks the reader for the document in data by its code bytes; the position of data is
     * left as it was. A document without the "OZZ" mark is an .ozp archive.
     */
    public void read(OZByteArray data) {
        int start = data.position();
        if (hasMark(data)) {
            ArchiveConfig config = new ArchiveConfig(data.get(start + 3), data.get(start + 4),
                    data.get(start + 5), data.get(start + 6));
            format = create(config.getCodeMark(), source);
            if (format == null) {
                throw new ReportableException("Unknown OZD format " + config.getCodeMark(), true);
            }
            ReportSettings.setArchiveMode(false);
        } else {
            format = new ReportLoader(source);
            ReportSettings.setArchiveMode(true);
        }
    }

    /**
     * The reader chosen by read.
     */
    public ArchiveFormat getFormat() {
        return format;
    }

    /* ---------------- loading ---------------- */

    /**
     * Reads the document in data (from its position): header and sections of an .ozd, or the
     * archive of an .ozp.
     */
    public void load(OZByteArray data) throws IOException {
        int start = data.position();
        if (!hasMark(data)) {
            if (archive == null) {
                archive = new OzpArchive();
            }
            if (!archive.load(data)) {
                throw new ReportableException("Zip Error", true);
            }
            readPages(data);
            return;
        }
        int end = data.length();
        byte[] bytes = new byte[end - start];
        System.arraycopy(data.array(), start, bytes, 0, bytes.length);
        int zipStart = findZip(bytes, MARK.length);
        byte[] header = new byte[zipStart - MARK.length];
        System.arraycopy(bytes, MARK.length, header, 0, header.length);
        byte[] zip = new byte[bytes.length - zipStart];
        System.arraycopy(bytes, zipStart, zip, 0, zip.length);
        readPages(new OZByteArray(header));
        readSections(new OZByteArray(zip));
    }

    /**
     * The offset of the first zip local header ("PK\3\4") at or after from, or the length of
     * bytes when there is none.
     */
    private static int findZip(byte[] bytes, int from) {
        for (int i = from; i + 3 < bytes.length; i++) {
            if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 3 && bytes[i + 3] == 4) {
                return i;
            }
        }
        return bytes.length;
    }

    /**
     * Reads the header (after the "OZZ" mark): code bytes, options, digests and names.
     */
    public void readPages(ByteInput input) throws IOException {
    }

    /**
     * Reads the zip of the section entries.
     */
    public void readSections(ByteInput input) {
        readEntries(input);
    }

    public void readEntries(ByteInput input) {
        readZip(input);
    }

    public void readZip(ByteInput input) {
    }

    /**
     * True while readPage has another report to give.
     */
    public boolean hasMorePages() {
        return isComplete();
    }

    public boolean isComplete() {
        return false;
    }

    /**
     * Adds the ReportData of the next report to list.
     */
    public void readPage(ObjectList list, int start, int length, boolean isEmpty, String reportId) {
        writeEntries(list, start, length, isEmpty, reportId);
    }

    public void writeEntries(ObjectList list, int start, int length, boolean isEmpty, String reportId) {
        loadReport(list, start, length, isEmpty, reportId);
    }

    public void loadReport(ObjectList list, int start, int length, boolean isEmpty, String reportId) {
    }

    /* ---------------- passwords and digests ---------------- */

    /**
     * Opens a protected document with password.
     */
    public boolean unlock(String password, OZByteArray data) {
        return readEntry(password, data);
    }

    public boolean checkEntry(String password) {
        return readEntry(password, null);
    }

    public boolean readEntry(String password, OZByteArray data) {
        return verify(password, data);
    }

    public boolean verify(String password) {
        return verify(password, null);
    }

    /**
     * Checks the digests of the header against the sections read; layouts without digests have
     * nothing to check.
     */
    public boolean verify(String password, OZByteArray data) {
        return true;
    }

    /* ---------------- other actions of the readers ---------------- */

    public void exportTo(String target) {
    }

    public void cleanUp(String target) {
    }

    public void extract(String path, String name, byte[] data) {
    }

    /* ---------------- what was read ---------------- */

    public OzdHeader getHeader() {
        return header;
    }

    /**
     * The report information of an .ozp (startup.conf) or the header of an .ozd.
     */
    public ReportData reportData() {
        return info;
    }

    public void setArchive(OzpArchive archive) {
        this.archive = archive;
    }

    public OzpArchive getArchive() {
        return archive;
    }

    public OzpArchive getReportArchive() {
        return archive;
    }

    /** The names listed in the header: report ids or report folders, in file order. */
    public NameList getNames() {
        return names;
    }

    public NameList getCategories() {
        return names;
    }

    public NameList getReportList() {
        return names;
    }

    public NameList getDocumentList() {
        return names;
    }

    public NameList getSectionList() {
        return names;
    }

    public NameList getPartList() {
        return names;
    }

    /* ---------------- zip ---------------- */

    /**
     * A zip stream over rawData.
     */
    public ZipInputStream openZipStream() {
        return new ZipInputStream(new ByteArrayInputStream(rawData == null ? new byte[0] : rawData));
    }

    public ZipInputStream openZip() {
        return openZipStream();
    }

    /**
     * Reads the rest of the current entry of zin into out at its position and returns the
     * number of bytes read.
     */
    public int readEntryData(ZipInputStream zin, OZByteArray out) throws IOException {
        byte[] chunk = new byte[8192];
        int total = 0;
        int n;
        while ((n = zin.read(chunk, 0, chunk.length)) > 0) {
            out.writeBytes(chunk, 0, n);
            total += n;
        }
        return total;
    }

    public int readEntry(ZipInputStream zin, OZByteArray out) throws IOException {
        return readEntryData(zin, out);
    }

    public int readZipEntry(ZipInputStream zin, OZByteArray out) throws IOException {
        return readEntryData(zin, out);
    }

    /**
     * Reads the entry called name (or ending in "/" + name) of rawData into out at its position;
     * returns its length, or -1 when there is no such entry.
     */
    public int readNamedEntry(String name, OZByteArray out) throws IOException {
        ZipInputStream zin = openZipStream();
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entryName.equals(name) || entryName.endsWith("/" + name)) {
                    return readEntryData(zin, out);
                }
            }
            return -1;
        } finally {
            zin.close();
        }
    }
}
