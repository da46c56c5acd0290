/*
 * Holds one keyed byte payload with its version, compression flag, label, description and hidden
 * flag, and converts it to and from a CJData stream. The stream constructor reads the fields in
 * the same order writeTo writes them: key, version, compressed, label, description, hidden, then
 * an int length followed by that many bytes. Changing the order on one side only makes every
 * stored record unreadable.
 */
package oz.client.cache2;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZByteArray;

/**
 * Keyed byte record that can be read from and written to a data stream
 */
class ByteRecord {
    public String key;
    public OZByteArray data;
    public int version;
    public boolean compressed;
    public String label;
    public String description = "";
    public boolean hidden; //false by default

    public ByteRecord(String key, OZByteArray data, int version, boolean compressed, String label) {
        this.key = key;
        this.data = data;
        this.version = version;
        this.compressed = compressed;
        this.label = label;
    }

    /**
     * Builds an entry with no payload and version 0. writeTo stores its null data as length 0, so
     * reading the entry back gives an empty OZByteArray instead of null.
     */
    public ByteRecord(String key, String description, boolean hidden, boolean compressed, String label) {
        this.key = key;
        this.data = null;
        this.version = 0;
        this.compressed = compressed;
        this.label = label;
        this.description = description;
        this.hidden = hidden;
    }

    public ByteRecord(CJDataInputStream in, int streamVersion) throws IOException {
        this.key = in.readUTF2();
        this.version = in.readInt();
        this.compressed = in.readBoolean();
        this.label = in.readUTF2();
        this.description = in.readUTF2();
        this.hidden = in.readBoolean();
        int len = in.readInt();

        // A length of zero or less gives an empty array, so data is never null on a record read
        // from a stream.
        if (len > 0) {
            byte[] b = new byte[len];
            in.readFully(b);
            this.data = new OZByteArray(b);
        } else {
            this.data = new OZByteArray();
        }
    }

    public void writeTo(CJDataOutputStream out, int streamVersion) throws IOException {
        out.writeUTF2(this.key);
        out.writeInt(this.version);
        out.writeBoolean(this.compressed);
        out.writeUTF2(this.label);
        out.writeUTF2(this.description);
        out.writeBoolean(this.hidden);

        if ((this.data != null) && (this.data.size() > 0)) {
            out.writeInt(this.data.size());
            out.write(this.data.array(), 0, this.data.size());
        } else {
            out.writeInt(0);
        }
    }
}
