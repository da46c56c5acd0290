package oz.export.pdf;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import app.core.IntList;
import app.core.IntObjectMap;
import app.core.ObjectList;
import oz.export.pdf.cos.CosRef;
import oz.export.pdf.cos.XrefTable;
import oz.export.stream.BaseStream;

/**
 * The object layer of a PDF file being written: objects are written one after another to the
 * output as text, each object's offset is recorded in the cross-reference table, and strings and
 * stream data are encrypted per object when the document is protected.
 *
 * Writing follows the file syntax: beginObject writes "n 0 obj" and opens the dictionary, the
 * write methods add entries (the Line variants end with a line break), endDict closes the
 * dictionary, beginStream/endStream bracket stream data and endObj ends the object. Object
 * numbers are handed out in order; a number below 1 passed to beginObject and its synonyms asks
 * for a new one.
 */
public class PdfObjectWriter {

    /**
     * Object numbers laid out in advance for a document with sections: the signature fields, the
     * page objects, and the pages that start a section.
     */
    public static class Layout {
        public IntList entries = new IntList();
        public IntList pageEntries = new IntList();
        public IntList sectionIndex = new IntList();
    }

    /**
     * Objects of a source document being appended to: its objects and its annotations by page
     * object number (lists of CosRef).
     */
    public static class ObjectTable {
        public ObjectList entries = new ObjectList(CosRef.class);
        public IntObjectMap annotsByPage = new IntObjectMap();
    }

    /**
     * Objects already written into object streams (CosRef), searched for images to reuse.
     */
    public static class ObjectStore {
        public ObjectList list = new ObjectList(CosRef.class);
    }

    public BaseStream output;
    public XrefTable xref = new XrefTable();
    public int options;
    /** The document key of the standard security handler, or null when not protected. */
    public byte[] encryptionKey;
    public Layout layout;
    public ObjectTable objectTable = new ObjectTable();
    public ObjectStore objectStore = new ObjectStore();
    public boolean useObjectStreams;
    /** True while a source document is being appended to. */
    public boolean active;
    public boolean hasSections;
    public boolean includeSignatures;
    public boolean annotEnabled;
    /** Version times ten, such as 14 for PDF 1.4. */
    public int pdfVersion = 14;
    /** 1 when form streams are written deflated. */
    public int resolution;
    public ObjectList choiceFields = new ObjectList(ChoiceField.class);
    /** True when page and form content streams are written deflated. */
    public boolean compressContent;

    private int pageTreeNumber;
    /** The pages written so far, for destinations that name a page by index. */
    public PageTree pages;

    private int objectNumber;
    private int endOffset = -1;
    private AcroForm acroForm;
    private FontRegistry resources;
    private final ObjectList actions = new ObjectList(Action.class);

    public PdfObjectWriter(BaseStream output) {
        this.output = output;
    }

    // ---- object numbers ----

    public int nextObjectNumber() {
        return ++objectNumber;
    }

    /**
     * The last object number handed out.
     */
    public int currentObjectNumber() {
        return objectNumber;
    }

    public void setObjectNumber(int number) {
        this.objectNumber = number;
    }

    /**
     * The given number, or a new one when it is below 1.
     */
    public int allocate(int number) {
        return number > 0 ? number : nextObjectNumber();
    }

    public int newRef(int number) {
        return allocate(number);
    }

    /**
     * Starts object number (a new number when below 1): records its offset and writes the object
     * header and the opening of its dictionary. Returns the number.
     */
    public int beginObject(int number) {
        number = allocate(number);
        xref.put(number, output.getPosition());
        writeRaw(number + " 0 obj\n<<\n");
        return number;
    }

    public int startObject(int number) {
        return beginObject(number);
    }

    public int registerObject(int number) {
        return beginObject(number);
    }

    public int reserveObject(int number) {
        return beginObject(number);
    }

    public int reserveObjectNumber(int number) {
        return beginObject(number);
    }

    public void endDict() {
        writeRaw(">>\n");
    }

    public void beginStream() {
        writeRaw("stream\n");
    }

    public void endStream() {
        writeRaw("\nendstream\n");
    }

    public void endObj() {
        writeRaw("endobj\n");
    }

    /**
     * Closes the dictionary and the object.
     */
    public void end() {
        endDict();
        endObj();
    }

    public void flush() {
        output.flush();
    }

    /**
     * The fit type of page destinations: the page is shown at its full width with the given top
     * coordinate ([page /FitH top]).
     */
    public String getTransitionName() {
        return "FitH";
    }

