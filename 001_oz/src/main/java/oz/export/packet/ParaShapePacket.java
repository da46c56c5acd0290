/*
 * Packs several small fields into one flags word through setters that each clear their own bit
 * range before ORing in the masked value. writeBody then writes that word, six 32-bit values via
 * writeInt32LEAlt, the red, green and blue shorts, and four 16-bit slots. The constructor starts
 * flags at 0x0100 and sets active, giving 0x0180 before any caller changes it.
 */
package oz.export.packet;

/**
 * PARA_SHAPE record, type 0x19.
 */
public class ParaShapePacket extends BasePacket {

    // bit[0..1] -- base mode
    // bit[2..4] -- style
    // bit[5..6] -- anchor
    // bit[7] -- active
    // bit[20..21] -- palette
    //
    private int flags;
    private int x;
    private int y;
    private int width;
    private int height;
    private int depth4;
    private int alpha;

    private short red;
    private short green;
    private short blue;

    /**
     * writeBody reads all four entries, so the length must stay 4.
     */
    private short[] slots = new short[4];

    private int left;

    // bit[0..4] -- mode bits
    private int mode;
    private int limit;

    @Override
    protected void writeBody() {
        // The body is 4 + 6×4 + 3×2 + 4×2 = 42 bytes.
        buffer.writeInt32LE(flags);

        buffer.writeInt32LEAlt(x);
        buffer.writeInt32LEAlt(y);

        buffer.writeInt32LEAlt(width);
        buffer.writeInt32LEAlt(height);
        buffer.writeInt32LEAlt(depth4);
        buffer.writeInt32LEAlt(alpha);

        buffer.writeInt16LE(red);
        buffer.writeInt16LE(green);
        buffer.writeInt16LE(blue);

        for (int i = 0 ; i < 4 ; i++)
            buffer.writeShortLE(slots[i]);
    }

    public ParaShapePacket(BasePacket parent) {
        super(parent);

        setType(0x19);

        // Bit 8 is set directly here and lies outside every setter's mask, so it persists through
        // later setter calls.
        flags = 0x0100;

        setStyle(0x00);
        setPalette(0x00);
        setAnchor(0x00);
        setActive(0x01);

        setX(0x00);
        setY(0x00);
        setWidth(0x00);
        setHeight(0x00);
        setDepth(0x00);
        setAlpha(0xA0);

        setRed((short) 0);
        setGreen((short) 0);
        setBlue((short) 0);

        // 0..4 (0 = all)
        setSlot(0, (short) 0);

        setLeft(0);
        setMode(0x00);

        setLimit(0xA0);
    }

    public void setBaseMode(int baseMode) {
        this.flags &= ~0x03;
        this.flags |= 0x03 & baseMode;
    }

    public void setStyle(int style) {
        this.flags &= ~0x1C;
        // Style 5 gives 5 << 2 = 0x14, within mask 0x1C.
        this.flags |= (style & 0x07) << 2;
    }

    public void setPalette(int palette) {
        this.flags &= ~0x300000;
        // Palette uses bits 20..21; palette 3 gives 0x300000.
        this.flags |= (palette & 0x03) << 20;
    }

    public void setAnchor(int anchor) {
        this.flags &= ~0x60;
        this.flags |= (anchor & 0x03) << 5;
    }

    public void setActive(int active) {
        this.flags &= ~0x80;
        // Only bit 0 of the argument counts, so 2 clears the flag and 3 sets it.
        this.flags |= (active & 0x01) << 7;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Stored in depth4, which is written as the fifth of the six 32-bit values; the header depth
     * from getDepth is unaffected.
     */
    public void setDepth(int depth) {
        this.depth4 = depth;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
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

    /**
     * Index 0 fills all four slots, indices 1..4 fill slots 0..3, and any other index leaves them
     * unchanged.
     */
    public void setSlot(int index, short slot) {
        switch (index) {
            case 0x00:
                slots[0x00] = slot;
                slots[0x01] = slot;
                slots[0x02] = slot;
                slots[0x03] = slot;
                break;
            case 0x01:
                slots[0x00] = slot;
                break;
            case 0x02:
                slots[0x01] = slot;
                break;
            case 0x03:
                slots[0x02] = slot;
                break;
            case 0x04:
                slots[0x03] = slot;
                break;
        }
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Unlike setMode, this keeps bits above 4 and replaces only bits 0..4; 0x25 stores 0x05 there.
     */
    public void setModeBits(int bits) {
        this.mode &= ~0x1F;
        this.mode |= 0x1F & bits;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
