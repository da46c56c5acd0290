/*
 * Keeps bytes in a growable array with separate capacity, logical length and position. write grows
 * the array through setSize, and read copies from it. bind records a key and, outside the mem-file
 * API, a Hashtable. On dispose, a copy of the contents is stored under that key, either in the
 * VirtualFileOutputStream memory store or in that table, and then the array is dropped. Subclasses
 * reach the array directly through the protected field.
 */
package oz.export.stream;

import java.io.File;
import java.util.Hashtable;

import common.io.vfs.VirtualFileOutputStream;
import oz.api.OZReportAPI;

/**
 * Growable in-memory stream.
 * <br>
 * When bound to a key, dispose() stores the contents under that key
 * in the memory file store.
 */
public class CachedMemoryStream extends BaseStream {

    protected byte[] buffer;
    private int position;
    private int capacity;
    private int length;

    private String key = null;
    private Hashtable store;

    public CachedMemoryStream() {
        this(null);
    }

    /**
     * A given array is used as-is and counts as fully filled; otherwise the stream starts empty
     * with a 10-byte array.
     */
    public CachedMemoryStream(byte[] buffer) {
        if (buffer != null) {
            this.buffer = buffer;
            capacity = buffer.length;
            length = buffer.length;
        } else {
            this.buffer = new byte[10];
            capacity = 10; 
            length = 0;
        }
        position = 0;
    }

/**
 * bind MEM-FILE info.
 */
    public void bind(String key, Hashtable store) {
        if (OZReportAPI.isMemFileAPI()) {
            // In mem-file mode, slashes and backslashes in the key become the platform separator
            // and the store argument is not kept.
            this.key = key != null
                ? key.replace("\\", File.separator).replace("/", File.separator)
                : null;
        } else {
            this.key = key;
            this.store = store;
        }
    }

/**
 * Register the contents when disposing.
 */
    @Override
    public void dispose() {
        if (!disposed) {
            if (key != null) {
                if (OZReportAPI.isMemFileAPI())
                    VirtualFileOutputStream.memStore.get().put(key, toByteArray());
                else
                    store.put(key, toByteArray());
            }
            buffer = null;
            super.dispose();
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public byte[] toByteArray() {
        // Returns a copy sized to length rather than capacity, or null after dispose or reset.
        if (buffer == null) return null;
        byte[] tmp = new byte[length];
        System.arraycopy(buffer, 0, tmp, 0, length);
        return tmp;
    }

    public void reset() {
        // setSize(0) runs while the array still exists, so length becomes 0. Capacity 0 then makes
        // the next growing setSize allocate a new array.
        setSize(0);
        buffer = null;
        capacity = 0;
        position = 0;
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
    public int getSize() {
        return length;
    }

    @Override
    public void setSize(int size) {
        if (capacity < size) {
            // Grows to 30% above the requested size, e.g. size 100 gives capacity 130, so repeated
            // small writes do not reallocate each time; only the first length bytes are copied
            // over.
            capacity = (int) Math.round(size * 1.3);
            byte[] tmp = new byte[capacity];
            if (buffer != null) {
                System.arraycopy(buffer, 0, tmp, 0, length);
            }
            buffer = tmp;
        }
        length = size;
        // Shrinking pulls the position back to the new end.
        if (position > length) position = length;
    }

    @Override
    public void flush() {
    }

    @Override
    public int write(byte[] data, int index, int count) {
        // Extends length when the write reaches past the current end, e.g. length 10, position 8,
        // count 5 sets size 13; a write inside the data overwrites in place.
        if (getSize() - getPosition() < count) {
            setSize(getPosition() + count);
        }
        // A write of no bytes changes nothing; after reset() the buffer is null.
        if (count == 0) return 0;
        System.arraycopy(data, index, buffer, position, count);
        position += count;
        return count;
    }

    @Override
    public int read(byte[] data, int index, int count) {
        if (buffer == null) return - 1 ;
        int size = Math.min(getSize() - getPosition(), count);
        // Returns -1 whenever nothing can be copied, including at or past the end.
        if (size <= 0) return - 1 ;
        System.arraycopy(buffer, position, data, index, size);
        position += size;
        return size;
    }

    public void rewind(int count) {
        position -= count;
    }

/**
 * read and position reverted.
 */
    public int peek() {
        int r = readByte();
        // Steps back only if a byte was read, so peeking at the end leaves position unchanged.
        if (r != - 1 ) position--;
        return r;
    }

/**
 * 次の１バイト読み出し
 */
    public int readByte() {
        if (buffer == null) return - 1 ;
        if (position >= length) return - 1 ;
        // Masked to 0..255 so a stored byte 0xFF is not taken for the -1 end marker.
        return (int) buffer[position++] & 0xFF ;
    }

    public boolean isEof() {
        return position >= length;
    }

/**
 * Read up to size bytes into a new array.
 */
    public byte[] readFully(int size) {
        byte[] data = new byte[size];
        int offset = 0;
        int numRead = 0;
        numRead = read(data, offset, size);
        if (numRead < 0 ) return data;
        offset += numRead;
        while (offset < data.length) {
            if ((numRead = read(data, numRead, size - numRead)) < 0 ) break;
            offset += numRead;
        }
        return data;
    }

}
