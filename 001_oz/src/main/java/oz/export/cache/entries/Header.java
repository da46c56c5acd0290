/*
 * Writes a fixed header record of 13 bytes. The version and the flags go out as 32-bit
 * little-endian ints, then the packed StyleFlags int, then one marker byte.
 */
package oz.export.cache.entries;

import app.core.OZ;
import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;

public class Header extends RecordWriter {
    private int version;
    private short flags;
    private StyleFlags style= new StyleFlags();
    private byte marker;

    public Header() {
        this.setVersion(OZ.rgb(0, 0, 0));
        this.setFlags((short)33);
        // The StyleFlags made by the field initializer is replaced here. Level 1 and then index 1
        // pack to 1<<6 | 1 = 65.
        this.style = new StyleFlags();
        this.style.setLevel(1);
        this.style.setIndex(1);
        this.setMarker((byte)1);
    }

    @Override
    public void write(BaseStream stream) {
        stream.writeInt32LE(this.version);
        // The short flags value is widened to int, so its default 33 is written as four bytes.
        stream.writeInt32LE((int)this.flags);
        this.style.write(stream);
        stream.writeByte((int)this.marker);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public void setMarker(byte marker) {
        this.marker = marker;
    }

    public StyleFlags getStyle() {
        return this.style;
    }
}
