/*
 * Builds a record whose body is an x word and a y word, then the pen's bytes, four min/max pairs,
 * four steps and four 16-bit weights. The frame's bytes follow, then a mode byte, the delay and
 * the count. The index setters share one scheme: index 0 fills all four entries, and indices 1..4
 * each touch one. setRanges lays the four pairs out as rectangle corners. pen and frame are
 * created in the constructor and handed out so callers can fill them before write.
 */
package oz.export.packet;

import app.core.OZ;
import oz.export.cache.entries.GradientStop;
import oz.export.cache.entries.StyleFlags;

/**
 * PICTURE record, type 85. It holds four corner ranges, steps and weights, plus pen and frame
 * sub-entries.
 */
public class PicturePacket extends BasePacket {

    private int x;
    private int y;

    private StyleFlags pen;

    private int[] minA;
    private int[] maxA;
    private int[] steps;

    private short[] weights;

    private GradientStop frame;

    private byte mode;
    private int delay;
    private int count;

    @Override
    protected void writeBody() {
        buffer.writeInt32LE(x);
        buffer.writeInt32LEAlt(y);

        pen.write(buffer);

        // The pairs are interleaved, min then max for each index, rather than all mins followed by
        // all maxes.
        for (int i = 0 ; i < 4 ; i++) {
            buffer.writeInt32LEAlt(minA[i]);
            buffer.writeInt32LEAlt(maxA[i]);
        }

        for (int i = 0 ; i < 4 ; i++) {
            buffer.writeInt32LEAlt(steps[i]);
        }

        for (int i = 0 ; i < 4 ; i++) {
            buffer.writeShortLE(weights[i]);
        }

        frame.write(buffer);

        buffer.writeByte(mode);
        buffer.writeInt32LE(delay);
        buffer.writeInt32LE(count);
    }

    public PicturePacket(BasePacket parent) {
        super(parent);

        // The arrays are allocated before setRange, setSteps and setWeight run, since those index
        // straight into them.
        minA = new int[4];
        maxA = new int[4];
        steps = new int[4];
        weights = new short[4];

        setType(85);

        setX(OZ.rgb(0, 0, 0));
        // The short widens to int here, so a negative value keeps its sign in the written word.
        setY((short) 33);

        // pen and frame must be non-null when write runs, because writeBody calls their write
        // methods directly.
        pen = new StyleFlags();
        pen.setLevel(0);
        pen.setIndex(0);

        setRange(0, 0, 0);
        setRanges(0, 0);

        setSteps(0, 0);
        setWeight(0, (short) 0);

        frame = new GradientStop();
        setMode((byte) 0x00);
        setDelay(0);

        this.count = 0;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(short y) {
        this.y = y;
    }

    /**
     * Any index outside 0..4 changes nothing.
     */
    public void setRange(int index, int minValue, int maxValue) {
        switch (index) {
            case 0x00:
                minA[0x00] = minValue;
                maxA[0x00] = maxValue;

                minA[0x01] = minValue;
                maxA[0x01] = maxValue;

                minA[0x02] = minValue;
                maxA[0x02] = maxValue;

                minA[0x03] = minValue;
                maxA[0x03] = maxValue;
                break;
            case 0x01:
                minA[0x00] = minValue;
                maxA[0x00] = maxValue;
                break;
            case 0x02:
                minA[0x01] = minValue;
                maxA[0x01] = maxValue;
                break;
            case 0x03:
                minA[0x02] = minValue;
                maxA[0x02] = maxValue;
                break;
            case 0x04:
                minA[0x03] = minValue;
                maxA[0x03] = maxValue;
                break;
        }
    }

    public void setRanges(int midValue, int maxValue) {
        // the four corners of a rectangle
        setRange(0x01, 0, 0);
        // With midValue 100 and maxValue 50, the pairs become (0,0), (100,0), (100,50) and (0,50).
        setRange(0x02, midValue, 0);
        setRange(0x03, midValue, maxValue);
        setRange(0x04, 0, maxValue);
    }

    /**
     * Index 0 fills all four steps, indices 1..4 each set one step, and other indices are ignored.
     */
    public void setSteps(int index, int value) {
        switch (index) {
            case 0x00:
                steps[0x00] = value;
                steps[0x01] = value;
                steps[0x02] = value;
                steps[0x03] = value;
                break;
            case 0x01:
                steps[0x00] = value;
                break;
            case 0x02:
                steps[0x02] = value;
                break;
            case 0x03:
                steps[0x01] = value;
                break;
            case 0x04:
                steps[0x03] = value;
                break;
        }
    }

    public void setWeight(int index, short weight) {
        switch (index) {
            // Any index outside 0..4 leaves the weights unchanged.
            case 0x00:
                weights[0x00] = weight;
                weights[0x01] = weight;
                weights[0x02] = weight;
                weights[0x03] = weight;
                break;
            case 0x01:
                weights[0x00] = weight;
                break;
            case 0x02:
                weights[0x01] = weight;
                break;
            case 0x03:
                weights[0x02] = weight;
                break;
            case 0x04:
                weights[0x03] = weight;
                break;
        }

    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public GradientStop getFrame()
    {
        return frame;
    }

    public StyleFlags getPen() {
        return pen;
    }
}
