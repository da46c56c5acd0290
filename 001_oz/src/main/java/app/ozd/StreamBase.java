package app.ozd;

import java.io.IOException;

import app.core.ByteWriter;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import oz.cache.shared.OzpArchive;

/**
 * Common state of the OZD writers (ReportFile) and readers (ArchiveFormat): the header, the
 * archive of an .ozp, and the four sections of an .ozd. Each section is kept as a list of byte
 * chunks, a list of their lengths and a count, and is joined into one buffer before it is
 * hashed or checked. The writers and readers name these fields in their own ways; each name is
 * one field here.
 *
 * <p>The section methods have several names (appendSectionA, addBodyNode, writeBlockOne ...);
 * each first name passes to the next, so calling the first name reaches whichever one a subclass
 * implements.
 */
public abstract class StreamBase {

    /** The header: code bytes, options and section digests. */
    public OzdHeader header = new OzdHeader();
    /** The same header, as the .ozp writer and loader name it. */
    public OzdHeader fileInfo = header;

    /** The .ozp archive (report folders and their entries). */
    public OzpArchive archive = null;

    /* ---------------- section A: body ("b" entries) ---------------- */
    public int countA = 0;
    public int blockOneCount = 0;
    public IntList offsetsA = null;
    public IntList blockOneLengths = null;
    public ObjectList bodyNodes = new ObjectList(byte[].class);
    public ObjectList dataA = new ObjectList(byte[].class);
    public byte[] joinedA = null;
    public int sLength = 0;
    public byte[] bufferA = null;
    public int bufferALength = 0;
    public byte[] blockOneData = null;
    public int blockOneLength = 0;
    public byte[] bodyA = null;
    public int dataACursor = 0;

    /* ---------------- section B: values ("a" entries) ---------------- */
    public int countB = 0;
    public int blockTwoCount = 0;
    public IntList offsetsB = null;
    public IntList blockTwoLengths = null;
    public ObjectList valueNodes = new ObjectList(byte[].class);
    public ObjectList dataB = new ObjectList(byte[].class);
    public byte[] joinedB = null;
    public int rLength = 0;
    public byte[] bufferB = null;
    public int bufferBLength = 0;
    public byte[] blockTwoData = null;
    public int blockTwoLength = 0;
    public byte[] bodyB = null;
    public int dataBCursor = 0;

    /* ---------------- section C: report ("c" entries) ---------------- */
    public int countC = 0;
    public int blockThreeCount = 0;
    public IntList offsetsC = null;
    public IntList blockThreeLengths = null;
    public ObjectList reportNodes = new ObjectList(byte[].class);
    public ObjectList dataC = new ObjectList(byte[].class);
    public byte[] joinedC = null;
    public int tLength = 0;
    public byte[] bufferC = null;
    public int bufferCLength = 0;
    public byte[] blockThreeData = null;
    public int blockThreeLength = 0;
    public byte[] bodyC = null;
    public int dataCCursor = 0;

    /* ---------------- section D: flows ("d" entries) ---------------- */
    public int countD = 0;
    public int blockFourCount = 0;
    public IntList offsetsD = null;
    public IntList blockFourLengths = null;
    public ObjectList flowNodes = new ObjectList(byte[].class);
    public ObjectList dataD = new ObjectList(byte[].class);
    public byte[] joinedD = null;
    public int uLength = 0;
    public byte[] bufferD = null;
    public int bufferDLength = 0;
    public byte[] blockFourData = null;
    public int blockFourLength = 0;

    /* ---------------- page blocks (metadata maps of DataBlocks) ---------------- */
    public ObjectList children = new ObjectList(StringMap.class);
    public ObjectList metadataMaps = children;
    public byte[] hashData = new byte[0];
    public byte[] bufferPages = new byte[0];
    public int pagesLength = 0;
    public byte[] bodyE = null;
    public int dataECursor = 0;

    /* ---------------- names listed after the header ---------------- */
    public NameList names = new NameList();
    public NameList tags = names;
    public NameList texts = names;

    /* ---------------- sections ---------------- */

    public void appendSectionA(int len, byte[] data) {
        addBodyNode(len, data);
    }

    public void addBodyNode(int len, byte[] data) {
        writeBlockOne(len, data);
    }

    public void writeBlockOne(int len, byte[] data) {
    }

    public void appendSectionB(int len, byte[] data) {
        addValue(len, data);
    }

    public void addValue(int len, byte[] data) {
        writeBlockTwo(len, data);
    }

    public void writeBlockTwo(int len, byte[] data) {
    }

