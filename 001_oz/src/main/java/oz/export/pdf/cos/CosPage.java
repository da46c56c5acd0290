package oz.export.pdf.cos;

import java.io.IOException;
import java.util.HashMap;

/**
 * A PDF document read from bytes. Objects are located by scanning the file for "n g obj"
 * headers, so damaged cross-reference tables do not matter, and objects inside object streams
 * are found through those streams. Objects are parsed when first asked for. A later definition of
 * an object number (an incremental update) replaces an earlier one.
 */
public class CosPage {
    private byte[] data;
    private final HashMap offsets = new HashMap();
    private final HashMap objects = new HashMap();
    private final HashMap compressed = new HashMap();
    private CosDict trailer;
    private boolean indexed;

    public CosPage(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Indexes the objects and builds the trailer; throws when no document catalog is found.
     */
    public void parse() throws IOException {
        if (indexed) {
            return;
        }
        indexed = true;
        scanObjects();
        trailer = new CosDict();
        CosParser parser = new CosParser(data, 0, this);
        // Classic trailers, in file order: later entries win.
        for (int p = indexOf("trailer", 0); p >= 0; p = indexOf("trailer", p + 7)) {
            parser.setPosition(p + 7);
            CosObject object = parser.readObject();
            if (object instanceof CosDict) {
                merge((CosDict) object);
            }
        }
        // Cross-reference streams carry the trailer entries in their dictionary.
        java.util.ArrayList numbers = new java.util.ArrayList(offsets.keySet());
        java.util.Collections.sort(numbers);
        for (int i = 0; i < numbers.size(); i++) {
            int number = ((Integer) numbers.get(i)).intValue();
            CosObject object = getObject(number);
            if (object instanceof CosStream) {
                CosStream stream = (CosStream) object;
                CosName type = stream.getName(CosName.TYPE);
                if (CosName.OBJ_STM.equals(type)) {
                    indexObjectStream(number, stream);
                } else if (CosName.XREF.equals(type) && trailer.getRaw(CosName.ROOT) == null) {
                    merge(stream);
                }
            }
        }
        if (trailer.getRaw(CosName.ROOT) == null) {
            // Without a trailer, the catalog is looked up by its type.
            for (int i = 0; i < numbers.size(); i++) {
                int number = ((Integer) numbers.get(i)).intValue();
                CosObject object = getObject(number);
                if (object instanceof CosDict && CosName.of("Catalog").equals(((CosDict) object).getName(CosName.TYPE))) {
                    trailer.put(CosName.ROOT, new CosRef(number, 0, this));
                }
            }
        }
        if (trailer.getRaw(CosName.ROOT) == null) {
            throw new IOException("No document catalog");
        }
    }

    private void merge(CosDict source) {
        CosName[] keys = new CosName[] { CosName.ROOT, CosName.of("Info"), CosName.of("ID"), CosName.ENCRYPT, CosName.SIZE };
        for (int i = 0; i < keys.length; i++) {
            CosObject value = source.getRaw(keys[i]);
            if (value != null) {
                trailer.put(keys[i], value);
            }
        }
    }

    private int indexOf(String text, int from) {
        outer:
        for (int p = from; p + text.length() <= data.length; p++) {
            for (int i = 0; i < text.length(); i++) {
                if (data[p + i] != text.charAt(i)) {
                    continue outer;
                }
            }
            return p;
        }
        return -1;
    }

    /**
     * Finds every "n g obj" header and records where its object starts.
     */
    private void scanObjects() {
        for (int p = indexOf("obj", 0); p >= 0; p = indexOf("obj", p + 3)) {
            if (p + 3 < data.length && !CosParser.isWhitespace(data[p + 3] & 0xff) && !CosParser.isDelimiter(data[p + 3] & 0xff)) {
                continue;
            }
            // Walk back over " g " and " n".
            int q = p - 1;
            if (q < 0 || !CosParser.isWhitespace(data[q] & 0xff)) {
                continue;
            }
            while (q >= 0 && CosParser.isWhitespace(data[q] & 0xff)) {
                q--;
            }
            int genEnd = q + 1;
            while (q >= 0 && data[q] >= '0' && data[q] <= '9') {
                q--;
            }
            int genStart = q + 1;
            if (genStart == genEnd || q < 0 || !CosParser.isWhitespace(data[q] & 0xff)) {
                continue;
            }
            while (q >= 0 && CosParser.isWhitespace(data[q] & 0xff)) {
                q--;
            }
            int numEnd = q + 1;
            while (q >= 0 && data[q] >= '0' && data[q] <= '9') {
                q--;
            }
            int numStart = q + 1;
            if (numStart == numEnd || numEnd - numStart > 9) {
                continue;
            }
            int number = Integer.parseInt(new String(data, numStart, numEnd - numStart, java.nio.charset.StandardCharsets.ISO_8859_1));
            offsets.put(Integer.valueOf(number), Integer.valueOf(p + 3));
        }
    }

    private void indexObjectStream(int streamNumber, CosStream stream) {
        int count = stream.getInt(CosName.N, 0);
        int first = stream.getInt(CosName.FIRST, 0);
        byte[] content;
        try {
            content = stream.getData();
        } catch (IOException e) {
            return;
        }
        CosParser parser = new CosParser(content, 0, this);
        for (int i = 0; i < count; i++) {
            try {
                CosObject number = parser.readObject();
                CosObject offset = parser.readObject();
                if (!(number instanceof CosNumber) || !(offset instanceof CosNumber)) {
                    break;
                }
                Integer key = Integer.valueOf(((CosNumber) number).intValue());
                Integer streamPos = (Integer) offsets.get(Integer.valueOf(streamNumber));
                int pos = streamPos == null ? 0 : streamPos.intValue();
                Integer plain = (Integer) offsets.get(key);
                Object[] old = (Object[]) compressed.get(key);
                if ((plain == null || plain.intValue() < pos) && (old == null || ((Integer) old[2]).intValue() < pos)) {
                    offsets.remove(key);
                    objects.remove(key);
                    compressed.put(key, new Object[] { content, Integer.valueOf(first + ((CosNumber) offset).intValue()), Integer.valueOf(pos) });
                }
            } catch (IOException e) {
                break;
            }
        }
    }

    /**
     * The object with that number, or null when the document has none.
     */
    public CosObject getObject(int number) {
        Integer key = Integer.valueOf(number);
        CosObject object = (CosObject) objects.get(key);
        if (object != null) {
            return object;
        }
        if (!indexed) {
            try {
                parse();
            } catch (IOException e) {
                // objects stay reachable through the offsets found so far
            }
        }
        try {
            Integer offset = (Integer) offsets.get(key);
            if (offset != null) {
                // Placeholder against reference cycles while parsing.
                objects.put(key, CosNull.NULL);
                object = new CosParser(data, offset.intValue(), this).readObject();
            } else {
                Object[] entry = (Object[]) compressed.get(key);
                if (entry != null) {
                    objects.put(key, CosNull.NULL);
                    object = new CosParser((byte[]) entry[0], ((Integer) entry[1]).intValue(), this).readObject();
                }
            }
        } catch (IOException e) {
            object = null;
        }
        if (object == null) {
            objects.remove(key);
            return null;
        }
        objects.put(key, object);
        return object;
    }

    public CosDict getTrailer() {
        if (trailer == null) {
            try {
                parse();
            } catch (IOException e) {
                return null;
            }
        }
        return trailer;
    }

    public CosDict getCatalog() {
        CosDict trailerDict = getTrailer();
        if (trailerDict == null) {
            return null;
        }
        CosObject root = trailerDict.get(CosName.ROOT);
        return root instanceof CosDict ? (CosDict) root : null;
    }

    public boolean isEncrypted() {
        CosDict trailerDict = getTrailer();
        return trailerDict != null && trailerDict.getRaw(CosName.ENCRYPT) != null;
    }

    /**
     * The highest object number in use.
     */
    public int getMaxObjectNumber() {
        if (!indexed) {
            try {
                parse();
            } catch (IOException e) {
                // objects found so far still count
            }
        }
        int max = 0;
        for (java.util.Iterator it = offsets.keySet().iterator(); it.hasNext();) {
            max = Math.max(max, ((Integer) it.next()).intValue());
        }
        for (java.util.Iterator it = compressed.keySet().iterator(); it.hasNext();) {
            max = Math.max(max, ((Integer) it.next()).intValue());
        }
        return max;
    }

    public void close() throws IOException {
        objects.clear();
        offsets.clear();
        compressed.clear();
        data = new byte[0];
    }
}
