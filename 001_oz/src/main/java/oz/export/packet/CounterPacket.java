/*
 * Appends two 32-bit words, level2 then count, after the inherited control-header fields.
 */
package oz.export.packet;

public class CounterPacket extends CtrlHeaderPacket {

    // only the low two bits are used
    private int level2;
    private int count;

    @Override
    protected void writeBody() {
        super.writeBody();

        buffer.writeInt32LE(level2);
        buffer.writeInt32LE(count);
    }

    public CounterPacket(BasePacket parent) {
        super(parent);

        level2 = 0;
        count = 0;

        setLevel2(0);
    }

    // zero to three
    public void setLevel2(int level) {
        this.level2 &= ~0x03;
        // Values wrap to their low two bits, so 5 is stored as 1.
        this.level2 |= 0x03 & level;
    }
}
