/*
 * Holds one attribute record with name, value, position, free-chain link, flags, modification time
 * and version, and reads or writes it in a binary layout whose tail depends on a document version
 * number.
 */
package game.client.util;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class StoredAttribute {
    public String name;
    public String value;
    public int index;
    public int nextFree;
    public int flags;
    public long modifiedTime;
    public int version;

    public StoredAttribute() {
        this.name = "";
        this.value = "";
        this.index = -1;
        this.nextFree = -1;
        this.flags = -1;
        this.modifiedTime = 0L;
        this.version = 0;
    }

    public StoredAttribute(CJDataInputStream dataStream, int docVersion) throws IOException {
        this.name = dataStream.readUTF2();
        this.value = dataStream.readUTF2();
        this.index = dataStream.readInt();
        this.nextFree = dataStream.readInt();
        this.flags = dataStream.readInt();
        // Versions below 1002 hold only the first five fields; 1002 adds the time, and 1004 or
        // above also the version, which otherwise stays 0.
        if (docVersion >= 1002) {
            this.modifiedTime = dataStream.readLong();
            if (docVersion >= 1004) {
                this.version = dataStream.readInt();
            }
        } else {
            this.modifiedTime = 0L;
            this.version = 0;
        }
    }

    /**
     * All seven fields are written whatever docVersion is, the layout the constructor reads at
     * 1004 or above.
     */
    public void write(CJDataOutputStream dataStream, int docVersion) throws IOException {
        dataStream.writeUTF2(this.name);
        dataStream.writeUTF2(this.value);
        dataStream.writeInt(this.index);
        dataStream.writeInt(this.nextFree);
        dataStream.writeInt(this.flags);
        dataStream.writeLong(this.modifiedTime);
        dataStream.writeInt(this.version);
    }
}
