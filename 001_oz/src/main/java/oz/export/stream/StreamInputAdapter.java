/*
 * Adapts a BaseStream to java.io.InputStream with a read offset of its own, so several adapters
 * can read one stream independently.
 */
package oz.export.stream;

import java.io.InputStream;

/**
 * Input Adapter
 */
public class StreamInputAdapter extends InputStream {

    protected BaseStream stream;
    protected int offset;

    public StreamInputAdapter(BaseStream ms) {
        this(ms, 0);
    }

    public StreamInputAdapter(BaseStream ms, int offset) {
        stream = ms;
        this.offset = offset;
    }

    @Override
    public synchronized int read() {
        // Saves and restores the shared stream's position around each read, so the wrapped
        // stream's own position is left where other users put it.
        int pos = stream.getPosition();
        stream.setPosition(offset);
        byte[] data = new byte[1];
        int count = stream.read(data, 0, 1);
        stream.setPosition(pos);
        if (count == 1) {
            offset += count;
            return (int) data[0] & 0xFF ;
        }
        return - 1 ;
    }

    @Override
    public synchronized int read(byte[] data, int index, int count) {
        int pos = stream.getPosition();
        stream.setPosition(offset);
        int co = stream.read(data, index, count);
        stream.setPosition(pos);
        if (co > 0) {
            offset += co;
            return co;
        } else {
            // A zero or negative count from the stream is reported as -1, the InputStream
            // end-of-stream value.
            return - 1 ;
        }
    }

    @Override
    public long skip(long n) {
        int av = available();
        // Limited to the bytes left, e.g. size 100, offset 90, n 25 skips 10.
        long co = n < av ? n : av;
        offset += co;
        return co;
    }

    @Override
    public int available() {
        return stream.getSize() - offset;
    }

}
