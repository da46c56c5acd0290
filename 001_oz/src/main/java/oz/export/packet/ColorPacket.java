/*
 * Extends the control-header packet with a fixed tail. After the inherited header fields,
 * writeBody emits a flags word, three 16-bit values, a 32-bit size, four 16-bit edges, a gap and
 * two zero words. The constructor sets all of these to defaults and sets the inherited level to
 * RecordTags.TAG_SECTION_DEF. setPriority edits only the top three flag bits, leaving the rest to
 * setFlags.
 */
package oz.export.packet;

import oz.export.stream2.RecordTags;

public class ColorPacket extends CtrlHeaderPacket {

    private int flags;

    private short red;
    private short green;
    private short blue;

    private int size;

    private short top;
    private short left;
    private short right;
    private short bottom;

    private short gap;
    private short pad;

    @Override
    protected void writeBody() {
        // The inherited header fields are written first, so they lead this record's body.
        super.writeBody();

        buffer.writeInt32LE(flags);

        buffer.writeInt16LE(red);
        buffer.writeInt16LE(green);
        buffer.writeInt16LE(blue);

        buffer.writeInt32LE(size);

        buffer.writeInt16LE(top);
        buffer.writeInt16LE(left);
        buffer.writeInt16LE(right);
        buffer.writeInt16LE(bottom);

        buffer.writeInt16LE(gap);

        // two zero words close the body
        buffer.writeInt32LE(0);
        buffer.writeInt32LE(0);
    }

    public ColorPacket(BasePacket parent) {
        super(parent);

        setFlags(0);

        setRed((short) 0x046E);
        setGreen((short) 0);
        setBlue((short) 0);

        setSize(8000);

        setTop((short) 1);
        setLeft((short) 0);
        setRight((short) 0);
        setBottom((short) 0);

        setGap((short) 0);
        setPad((short) 0);

        setLevel(RecordTags.TAG_SECTION_DEF);
    }

    /**
     * Replaces the whole word, so calling it after setPriority erases the priority bits.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setPriority(byte priority) {
        // Clears bits 29..31 of flags.
        this.flags &= ~(0x07 << 0x05 + 0x18);
        // Because + binds tighter than <<, the shift is 29. Priority 5 gives 5 << 29 = 0xA0000000,
        // and values above 7 are cut to their low three bits.
        this.flags |= (priority & 0x07) << 0x05 + 0x18;
    }

    public void setRed(short red) {
        this.red = red;
    }

    public void setGreen(short green) {
        this.green = green;
    }

    public void setBlue(short blue) {
        this.blue = blue;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTop(short top) {
        this.top = top;
    }

    public void setLeft(short left) {
        this.left = left;
    }

    public void setRight(short right) {
        this.right = right;
    }

    public void setBottom(short bottom) {
        this.bottom = bottom;
    }

    public void setGap(short gap) {
        this.gap = gap;
    }

    public void setPad(short pad) {
        this.pad = pad;
    }
}
