/*
 * Writes a mode byte followed by four pairs in index order, x before y, as 32-bit words: 1 + 4×8 =
 * 33 body bytes. setEntry fills one pair by index, or all four with index 0. setEntries places the
 * pairs at the corners of a rectangle anchored at the origin.
 */
package oz.export.packet;

/**
 * RECTANGLE record, type 79. It has a mode byte and four x/y pairs.
 */
public class RectanglePacket extends BasePacket {

    private byte mode;

    /**
     * Both arrays have length 4 and are read in full by writeBody.
     */
    private int[] xs;
    private int[] ys;

    @Override
    protected void writeBody() {
        buffer.writeByte(mode);

        for (int i = 0 ; i < 4 ; i++) {
            buffer.writeInt32LE(xs[i]);
            buffer.writeInt32LE(ys[i]);
        }
    }

    public RectanglePacket(BasePacket parent) {
        super(parent);

        xs = new int[4];
        ys = new int[4];

        setType(79);

        mode = 0x00;

        setEntry(0, 0, 0);
    }

    /**
     * Indices 1..4 map to pairs 0..3, and any other index changes nothing.
     */
    public void setEntry(int index, int x, int y) {
        switch (index) {
            case 0x00:
                xs[0x00] = x;
                ys[0x00] = y;

                xs[0x01] = x;
                ys[0x01] = y;

                xs[0x02] = x;
                ys[0x02] = y;

                xs[0x03] = x;
                ys[0x03] = y;
                break;
            case 0x01:
                xs[0x00] = x;
                ys[0x00] = y;
                break;
            case 0x02:
                xs[0x01] = x;
                ys[0x01] = y;
                break;
            case 0x03:
                xs[0x02] = x;
                ys[0x02] = y;
                break;
            case 0x04:
                xs[0x03] = x;
                ys[0x03] = y;
                break;
        }
    }

    public void setEntries(int maxX, int maxY) {
        // the four corners of a rectangle
        setEntry(0x01, 0, 0);
        // With maxX 200 and maxY 80, the pairs go round as (0,0), (200,0), (200,80) and (0,80).
        setEntry(0x02, maxX, 0);
        setEntry(0x03, maxX, maxY);
        setEntry(0x04, 0, maxY);
    }
}
