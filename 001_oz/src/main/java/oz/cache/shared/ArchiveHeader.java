/*
 * Holds the fixed eight-byte archive header: two ints, index size then entry count, read and
 * written in that order.
 */
package oz.cache.shared;

import app.core.OZByteArray;

 class ArchiveHeader {

    public void read(OZByteArray in) {
        this.indexSize = in.readInt();
        this.entryCount = in.readInt();
    }

    public void write(OZByteArray out) {
        out.writeInt(indexSize);
        out.writeInt(entryCount);
    }

    public static int sizeInBytes() {
        return 4 + 4;
    }

    public int indexSize = 0;
    public int entryCount = 0;
}
