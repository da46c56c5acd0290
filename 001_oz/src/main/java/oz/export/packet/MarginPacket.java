/*
 * Appends a packed bits word and four 16-bit edges after the inherited control-header fields. The
 * edges are written left, top, right, bottom.
 */
package oz.export.packet;

public class MarginPacket extends CtrlHeaderPacket {

    private int bits;

    private short left;
    private short top;

    private short right;
    private short bottom;

    @Override
    protected void writeBody() {
        super.writeBody();

        buffer.writeInt32LE(bits);

        buffer.writeInt16LE(left);
        buffer.writeInt16LE(top);

        buffer.writeInt16LE(right);
        buffer.writeInt16LE(bottom);
    }

    public MarginPacket(BasePacket parent) {
        super(parent);

        setBits(0);

        setLowNibble(0x00);
        setMidByte(0x00);

        setLeft((short) 0);
        setTop((short) 0);
        setRight((short) 0);
        setBottom((short) 0);
    }

    /**
     * Replaces every bit, including the two packed fields set just after it.
     */
    public void setBits(int bits) {
        this.bits = bits;
    }

    public void setLowNibble(int value) {
        this.bits &= ~0x0F;
        // The low nibble is bits 0..3; a value of 0x1F keeps only 0xF.
        this.bits |= 0x0F & value;
    }

    public void setMidByte(int value) {
        this.bits &= ~0xFF0;
        // The mid byte is bits 4..11; 0x12 gives 0x120, and the low nibble is left as it was.
        this.bits |= (0xFF & value) << 0x04;
    }

    public void setLeft(short left) {
        this.left = left;
    }

    public void setTop(short top) {
        this.top = top;
    }

    public void setRight(short right) {
        this.right = right;
    }

    public void setBottom(short bottom) {
        this.bottom = bottom;
    }
}