    /**
     * Where a copied source document ended the output, after its objects were appended.
     */
    public void setEndOffset(int offset) {
        this.endOffset = offset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getResolution() {
        return resolution;
    }

    // ---- text output ----

    /**
     * Writes the first len characters, one byte each.
     */
    public void write(String text, int len) {
        int n = Math.min(len, text.length());
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        output.write(bytes, 0, n);
    }

    public void write(String text) {
        write(text, text.length());
    }

    public void writeRaw(String text, int len) {
        write(text, len);
    }

    public void writeRaw(String text) {
        write(text, text.length());
    }

    public void writeText(String text, int len) {
        write(text, len);
    }

    public void writeText(String text) {
        write(text, text.length());
    }

    public void writeToken(String text, int len) {
        write(text, len);
    }

    public void writeValue(String text) {
        write(text, text.length());
    }

    public void writeString(String text) {
        write(text, text.length());
    }

    public void writeLine(String text, int len) {
        write(text, len);
        newLine();
    }

    public void writeLine(String text) {
        writeLine(text, text.length());
    }

    public void writeRawLine(String text, int len) {
        writeLine(text, len);
    }

    public void writeNewLine(String text) {
        writeLine(text, text.length());
    }

    /**
     * The object number of the page tree root, reserved on first use.
     */
    public int getPageTreeNumber() {
        if (pageTreeNumber <= 0) {
            pageTreeNumber = nextObjectNumber();
        }
        return pageTreeNumber;
    }

    /**
     * The page sink with the given index.
     */
    public AnnotSink getPageAt(int index) {
        return pages != null ? pages.getPage(index) : null;
    }

    public void write(byte[] bytes) {
        writeBytes(bytes);
    }

    public void newLine() {
        output.writeByte('\n');
    }

    /**
     * Writes a name token's text (without the slash), escaped.
     */
    public void writeName(String name) {
        write(PdfUtil.escapeName(name));
    }

    public void writeBytes(byte[] bytes) {
        if (bytes != null) {
            output.write(bytes, 0, bytes.length);
        }
    }

    // ---- strings and streams under the document's protection ----

    public boolean isProtectionEnabled() {
        return encryptionKey != null;
    }

    /**
     * The bytes as they are stored in object number: RC4-encrypted with the object's key when the
     * document is protected, unchanged otherwise.
     */
    public byte[] encrypt(int number, byte[] bytes) {
        if (encryptionKey == null || bytes == null) {
            return bytes;
        }
        return rc4(objectKey(number), bytes);
    }

    /**
     * A text as a byte string (one byte per character), encrypted for object number.
     */
    public byte[] encrypt(int number, String text) {
        return encrypt(number, latin1(text));
    }

    public byte[] encodeBytes(int number, byte[] bytes) {
        return encrypt(number, bytes);
    }

    public byte[] encodeString(int number, byte[] bytes) {
        return encrypt(number, bytes);
    }

    public byte[] encodeString(int number, String text) {
        return encrypt(number, text);
    }

    public byte[] encodeText(int number, String text) {
        return encrypt(number, text);
    }

    /**
     * The text as a UTF-16 text string, encrypted, in hexadecimal digits for a &lt;...&gt; string.
     */
    public String encodeHexString(int number, String text) {
        byte[] bytes = encrypt(number, PdfUtil.toUnicodeBytes(text));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            sb.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
        }
        return sb.toString();
    }

    /**
     * encodeHexString as ASCII bytes.
     */
    public byte[] encryptUnicode(int number, String text) {
        return latin1(encodeHexString(number, text));
    }

    /**
     * Encrypts a stream's data in place for object number; the stream is left at position 0.
     */
    public void encodeStream(int number, BaseStream stream) {
        if (encryptionKey == null) {
            stream.setPosition(0);
            return;
        }
        int size = stream.getSize();
        byte[] data = new byte[size];
        stream.setPosition(0);
        int read = 0;
        while (read < size) {
            int n = stream.read(data, read, size - read);
            if (n <= 0) {
                break;
            }
            read += n;
        }
        byte[] encrypted = rc4(objectKey(number), data);
        stream.setPosition(0);
        stream.write(encrypted, 0, encrypted.length);
        stream.setPosition(0);
    }

    public void writeStreamObject(int number, BaseStream stream) {
        encodeStream(number, stream);
    }

    /**
     * A date as a PDF date string, such as "D:20240131235959+09'00'".
     */
    public String formatDate(Calendar calendar) {
        int offset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60000;
        char sign = offset >= 0 ? '+' : '-';
        offset = Math.abs(offset);
        return String.format("D:%04d%02d%02d%02d%02d%02d%c%02d'%02d'", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                sign, offset / 60, offset % 60);
    }

    // ---- document parts ----

    public AcroForm getAcroForm() {
        if (acroForm == null) {
            acroForm = new AcroForm(this);
        }
        return acroForm;
    }

    public FontRegistry getResources() {
        if (resources == null) {
            resources = new FontRegistry(this);
        }
        return resources;
    }

    /**
     * Keeps an action to be written with the document's actions.
     */
    public void addAction(Action action) {
        // The number is reserved now, so annotations written before the action can refer to it.
        if (action.objectNumber <= 0) {
            action.objectNumber = nextObjectNumber();
        }
        action.setDocument(this);
        actions.add(action);
    }

    public ObjectList getActions() {
        return actions;
    }

    // ---- helpers ----

    private static byte[] latin1(String text) {
        try {
            return text.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The RC4 key of one object under the standard security handler: MD5 of the document key,
     * the low three bytes of the object number and generation 0, cut to the key length plus 5.
     */
    private byte[] objectKey(int number) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(encryptionKey);
            md5.update(new byte[] { (byte) number, (byte) (number >> 8), (byte) (number >> 16), 0, 0 });
            byte[] hash = md5.digest();
            byte[] key = new byte[Math.min(encryptionKey.length + 5, 16)];
            System.arraycopy(hash, 0, key, 0, key.length);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
