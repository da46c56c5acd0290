package oz.export.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A PDF dictionary keeping its entries in insertion order. The getters resolve indirect
 * references; getRef returns the stored entry.
 */
public class CosDict extends CosObject {
    protected final LinkedHashMap entries = new LinkedHashMap();

    public CosDict() {
    }

    public int size() {
        return entries.size();
    }

    public Set keySet() {
        return entries.keySet();
    }

    public boolean containsKey(CosName key) {
        return entries.containsKey(key);
    }

    /**
     * Stores the entry; a null value removes it.
     */
    public void put(CosName key, CosObject value) {
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, value);
        }
    }

    public void putInt(CosName key, int value) {
        put(key, new CosNumber(value));
    }

    public void putName(CosName key, String value) {
        put(key, CosName.of(value));
    }

    public void remove(CosName key) {
        entries.remove(key);
    }

    /**
     * The entry with references resolved, or null when absent or null.
     */
    public CosObject get(CosName key) {
        CosObject object = CosRef.deref((CosObject) entries.get(key));
        return object == CosNull.NULL ? null : object;
    }

    /**
     * The entry under key, or when that is absent, the entry under the abbreviated key.
     */
    public CosObject get(CosName key, CosName alternate) {
        CosObject object = get(key);
        return object != null ? object : get(alternate);
    }

    public CosObject getWithFallback(CosName key, CosName alternate) {
        return get(key, alternate);
    }

    public CosObject lookup(CosName key) {
        return get(key);
    }

    public CosObject getObject(CosName key) {
        return get(key);
    }

    /**
     * The entry as stored, so an indirect reference stays a CosRef.
     */
    public CosObject getRef(CosName key) {
        return (CosObject) entries.get(key);
    }

    public CosObject getRaw(CosName key) {
        return (CosObject) entries.get(key);
    }

    public CosName getName(CosName key) {
        CosObject object = get(key);
        return object instanceof CosName ? (CosName) object : null;
    }

    public CosName getEntry(CosName key) {
        return getName(key);
    }

    /**
     * The text of a string or name entry, or null for any other entry.
     */
    public String getString(CosName key) {
        CosObject object = get(key);
        if (object instanceof CosString) {
            return ((CosString) object).getString();
        }
        if (object instanceof CosName) {
            return ((CosName) object).getValue();
        }
        return null;
    }

    public int getInt(CosName key, int defaultValue) {
        CosObject object = get(key);
        return object instanceof CosNumber ? ((CosNumber) object).intValue() : defaultValue;
    }

    public int getInt(CosName key) {
        return getInt(key, -1);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        writeAscii(out, "<<");
        for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
            java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
            ((CosName) entry.getKey()).writeTo(out);
            out.write(' ');
            ((CosObject) entry.getValue()).writeTo(out);
            if (it.hasNext()) {
                out.write(' ');
            }
        }
        writeAscii(out, ">>");
    }
}