    public void appendSectionC(int len, byte[] data) {
        addReport(len, data);
    }

    public void addReport(int len, byte[] data) {
        writeBlockThree(len, data);
    }

    public void writeBlockThree(int len, byte[] data) {
    }

    public void appendSectionD(int len, byte[] data) {
        addFlowNode(len, data);
    }

    public void addFlowNode(int len, byte[] data) {
        writeBlockFour(len, data);
    }

    public void writeBlockFour(int len, byte[] data) {
    }

    public void setMetadata(StringMap map) {
        addChildren(map);
    }

    public void addChildren(StringMap map) {
        writeInfo(map);
    }

    public void writeInfo(StringMap map) {
        addHeaderMap(map);
    }

    public void addHeaderMap(StringMap map) {
    }

    public void addTag(String name) {
        addName(name);
    }

    public void addName(String name) {
        writeText(name);
    }

    public void writeText(String name) {
    }

    public void setAuthor(String value) {
    }

    public void setComment(String value) {
    }

    public void ignoreStringB(String value) {
    }

    public void ignoreStringC(String value) {
    }

    /**
     * Adds a category to the report information of an .ozp.
     */
    public void addCategory(String category) {
    }

    /**
     * Sets the custom configuration stored with an .ozp.
     */
    public void setCustomConfig(String customConfig) {
    }

    public void onResource(String path, String name, byte[] data) {
        skipEntry(path, name, data);
    }

    public void skipEntry(String path, String name, byte[] data) {
        writeRawEntry(path, name, data);
    }

    public void writeRawEntry(String path, String name, byte[] data) {
    }

    /* ---------------- writing ---------------- */

    /**
     * Builds the header (digests and code bytes) from the sections added so far.
     */
    public void writeInfo() {
    }

    /**
     * Writes the header built by writeInfo and the sections to out.
     */
    public boolean readFrom(ByteWriter out) throws IOException {
        return false;
    }

    /**
     * Builds the header and writes header and sections to out.
     */
    public void writeTo(OZByteArray out) throws IOException {
        writeInfo();
        readFrom(new OZByteArrayWriter(out));
    }

    /* ---------------- helpers ---------------- */

    /**
     * The list grown to hold size values, keeping the values it has.
     */
    public static IntList growList(IntList list, int size) {
        IntList grown = (list == null) ? new IntList() : list;
        if (grown.size() < size) {
            grown.setSize(size);
        }
        return grown;
    }

    public static IntList grow(IntList list, int size) {
        return growList(list, size);
    }

    public static IntList growIntList(IntList list, int size) {
        return growList(list, size);
    }

    public static IntList resize(IntList list, int size) {
        return growList(list, size);
    }

    /**
     * Appends the first count chunks (each as long as its entry in lengths) to target after its
     * first length.value bytes; length.value ends as the joined length. With no chunks target is
     * given back as it is (null for a section that never had one).
     */
    public static byte[] buildSection(int count, IntList lengths, ObjectList chunks, byte[] target, IntRef length) {
        for (int i = 0; i < count; i++) {
            target = appendData(lengths.get(i), length, (byte[]) chunks.get(i), target);
        }
        return target;
    }

    public static byte[] concatSections(int count, IntList lengths, ObjectList chunks, byte[] target, IntRef length) {
        return buildSection(count, lengths, chunks, target, length);
    }

    public static byte[] mergeSection(int count, IntList lengths, ObjectList chunks, byte[] target, IntRef length) {
        return buildSection(count, lengths, chunks, target, length);
    }

    public static byte[] concatBlocks(int count, IntList lengths, ObjectList chunks, byte[] target, IntRef length) {
        return buildSection(count, lengths, chunks, target, length);
    }

    /**
     * Appends the first len bytes of data to target after its first length.value bytes;
     * length.value ends as the new length.
     */
    public static byte[] appendData(int len, IntRef length, byte[] data, byte[] target) {
        int used = length.value;
        byte[] joined = new byte[used + len];
        if (target != null && used > 0) {
            System.arraycopy(target, 0, joined, 0, Math.min(used, target.length));
        }
        if (len > 0) {
            System.arraycopy(data, 0, joined, used, len);
        }
        length.value = used + len;
        return joined;
    }

    public static byte[] hashSection(int len, IntRef length, byte[] data, byte[] target) {
        return appendData(len, length, data, target);
    }

    public static byte[] mergeBlock(int len, IntRef length, byte[] data, byte[] target) {
        return appendData(len, length, data, target);
    }
}
