package oz.export.pdf.cos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import oz.export.stream.BaseStream;

/**
 * Writes objects of the COS model into the output of a document being exported, as indirect
 * objects numbered on from the document's own numbering. Everything an object refers to is
 * written with it, each object once; streams are always written as indirect objects. When the
 * document is encrypted, strings and stream data are encrypted with the per-object RC4 key of the
 * standard security handler.
 */
public class CosDocWriter {
    private final BaseStream output;
    private final XrefTable xref;
    private final int options;
    private byte[] encryptionKey;
    private int objectNumber;
    private final IdentityHashMap numbers = new IdentityHashMap();
    private final ArrayList pending = new ArrayList();
    private final ByteArrayOutputStream deferred = new ByteArrayOutputStream();

    public CosDocWriter(BaseStream output, XrefTable xref, int options) {
        this.output = output;
        this.xref = xref;
        this.options = options;
    }

    public void setEncryptionKey(byte[] key) {
        this.encryptionKey = key;
    }

    /**
     * Sets the last object number in use; new objects get the numbers after it.
     */
    public void setObjectNumber(int number) {
        this.objectNumber = number;
    }

    public void setCurrentObject(int number) {
        this.objectNumber = number;
    }

    /**
     * The last object number in use.
     */
    public int getObjectNumber() {
        return objectNumber;
    }

    public XrefTable getXref() {
        return xref;
    }

    private static CosObject target(CosObject object) {
        return object instanceof CosRef ? CosRef.deref(object) : object;
    }

    private int numberOf(CosObject object) {
        Integer number = (Integer) numbers.get(object);
        if (number == null) {
            number = Integer.valueOf(++objectNumber);
            numbers.put(object, number);
            pending.add(object);
        }
        return number.intValue();
    }

    /**
     * The number the object was written under, as a reference; null when it was not written.
     */
    public CosRef getObjectInfo(CosObject object) {
        Integer number = (Integer) numbers.get(target(object));
        return number != null ? new CosRef(number.intValue(), object) : null;
    }

    /**
     * Writes the object and all objects reachable from it to the output.
     */
    public void write(CosObject object) throws IOException {
        numberOf(target(object));
        drain(output, output.getPosition());
    }

    /**
     * Objects still waiting are serialized into a buffer that getBytes hands out; their offsets
     * are taken as if the buffer is written at the output's current position.
     */
    public void prepareDoc() throws IOException {
        deferred.reset();
        OutputStream sink = deferred;
        int base = output.getPosition();
        while (!pending.isEmpty()) {
            CosObject object = (CosObject) pending.remove(0);
            int number = ((Integer) numbers.get(object)).intValue();
            xref.put(number, base + deferred.size());
            writeIndirect(sink, number, object);
        }
    }

    public byte[] getBytes() {
        return deferred.toByteArray();
    }

    private void drain(BaseStream out, int ignored) throws IOException {
        while (!pending.isEmpty()) {
            CosObject object = (CosObject) pending.remove(0);
            int number = ((Integer) numbers.get(object)).intValue();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            writeIndirect(buffer, number, object);
            xref.put(number, out.getPosition());
            byte[] bytes = buffer.toByteArray();
            out.write(bytes, 0, bytes.length);
        }
    }

    private void writeIndirect(OutputStream out, int number, CosObject object) throws IOException {
        ascii(out, number + " 0 obj\n");
        if (object instanceof CosStream) {
            writeStream(out, number, (CosStream) object);
        } else {
            writeValue(out, number, object);
        }
        ascii(out, "\nendobj\n");
    }

    private void writeStream(OutputStream out, int number, CosStream stream) throws IOException {
        byte[] data = stream.getRawData();
        if (encryptionKey != null) {
            data = rc4(objectKey(number), data);
        }
        ascii(out, "<<");
        for (Iterator it = stream.entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (CosName.LENGTH.equals(entry.getKey())) {
                continue;
            }
            ((CosName) entry.getKey()).writeTo(out);
            out.write(' ');
            writeValue(out, number, (CosObject) entry.getValue());
            out.write(' ');
        }
        ascii(out, "/Length " + data.length + ">>\nstream\n");
        out.write(data);
        ascii(out, "\nendstream");
    }

    private void writeValue(OutputStream out, int number, CosObject value) throws IOException {
        if (value instanceof CosRef) {
            CosObject resolved = target(value);
            if (resolved == null || resolved == CosNull.NULL) {
                ascii(out, "null");
            } else {
                ascii(out, numberOf(resolved) + " 0 R");
            }
        } else if (value instanceof CosStream) {
            ascii(out, numberOf(value) + " 0 R");
        } else if (value instanceof CosDict) {
            ascii(out, "<<");
            for (Iterator it = ((CosDict) value).entries.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                ((CosName) entry.getKey()).writeTo(out);
                out.write(' ');
                writeValue(out, number, (CosObject) entry.getValue());
                if (it.hasNext()) {
                    out.write(' ');
                }
            }
            ascii(out, ">>");
        } else if (value instanceof CosArray) {
            CosArray array = (CosArray) value;
            out.write('[');
            for (int i = 0; i < array.size(); i++) {
                if (i > 0) {
                    out.write(' ');
                }
                writeValue(out, number, array.getRaw(i));
            }
            out.write(']');
        } else if (value instanceof CosString && encryptionKey != null) {
            new CosString(rc4(objectKey(number), ((CosString) value).getBytes()), true).writeTo(out);
        } else {
            value.writeTo(out);
        }
    }

    /**
     * The RC4 key of one object: MD5 over the document key, the low three bytes of the object
     * number and two bytes of generation 0, cut to the key length plus five, at most 16 bytes.
     */
    private byte[] objectKey(int number) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(encryptionKey);
            md5.update(new byte[] { (byte) number, (byte) (number >> 8), (byte) (number >> 16), 0, 0 });
            byte[] hash = md5.digest();
            int length = Math.min(encryptionKey.length + 5, 16);
            byte[] key = new byte[length];
            System.arraycopy(hash, 0, key, 0, length);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] rc4(byte[] key, byte[] data) {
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

    private static void ascii(OutputStream out, String text) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            out.write((byte) text.charAt(i));
        }
    }
}
