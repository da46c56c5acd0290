package app.ozd;

/**
 * The header of an "OZZ" archive: the four code bytes, an option byte and the 20-byte SHA-1
 * digests of the archive's sections. Writers reach it as StreamBase.header, readers through
 * ArchiveFormat.getHeader(); both name the same digest slots.
 */
public class OzdHeader {

    /** The four code bytes as a reader finds them. */
    public static class FileTag {
        public byte first;
        public byte second;
        public byte third;
        public byte fourth;
    }

    /** Option bit: the archive was written with a file name (its password). */
    public static final int OPTION_FILE_NAME = 0x01;
    /** Option bit: the report was saved with auto save; it is hashed into the report digest. */
    public static final int OPTION_AUTO_SAVE = 0x02;

    public static final int DIGEST_SIZE = 20;

    // digest slots
    private static final int PASSWORD = 0; // name (password) digest over value, body and flow
    private static final int VALUE = 1;    // "a" entries
    private static final int BODY = 2;     // "b" entries
    private static final int REPORT = 3;   // auto save flag and "c" entries
    private static final int DATA = 4;     // editor digest
    private static final int FLOW = 5;     // "d" entries
    private static final int PAGE = 6;     // page blocks
    private static final int SLOTS = 7;

    private final byte[][] digests = new byte[SLOTS][];
    private final int[] lengths = new int[SLOTS];

    private ArchiveConfig config = new ArchiveConfig();
    private final FileTag fileTag = new FileTag();
    private int options = 0;

    public OzdHeader() {
        for (int i = 0; i < SLOTS; i++) {
            digests[i] = new byte[DIGEST_SIZE];
            lengths[i] = DIGEST_SIZE;
        }
    }

    private void set(int slot, byte[] data, int len) {
        byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);
        digests[slot] = copy;
        lengths[slot] = len;
    }

    /* ---------------- code bytes and options ---------------- */

    public void setConfig(ArchiveConfig config) {
        this.config = config;
    }

    public ArchiveConfig getConfig() {
        return config;
    }

    public void setVersion(ArchiveConfig config) {
        setConfig(config);
    }

    public ArchiveConfig getVersion() {
        return config;
    }

    public ArchiveConfig getHeaderWriter() {
        return config;
    }

    public FileTag getFileTag() {
        return fileTag;
    }

    private void setOption(int bit, boolean on) {
        if (on) {
            options |= bit;
        } else {
            options &= ~bit;
        }
    }

    public void setFlagA(boolean hasFileName) {
        setOption(OPTION_FILE_NAME, hasFileName);
    }

    public void setHasFileName(boolean hasFileName) {
        setFlagA(hasFileName);
    }

    public void setFlagB(boolean autoSave) {
        setOption(OPTION_AUTO_SAVE, autoSave);
    }

    public void setAutoSave(boolean autoSave) {
        setFlagB(autoSave);
    }

    public byte getFormat() {
        return (byte) options;
    }

    public int getFlags() {
        return options;
    }

    public void setOptionByte(byte b) {
        options = b & 0xFF;
    }

    public boolean hasFileName() {
        return (options & OPTION_FILE_NAME) != 0;
    }

    public boolean isOptionEnabled() {
        return (options & OPTION_AUTO_SAVE) != 0;
    }

    /* ---------------- digests, reader names ---------------- */
    // The readers' setters are named in read order; the file holds the name (password), report,
    // value, body, editor and flow (or page) digests in that order, as the writers put them.

    public void setPasswordDigest(byte[] d, int len) { set(PASSWORD, d, len); }
    public byte[] getPasswordDigest() { return digests[PASSWORD]; }
    public int getPasswordDigestLength() { return lengths[PASSWORD]; }

    public void setValueDigest(byte[] d, int len) { set(REPORT, d, len); }
    public byte[] getValueDigest() { return digests[VALUE]; }
    public int getValueDigestLength() { return lengths[VALUE]; }

    public void setBodyDigest(byte[] d, int len) { set(VALUE, d, len); }
    public byte[] getBodyDigest() { return digests[BODY]; }
    public int getBodyDigestLength() { return lengths[BODY]; }

    public void setReportDigest(byte[] d, int len) { set(BODY, d, len); }
    public byte[] getReportDigest() { return digests[REPORT]; }
    public int getReportDigestLength() { return lengths[REPORT]; }

    public void setDataDigest(byte[] d, int len) { set(DATA, d, len); }
    public byte[] getDataDigest() { return digests[DATA]; }
    public int getDataDigestLength() { return lengths[DATA]; }

    public void setFlowDigest(byte[] d, int len) { set(FLOW, d, len); }
    public byte[] getFlowDigest() { return digests[FLOW]; }
    public int getFlowDigestLength() { return lengths[FLOW]; }

    public void setPageDigest(byte[] d, int len) { set(PAGE, d, len); }
    public byte[] getPageDigest() { return digests[PAGE]; }
    public int getPageDigestLength() { return lengths[PAGE]; }

    /* ---------------- digests, writer names (getters in file order: D E A B F, then C or G) ---- */

    public void setDigestA(byte[] d, int len) { set(PAGE, d, len); }
    public byte[] getBytesA() { return digests[VALUE]; }
    public int getLengthA() { return lengths[VALUE]; }

    public void setDigestB(byte[] d, int len) { set(VALUE, d, len); }
    public byte[] getBytesB() { return digests[BODY]; }
    public int getLengthB() { return lengths[BODY]; }

    public void setDigestC(byte[] d, int len) { set(BODY, d, len); }
    public byte[] getBytesC() { return digests[PAGE]; }
    public int getLengthC() { return lengths[PAGE]; }

    public void setDigestD(byte[] d, int len) { set(DATA, d, len); }
    public byte[] getBytesD() { return digests[PASSWORD]; }
    public int getLengthD() { return lengths[PASSWORD]; }

    public void setDigestE(byte[] d, int len) { set(REPORT, d, len); }
    public byte[] getBytesE() { return digests[REPORT]; }
    public int getLengthE() { return lengths[REPORT]; }

    public void setDigestF(byte[] d, int len) { set(FLOW, d, len); }
    public byte[] getBytesF() { return digests[DATA]; }
    public int getLengthF() { return lengths[DATA]; }

    public void setDigestG(byte[] d, int len) { set(PASSWORD, d, len); }
    public byte[] getBytesG() { return digests[FLOW]; }
    public int getLengthG() { return lengths[FLOW]; }

    public void setBlockOneHash(byte[] d, int len) { set(BODY, d, len); }
    public byte[] getBlockOneHash() { return digests[BODY]; }
    public int getBlockOneHashSize() { return lengths[BODY]; }

    public void setBlockTwoHash(byte[] d, int len) { set(VALUE, d, len); }
    public byte[] getBlockTwoHash() { return digests[VALUE]; }
    public int getBlockTwoHashSize() { return lengths[VALUE]; }

    public void setBlockThreeHash(byte[] d, int len) { set(REPORT, d, len); }
    public byte[] getBlockThreeHash() { return digests[REPORT]; }
    public int getBlockThreeHashSize() { return lengths[REPORT]; }

    public void setEditorHash(byte[] d, int len) { set(DATA, d, len); }
    public byte[] getEditorHash() { return digests[DATA]; }
    public int getEditorHashSize() { return lengths[DATA]; }

    public void setTotalHash(byte[] d, int len) { set(PASSWORD, d, len); }
    public byte[] getTotalHash() { return digests[PASSWORD]; }
    public int getTotalHashSize() { return lengths[PASSWORD]; }
}
