/*
 * Extends the control-header packet with a flags word, size, origin, scale, four 16-bit slots,
 * rotation, opacity and a length-prefixed label. Each boolean and small-integer setter owns a bit
 * range of flags and clears it before ORing in the masked value, so they can be called in any
 * order and repeated. setSlot fills one slot or all four. The constructor leaves flags at
 * 0x604000, that is align 3 plus hidden.
 */
package oz.export.packet;

import oz.export.stream2.RecordTags;

public class ConfigPacket extends CtrlHeaderPacket {

    private int flags;
    private int width;
    private int height;
    private int originX;
    private int originY;
    private int scale;
    /**
     * writeBody reads exactly four entries, so the array must keep length 4.
     */
    private short[] slots;
    private int rotation;
    private int opacity;
    private String label;

    @Override
    protected void writeBody() {
        super.writeBody();

        buffer.writeInt32LE(flags);
        buffer.writeInt32LE(width);
        buffer.writeInt32LE(height);
        buffer.writeInt32LE(originX);
        buffer.writeInt32LE(originY);
        buffer.writeInt32LEAlt(scale);

        // The slots go out in index order as four 16-bit values, right after scale.
        for (int i = 0; i < 4; i++)
            buffer.writeShortLE(slots[i]);

        buffer.writeInt32LE(rotation);
        buffer.writeInt32LEAlt(opacity);

        // A null label fails here, since length() is called on it before anything is written.
        buffer.writeInt16LE(label.length());
        RecordTags.writeString(buffer, label);
    }

    public ConfigPacket(BasePacket parent) {
        super(parent);

        // slots and label are created before the setters below, which write into them.
        slots = new short[4];
        label = "";

        setFlags(0);
        setHeight(0);
        setWidth(0);
        setOriginX(0);
        setOriginY(0);
        setScale(0x000001);
        setRotation(0);
        setOpacity(0);
        setLabel("");

        setSlot(0, (short) 0);
        setEnabled(false);

        setStyle(0);
        setTint(0);
        setVisible(false);
        setAlign(0x03);
        setHidden(true);
        setLocked(false);

        setDepth(0);
        setGroup(0);
    }

    /**
     * Replaces the whole word, so calling it after the bit setters discards their values.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setEnabled(boolean enabled) {
        this.flags &= ~0x000001;
        this.flags |= (enabled ? 0x000001 : 0x000000) & 0x000001;
    }

    public void setStyle(int style) {
        this.flags &= ~0x000018;
        // Style occupies bits 3..4; style 2 gives 2 << 3 = 0x10.
        this.flags |= (style & 0x000003) << 3;
    }

    public void setTint(int tint) {
        this.flags &= ~0x000300;
        this.flags |= (tint & 0x000003) << 8;
    }

    public void setVisible(boolean visible) {
        this.flags &= ~0x100000;
        this.flags |= ((visible ? 0x000001 : 0x000000) & 0x000001) << 0x14;
    }

    public void setAlign(int align) {
        this.flags &= ~0xE00000;
        // Align occupies bits 21..23; align 3 gives 3 << 21 = 0x600000, the constructor's default.
        this.flags |= (align & 0x000007) << 0x15;
    }

    public void setLocked(boolean locked) {
        this.flags &= ~0x002000;
        this.flags |= ((locked ? 0x000001 : 0x000000) & 0x000001) << 0x0D;
    }

    public void setHidden(boolean hidden) {
        this.flags &= ~0x004000;
        this.flags |= ((hidden ? 0x000001 : 0x000000) & 0x000001) << 0x0E;
    }

    /**
     * Packs into flag bits 24..25 only; the header depth returned by getDepth is unaffected.
     */
    public void setDepth(int depth) {
        this.flags &= ~0x03000000;
        this.flags |= (depth & 0x000003) << 0x18;
    }

    public void setGroup(int group) {
        this.flags &= ~0x1C000000;
        this.flags |= (group & 0x000007) << 0x1A;
    }

    /**
     * Index 0 sets all four slots, indices 1..4 set slots 0..3, and any other index changes
     * nothing.
     */
    public void setSlot(int index, short slot) {
        switch (index) {
            case 0x00:
                slots[0] = slot;
                slots[1] = slot;
                slots[2] = slot;
                slots[3] = slot;
                break;
            case 0x01:
                slots[0] = slot;
                break;
            case 0x02:
                slots[1] = slot;
                break;
            case 0x03:
                slots[2] = slot;
                break;
            case 0x04:
                slots[3] = slot;
                break;
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
