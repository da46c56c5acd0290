/*
 * Holds two sizes, four ranges, pivot, extent, offset and flags, forming a 40-byte body. setPreset
 * overwrites both sizes at once from a fixed table. setRange writes one range by index, or all
 * four with index 0. The constructor's sizes equal preset 1. addFlags can only add bits, never
 * remove them.
 */
package oz.export.packet;

/**
 * PAGE_DEF record, type 0x49. It writes ten 32-bit fields in a fixed order.
 */
public class PageDefPacket extends BasePacket {

    private int sizeA;
    private int sizeB;

    private int rangeA;
    private int rangeB;
    private int rangeC;
    private int rangeD;

    private int pivot;
    private int extent;
    private int offset;

    private int flags;

    @Override
    protected void writeBody() {
        // The write order fixes the byte layout: sizes at offsets 0 and 4, ranges at 8 through 20,
        // pivot at 24, extent at 28, offset at 32 and flags at 36.
        buffer.writeInt32LE(sizeA);
        buffer.writeInt32LE(sizeB);

        buffer.writeInt32LE(rangeA);
        buffer.writeInt32LE(rangeB);
        buffer.writeInt32LE(rangeC);
        buffer.writeInt32LE(rangeD);

        buffer.writeInt32LE(pivot);
        buffer.writeInt32LE(extent);

        buffer.writeInt32LE(offset);
        buffer.writeInt32LE(flags);
    }

    public PageDefPacket(BasePacket parent) {
        super(parent);

        setType(0x49);

        // These equal both setPreset(1) and its default branch.
        setSizeA(59528);
        setSizeB(84188);

        setRange(0x01, 8504);
        setRange(0x02, 8504);
        setRange(0x03, 5668);
        setRange(0x04, 4252);

        setPivot(4252);
        setExtent(4252);
        setOffset(0);

        // Zeroed first because addFlags only ORs; addFlags(0x00) then leaves it at zero.
        flags = 0x00000000;
        addFlags(0x00);
    }

    public void setSizeA(int sizeA) {
        this.sizeA = sizeA;
    }

    public void setSizeB(int sizeB) {
        this.sizeB = sizeB;
    }

    // picks one of the predefined size pairs; unknown presets fall back to preset 1
    public void setPreset(int value) {
        int sizeA = 0;
        int sizeB = 0;

        // In presets 0..3 each sizeB equals the previous preset's sizeA; for example, preset 1's
        // 84188 is preset 0's sizeA. Presets 4 and 5 pair the same way through 72852.
        switch (value) {
            case 0x00:
                sizeA = 84188;
                sizeB = 119052;
                break;
            case 0x01:
                sizeA = 59528;
                sizeB = 84188;
                break;
            case 0x02:
                sizeA = 41976;
                sizeB = 59528;
                break;
            case 0x03:
                sizeA = 29736;
                sizeB = 41976;
                break;
            case 0x04:
                sizeA = 72852;
                sizeB = 103180;
                break;
            case 0x05:
                sizeA = 51592;
                sizeB = 72852;
                break;
            case 0x06:
                sizeA = 49890;
                sizeB = 70866;
                break;
            case 0x07:
                sizeA = 45921;
                sizeB = 64913;
                break;
            case 0x08:
                sizeA = 31181;
                sizeB = 62362;
                break;
            case 0x09:
                sizeA = 27893;
                sizeB = 54000;
                break;
            case 0x0A:
                sizeA = 52186;
                sizeB = 75600;
                break;
            case 0x0B:
                sizeA = 61228;
                sizeB = 93515;
                break;
            case 0x0C:
                sizeA = 61200;
                sizeB = 100800;
                break;
            case 0x0D:
                sizeA = 61200;
                sizeB = 79200;
                break;
            // Any value outside 0..13, negatives included, lands here and gives the same pair as
            // preset 1.
            default:
                sizeA = 59528;
                sizeB = 84188;
                break;
        }

        setSizeA(sizeA);
        setSizeB(sizeB);
    }

    /**
     * Index 0 fills all four ranges, indices 1..4 fill rangeA..rangeD, and any other index is
     * ignored.
     */
    public void setRange(int index, int value) {
        switch (index) {
            case 0x00:
                rangeA = value;
                rangeB = value;
                rangeC = value;
                rangeD = value;
                break;
            case 0x01:
                rangeA = value;
                break;
            case 0x02:
                rangeB = value;
                break;
            case 0x03:
                rangeC = value;
                break;
            case 0x04:
                rangeD = value;
                break;
        }
    }

    public void setPivot(int pivot) {
        this.pivot = pivot;
    }

    public void setExtent(int extent) {
        this.extent = extent;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void addFlags(int flags) {
        // Only the argument's low byte is ORed in, so 0x1FF adds 0xFF. Bits once set cannot be
        // cleared through this method.
        this.flags |= (flags & 0xFF);
    }
}
