/*
 * Record type 0x11 whose body is fifteen 32-bit words written in index order through
 * writeInt32LEAlt. Each setSlotN writes one fixed index. The constructor zeroes the array and then
 * applies defaults.
 */
package oz.export.packet;

public class IdMappingsPacket extends BasePacket {

    /**
     * The constructor fixes the length at 15 and writeBody reads every entry, so the array must
     * not shrink.
     */
    private int[] slots;

    @Override
    protected void writeBody() {
        for (int i = 0 ; i < 0x0F ; i++)
            buffer.writeInt32LEAlt(slots[i]);
    }

    public IdMappingsPacket(BasePacket parent) {
        super(parent);

        // Allocated before any setter runs, since each setter indexes straight into it.
        slots = new int[0x0F];

        setType(0x11);

        for (int i = 0; i < 0x0F; i++)
            slots[i] = 0x00000000;

        setSlot0(0x00000000);
        setSlot1(0x00000000);
        setSlot2(0x00000000);
        setSlot3(0x00000000);
        setSlot4(0x00000000);
        setSlot5(0x00000000);
        setSlot6(0x00000000);
        setSlot7(0x00000000);
        setSlot8(0x00000000);
        setSlot9(0x00000000);
        // Slots 10 and 11 default to 1 and slot 14 to 14; the remaining twelve stay zero.
        setSlot10(0x00000001);
        setSlot11(0x00000001);
        setSlot12(0x00000000);
        setSlot13(0x00000000);
        setSlot14(0x0000000E);
    }

    public void setSlot0(int value) { slots[0x00] = value; }
    public void setSlot1(int value) { slots[0x01] = value; }
    public void setSlot2(int value) { slots[0x02] = value; }
    public void setSlot3(int value) { slots[0x03] = value; }
    public void setSlot4(int value) { slots[0x04] = value; }
    public void setSlot5(int value) { slots[0x05] = value; }
    public void setSlot6(int value) { slots[0x06] = value; }
    public void setSlot7(int value) { slots[0x07] = value; }
    public void setSlot8(int value) { slots[0x08] = value; }
    public void setSlot9(int value) { slots[0x09] = value; }
    public void setSlot10(int value) { slots[0x0A] = value; }
    public void setSlot11(int value) { slots[0x0B] = value; }
    public void setSlot12(int value) { slots[0x0C] = value; }
    public void setSlot13(int value) { slots[0x0D] = value; }
    public void setSlot14(int value) { slots[0x0E] = value; }
}
