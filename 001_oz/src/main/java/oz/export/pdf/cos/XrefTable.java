package oz.export.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TreeMap;

/**
 * The cross-reference table of a document being written: the byte offset of every object
 * number. Numbers without an offset are written as free entries.
 */
public class XrefTable {
    private final TreeMap offsets = new TreeMap();
    private boolean flag;

    public void put(int number, long offset) {
        offsets.put(Integer.valueOf(number), Long.valueOf(offset));
    }

    public long get(int number) {
        Long offset = (Long) offsets.get(Integer.valueOf(number));
        return offset != null ? offset.longValue() : -1L;
    }

    public boolean contains(int number) {
        return offsets.containsKey(Integer.valueOf(number));
    }

    public int size() {
        return offsets.isEmpty() ? 0 : ((Integer) offsets.lastKey()).intValue();
    }

    public void clear() {
        offsets.clear();
        flag = false;
    }

    /**
     * Set when objects were added by another writer (such as a copied source document), so their
     * numbers may leave gaps that must be listed as free entries.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    /**
     * Writes the "xref" section for objects 0..size with one subsection; object 0 and every
     * number without an offset is free.
     */
    public void writeTo(OutputStream out, int size) throws IOException {
        StringBuilder sb = new StringBuilder(32 + 20 * (size + 1));
        sb.append("xref\n0 ").append(size + 1).append('\n');
        sb.append("0000000000 65535 f\r\n");
        for (int i = 1; i <= size; i++) {
            long offset = get(i);
            if (offset < 0) {
                sb.append("0000000000 65535 f\r\n");
            } else {
                String digits = Long.toString(offset);
                for (int k = digits.length(); k < 10; k++) {
                    sb.append('0');
                }
                sb.append(digits).append(" 00000 n\r\n");
            }
        }
        for (int i = 0; i < sb.length(); i++) {
            out.write((byte) sb.charAt(i));
        }
    }
}
