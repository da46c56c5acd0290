/*
 * Collects writes in a fixed-size byte array and passes them to a wrapped stream in chunks. Size,
 * position and read calls first flush the pending bytes so the target sees them in order. dispose
 * flushes and disposes the target only when it is owned.
 */
package oz.export.stream;

/**
 * Buffered stream
 */
public class BufferedStream extends BaseStream {

    private BaseStream target;
    /**
     * When true, dispose also disposes the wrapped stream; the one-argument constructor sets it.
     */
    private boolean ownsTarget;
    private int bufferSize;
    /**
     * Count of bytes at the start of buffer not yet written to target.
     */
    private int pending;
    private byte[] buffer;

    public BufferedStream(BaseStream s) {
        this(s, 4096, true); //4KB
    }

    public BufferedStream(BaseStream s, int bufferSize, boolean ownsTarget) {
        super();
        target = s;
        this.ownsTarget = ownsTarget;
        this.bufferSize = bufferSize;
        pending = 0;
        buffer = new byte[bufferSize + 1];
    }

    @Override
    public void dispose() {
        if (!disposed) {
            flush();
            buffer = null;
            if (ownsTarget) {
                target.dispose();
            }
            target = null;
            super.dispose();
        }
    }

    @Override
    public int getSize() {
        flush();
        return target.getSize();
    }

    @Override
    public void setSize(int size) {
        flush();
        target.setSize(size);
    }

    @Override
    public int getPosition() {
        flush();
        return target.getPosition();
    }

    @Override
    public void setPosition(int pos) {
        flush();
        target.setPosition(pos);
    }

    @Override
    public int write(byte[] data, int index, int count) {
        int c = appendToBuffer(data, index, count);
        int pos = index + c;
        // Example: bufferSize 4096, pending 4000, count 300: the first append takes 96 bytes, the
        // loop flushes 4096 bytes and then appends the remaining 204.
        int rest = count - c; // bytes still to buffer
        while (rest > 0) {
            flush(); //empty the full buffer
            c = appendToBuffer(data, pos, rest);
            pos += c;
            rest -= c;
        }
        // Returns count even though some bytes may stay in the buffer until the next flush.
        return count;
    }

    @Override
    public int read(byte[] data, int index, int count) {
        // Flush first so a read that follows writes finds them in the target.
        flush();
        return target.read(data, index, count);
    }

    @Override
    public void flush() {
        if (pending == 0) return ;
        target.write(buffer, 0, pending);
        pending = 0;
    }

    private int appendToBuffer(byte[] data, int index, int count) {
        int c = Math.min(count, bufferSize - pending);
        System.arraycopy(data, index, buffer, pending, c);
        pending += c;
        return c;
    }

}
