/*
 * Writes and reads flat and nested lists of ints, strings and doubles to CJData streams in a
 * length-prefixed binary layout, with one write method and one matching read method for each
 * shape. Every level starts with an int count, where -1 marks a null list, followed by that many
 * elements. Each string element is preceded by a boolean presence flag. A stream can only be
 * decoded by the reader that matches the writer that produced it, called in the same order,
 * because nothing in the data records its shape.
 */
package oz.client;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.ObjectList;

/**
 * 数据流序列化/反序列化
 */
public class DataStreamCodec {

    // ==================== 序列化方法 ====================

    public static void writeIntList(CJDataOutputStream out, IntList list) throws IOException {
        // A null list is written as count -1, and because the loop bound is then negative, no
        // elements follow; readIntList turns any negative count back into null.
        int size = list == null ? -1 : list.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeInt(list.get(i));
        }
    }

    public static void writeStringList(CJDataOutputStream out, ObjectList list) throws IOException {
        int size = list == null ? -1 : list.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            String str = (String) list.get(i);
            // Null and empty strings both become a single false flag with no text, so the reader
            // cannot tell them apart; for example ["a", null] is written as 2, true, "a", false
            // and reads back as ["a", ""].
            if (str == null || str.equals("")) {
                out.writeBoolean(false);
            } else {
                out.writeBoolean(true);
                out.writeUTF2(str);
            }
        }
    }

    /**
     * Two levels: the outer count, then for each inner list its own count (or -1 if that inner
     * list is null) followed by its flagged strings; elements are cast to ObjectList and String,
     * so any other element type throws ClassCastException.
     */
    public static void writeNestedStringList(CJDataOutputStream out, ObjectList list) throws IOException {
        int size = list == null ? -1 : list.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            ObjectList subList = (ObjectList) list.get(i);
            int subSize = subList == null ? -1 : subList.count();
            out.writeInt(subSize);
            for (int j = 0; j < subSize; j++) {
                String str = (String) subList.get(j);
                if (str == null || str.equals("")) {
                    out.writeBoolean(false);
                } else {
                    out.writeBoolean(true);
                    out.writeUTF2(str);
                }
            }
        }
    }

    /**
     * Uses the same two-level layout as the nested string writer, but the inner items are
     * DoubleArray values written as raw doubles with no per-element flag.
     */
    public static void writeNestedDoubleList(CJDataOutputStream out, ObjectList list) throws IOException {
        int size = list == null ? -1 : list.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            DoubleArray subList = (DoubleArray) list.get(i);
            int subSize = subList == null ? -1 : subList.length();
            out.writeInt(subSize);
            for (int j = 0; j < subSize; j++) {
                out.writeDouble(subList.get(j));
            }
        }
    }

    /**
     * Three levels of counts: the outer list, each middle ObjectList, then each innermost
     * DoubleArray; for example [[[1.5]], null] writes 2, 1, 1, 1.5, -1.
     */
    public static void writeTripleDoubleList(CJDataOutputStream out, ObjectList list) throws IOException {
        int size = list == null ? -1 : list.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            ObjectList subList = (ObjectList) list.get(i);
            int subSize = subList == null ? -1 : subList.size();
            out.writeInt(subSize);
            for (int j = 0; j < subSize; j++) {
                DoubleArray subsubList = (DoubleArray) subList.get(j);
                int subsubSize = subsubList == null ? -1 : subsubList.length();
                out.writeInt(subsubSize);
                for (int k = 0; k < subsubSize; k++) {
                    out.writeDouble(subsubList.get(k));
                }
            }
        }
    }

    // ==================== 反序列化方法 ====================

    public static IntList readIntList(CJDataInputStream in) throws IOException {
        int size = in.readInt();
        // Any negative count, not only -1, yields null, while a count of 0 yields an empty
        // non-null list, so null and empty lists stay distinct across a round trip.
        if (size < 0) {
            return null;
        }
        IntList list = new IntList();
        for (int i = 0; i < size; i++) {
            list.add(in.readInt());
        }
        return list;
    }

    public static ObjectList readStringList(CJDataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        ObjectList list = new ObjectList(String.class);
        for (int i = 0; i < size; i++) {
            // The flag is true when a string follows, matching the true-then-text encoding of
            // writeStringList; a false flag consumes nothing further and stores "".
            boolean isNull = in.readBoolean();
            if (isNull) {
                list.add(in.readUTF2());
            } else {
                list.add("");
            }
        }
        return list;
    }

    public static ObjectList readNestedStringList(CJDataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        ObjectList list = new ObjectList(ObjectList.class);
        for (int i = 0; i < size; i++) {
            int subSize = in.readInt();
            // A negative inner count leaves subList null and skips the loop, so a null inner list
            // is added as a null element and keeps its position.
            ObjectList subList = (subSize < 0) ? null : new ObjectList(String.class);
            for (int j = 0; j < subSize; j++) {
                boolean isNull = in.readBoolean();
                if (isNull) {
                    subList.add(in.readUTF2());
                } else {
                    subList.add("");
                }
            }
            list.add(subList);
        }
        return list;
    }

    public static ObjectList readNestedDoubleList(CJDataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        ObjectList list = new ObjectList(DoubleArray.class);
        for (int i = 0; i < size; i++) {
            int subSize = in.readInt();
            DoubleArray subList = (subSize < 0) ? null : new DoubleArray();
            for (int j = 0; j < subSize; j++) {
                subList.addIndex(in.readDouble());
            }
            list.add(subList);
        }
        return list;
    }

    public static ObjectList readTripleDoubleList(CJDataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        ObjectList list = new ObjectList(ObjectList.class);
        for (int i = 0; i < size; i++) {
            int subSize = in.readInt();
            ObjectList subList = (subSize < 0) ? null : new ObjectList(DoubleArray.class);
            for (int j = 0; j < subSize; j++) {
                int subsubSize = in.readInt();
                // Each level checks its own count independently, so a null DoubleArray can sit
                // inside a non-null middle list, and a null middle list can sit inside the outer
                // one.
                DoubleArray subsubList = (subsubSize < 0) ? null : new DoubleArray();
                for (int k = 0; k < subsubSize; k++) {
                    subsubList.addIndex(in.readDouble());
                }
                subList.add(subsubList);
            }
            list.add(subList);
        }
        return list;
    }
}
