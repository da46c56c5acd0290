/*
 * Describes a binary-data record with a bits word packing a kind and a priority. setKind and
 * setPriority each rewrite only their own bits, so neither disturbs the other. setNamedPayload
 * stores a name and keeps a copy of the given bytes in its own stream, which getPayload returns.
 */
package oz.export.packet;

import app.core.OZ;
import oz.export.stream2.RecordTags;
import oz.export.stream.CachedMemoryStream;

/**
 * BIN_DATA record, type 18. The body carries only the bits, the code and the name.
 */
public class BinDataPacket extends BasePacket {

    // bit[0..2] -- kind
    // bit[4..5] -- priority
    private short bits;
    private short code;

    private String tag;

    private String name;
    private CachedMemoryStream payload;

    @Override
    protected void writeBody() {
        buffer.writeInt16LE(bits);
        buffer.writeInt16LE(code);

        // The prefix is the name's char count; for the default "unknown" it is 7.
        buffer.writeInt16LE(name.length());

        RecordTags.writeString(buffer, name);
    }

    public BinDataPacket(BasePacket parent, short code) {
        super(parent);

        setType(18);

        this.bits = 0x00000;
        this.code = code;

        this.tag = "";
        this.name = "unknown";
        this.payload = null;

        // Priority 2 puts binary 10 in bits 4..5, so a new packet starts with bits 0x20 and kind
        // 0.
        setPriority(0x02);
    }

    public void setKind(int kind) {
        this.bits &= ~0x07;
        this.bits |= (0x07 & kind);
    }

    public void setPriority(int priority) {
        this.bits &= ~0x30;
        this.bits |= ((priority & 0x03) << 0x04);
    }

    public short getCode() {
        return code;
    }

    public int getKind() {
        return (bits & 0x07);
    }

    public String getTag() {
        return tag;
    }

    public void setNamedPayload(String name, byte[] buffer, int offset, int length) {
        // A null or empty name keeps the previous one, "unknown" by default.
        if (!OZ.isNullOrEmptyText(name))
            this.name = name;

        // Each call replaces any earlier payload with a fresh stream rather than appending to it.
        payload = new CachedMemoryStream();
        payload.write(buffer, offset, length);
    }

    public CachedMemoryStream getPayload() {
        return payload;
    }

    public String getName() {
        return name;
    }
}
