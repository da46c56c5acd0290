/*
 * Buffers a record body and writes it behind a packed 32-bit header holding type, depth and body
 * length. Subclasses override writeBody to fill buffer. write calls it first so the header's
 * length matches what was buffered. It then emits the header, an extra raw length when the body
 * reaches 0xFFF bytes, and finally the body. Depth is taken from the parent chain when the parent
 * is set.
 */
package oz.export.packet;

import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;

public class BasePacket extends RecordWriter {

    private int type;
    /**
     * One more than the parent's depth at the moment setParent ran; later changes to the parent's
     * depth are not reflected here.
     */
    private int depth;

    private BasePacket parent;
    protected BaseStream buffer;

    protected void writeBody() {
        // subclasses write their fields into the buffer here
    }

    public BasePacket(BasePacket parent) {
        buffer = new CachedMemoryStream();

        setParent(parent);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isOverflow() {
        // 0xFFF is the largest value the 12-bit length field holds, so a body of exactly 4095
        // bytes also counts as overflowing.
        return buffer.getSize() >= 0xFFF;
    }

    public int getLength() {
        return isOverflow() ? 0xFFF : buffer.getSize();
    }

    public int getRawLength() {
        return buffer.getSize();
    }

    // type in bits 0..9, depth in bits 10..19, length in bits 20..31
    public int encodeHeader() {
        // Example: type 21, depth 1 and a 100-byte body give 21 | 1<<10 | 100<<20 = 104858645.
        int output = 0x00;

        output |= (getType() & 0x3FF);
        output |= (getDepth() & 0x3FF) << 10;
        output |= (getLength() & 0xFFF) << 20;

        return output;
    }

    @Override
    public void write(BaseStream output) {
        // Must run before encodeHeader, because the length field is read from the buffer size that
        // this call produces.
        writeBody();

        // -- header segment contains: type, depth, length --
        output.writeInt32LEAlt(encodeHeader());

        // -- overflowing bodies carry their real length after the header --
        if (isOverflow())
            output.writeInt32LEAlt(getRawLength());

        output.copyFrom(buffer, 0, buffer.getSize());
    }

    public void setParent(BasePacket parent) {
        this.parent = parent;

        // A null parent makes this packet a root at depth 0.
        if (this.parent == null)
            this.depth = 0x00;
        else
            this.depth = this.parent.getDepth() + 1;
    }

    public BasePacket getParent() {
        return parent;
    }
}
