/*
 * Presents a read-only window of length bytes, starting at offset in a CachedMemoryStream, reading
 * straight from its array with a position of its own. Writes return -1 and setSize does nothing.
 */
package oz.export.stream;

import app.core.BarcodeException;
import app.core.OZ;

/**
 * Wrap the existing stream
 */
public final class MemoryStreamView extends BaseStream {

    private CachedMemoryStream source;
    private int offset;
    private int position;
    private int length;

    public MemoryStreamView(CachedMemoryStream stream, int offset, int count) {
        super();
        source = stream;
        this.offset = offset;
        this.length = count;
        position = 0;
        // A null source or a window that reaches past the source's size throws, e.g. size 100,
        // offset 90, count 20 gives 110 and fails the length check.
        if (source == null)
            throw new BarcodeException("OZMemoryStreamView: null stream!");
        if (source.getSize() < offset)
            throw new BarcodeException("OZMemoryStreamView: offset!");
        if (source.getSize() < offset + length)
            throw new BarcodeException("OZMemoryStreamView: length!");
    }

    @Override
    public int getSize() {
        return length;
    }

    @Override
    public void setSize(int size) {
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int pos) {
        position = pos;
    }

    @Override
    public int write(byte[] data, int index, int count) {
        return - 1 ; //writing is not supported
    }

    @Override
    public int read(byte[] data, int index, int count) {
        // Position is relative to the window; example: offset 50, length 20, position 15, count 10
        // copies 5 bytes from source index 65.
        int bs = OZ.minInt(length - position, count);
        System.arraycopy(source.getBuffer(), offset + position, data, index, bs);
        position += bs;
        return bs;
    }
    
}
