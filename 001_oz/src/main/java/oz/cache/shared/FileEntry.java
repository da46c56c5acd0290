/*
 * Serializes one archive index record: an int name length in bytes, a 260-slot UTF-16 name field
 * padded with zeros, then the data offset and data size.
 */
package oz.cache.shared;

import app.core.OZ;
import app.core.OZByteArray;

 class FileEntry {

    public void read(OZByteArray in) {
        this.nameLength = in.readInt();
        char[] buf = new char[260];
        int validLen = 0;
        for (int i = 0; i < 260; i++) {
            buf[i] = (char) in.readShort();
            // validLen grows only while every earlier slot is nonzero, so the name ends at the
            // first zero char; e.g. slots 'a','b',0,'c' give "ab".
            if (i == validLen && buf[i] != 0) {
                validLen++;
            }
        }

        this.name = new String(buf, 0, validLen);
        this.dataOffset = in.readInt();
        this.dataSize = in.readInt();
    }

    public void write(OZByteArray out) {
        out.writeInt(this.nameLength);

        // nameLength counts bytes, two per char, so halving it gives the char count, capped at 260
        // so a longer name is cut to fit the fixed field.
        int charCount = OZ.minInt(nameLength / 2, 260);
        for (int i = 0, limit = 0; i < charCount; i++) {
            out.writeShort(name.charAt(i));
        }

        // 패딩 (260개 전체 채움)
        for (int i = charCount; i < 260; i++) {
            out.writeShort(0);
        }

        out.writeInt(this.dataOffset);
        out.writeInt(this.dataSize);
    }

    public static int sizeInBytes() {
        // 260 two-byte chars plus three ints (name length, offset, size) gives 532 bytes, the
        // exact amount read and write handle per record.
        return 2 * 260 + 4 + 4 + 4;
    }

    public int nameLength = 0;
    public String name = "";
    public int dataOffset = 0;
    public int dataSize = 0;

}
