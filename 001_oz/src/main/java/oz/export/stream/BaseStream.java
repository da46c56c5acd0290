package oz.export.stream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.core.BarcodeException;
import app.core.Disposable;
import app.core.OZ;

/**
 * Base stream
 */
public class BaseStream implements Disposable {

    public int getPosition() {
        return 0;
    }

    public void setPosition(int pos) {
    }

    public int getSize() {
        return 0;
    }

    public void setSize(int size) {
    }

    public void flush() {
    }

    public int write(byte[] data, int index, int count) {
        return 0;
    }

    public int read(byte[] data, int index, int count) {
        return 0;
    }

/**
 * Write str
 */
    public int writeString(String str) {
        // Uses the platform default charset.
        byte[] c = str.getBytes();
        return write(c, 0, c.length);
    }

    public int copyFrom(BaseStream source, int pos, int count) {
        // The source position is restored afterwards, so copying does not move the source.
        int savePos = source.getPosition();
        source.setPosition(pos);
        int bufferSize = 4096; //4KB
        int c = 0;
        byte[] buf = new byte[bufferSize];
        while (count > 0) {
            int size = source.read(buf, 0, Math.min(count, bufferSize));
            // Stops early on EOF; the return value is the number of bytes actually copied.
            if (size <= 0) {
                break;
            }
            write(buf, 0, size);
            count -= size;
            c += size;
        }
        source.setPosition(savePos);
        return c;
    }

/**
 * Read c bytes and return them as a hex string.
 */
    public String readHex(int c) {
        byte[] buf = new byte[c];
        int count = read(buf, 0, c);
        // Trims the buffer to the bytes actually read.
        if (count != buf.length) { //fewer bytes were read
            byte[] tmp = new byte[count];
            System.arraycopy(buf, 0, tmp, 0, count);
            buf = tmp;
        }
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Two uppercase hex digits per byte, e.g. 0x0A gives "0A".
            int v = (int) buf[i] & 0xFF ;
            ret.append(String.valueOf("0123456789ABCDEF".charAt(v >>> 4)));
            ret.append(String.valueOf("0123456789ABCDEF".charAt(v & 0x0F )));
        }
        return ret.toString();
    }

/**
 * Write one byte.
 * @param b
 */
    public int writeByte(int b) {
        byte[] buf = new byte[1];
        buf[0] = (byte) b;
        return write(buf, 0, buf.length);
    }

/**
 * Read one signed byte.
 */
    public byte readSignedByte() {
        // The read result is not checked; at EOF the value left from an earlier read is returned.
        read(scratch, 0, 1);
        return scratch[0];
    }

    /**
     * Shared scratch space makes the read methods not thread-safe.
     */
    byte[] scratch = new byte[4];

/**
 * Read of short (int16) (little)
 */
    public short readInt16LE() {
        if (read(scratch, 0, 2) < 2) throw new BarcodeException("ReadInt16_L");
        long v = 0x0000 ;
        // Little endian: bytes 34 12 give 0x1234.
        v |= ((long) scratch[1] & 0xFF ) << 8;
        v |= ((long) scratch[0] & 0xFF );
        return (short) v;
    }

/**
 * Read in integer (int32) (little)
 */
    public int readInt32LE() {
        if (read(scratch, 0, 4) < 4) throw new BarcodeException("ReadInt32_L");
        long v = 0x00000000 ;
        // Built in a long and cast to int, so values of 0x80000000 and above come out negative.
        v |= ((long) scratch[3] & 0xFF ) << 24;
        v |= ((long) scratch[2] & 0xFF ) << 16;
        v |= ((long) scratch[1] & 0xFF ) << 8;
        v |= ((long) scratch[0] & 0xFF );
        return (int) v;
    }

/**
 * (int32) read in integer is an unsigned (higher-order first)
 */
    public int readUInt32BE() {
        if (read(scratch, 0, 4) < 4) throw new BarcodeException("ReadUInt32_B");
        long v = 0x00000000 ;
        v |= ((long) scratch[0] & 0xFF ) << 24;
        v |= ((long) scratch[1] & 0xFF ) << 16;
        v |= ((long) scratch[2] & 0xFF ) << 8;
        v |= ((long) scratch[3] & 0xFF );
        return (int) v;
    }

/**
 * Read size bytes into the high-order end of an int (higher-order first)
 */
    public int readUIntBytes(int size) {
        // The result is left-aligned: size 2 with bytes 12 34 gives 0x12340000.
        if (size > 4 && size < 0) throw new BarcodeException("ReadUInt32_B2");
        // Clears the scratch bytes so the unread low bytes are zero.
        OZ.fill(scratch, (byte) 0, 0, 4);
        if (read(scratch, 0, size) < size) throw new BarcodeException("ReadUInt32_B2");
        long v = 0x00000000 ;
        v |= ((long) scratch[0] & 0xFF ) << 24;
        v |= ((long) scratch[1] & 0xFF ) << 16;
        v |= ((long) scratch[2] & 0xFF ) << 8;
        v |= ((long) scratch[3] & 0xFF );
        return (int) v;
    }

/**
 * (int16) reads on the integer unsigned (highest precedence first)
 */
    public int readUInt16BE() {
        if (read(scratch, 0, 2) < 2) throw new BarcodeException("ReadUInt16_B");
        int v = 0x0000 ;
        // The result stays unsigned in an int, 0..65535.
        v |= ((int) scratch[0] & 0xFF ) << 8;
        v |= ((int) scratch[1] & 0xFF );
        return v;
    }

/**
 * (int32) read of a signed integer (higher-order first)
 */
    public int readInt32BE() {
        if (read(scratch, 0, 4) < 4) throw new BarcodeException("ReadInt32_B");
        int v = 0x00000000 ;
        v |= ((int) scratch[0] & 0xFF ) << 24;
        v |= ((int) scratch[1] & 0xFF ) << 16;
        v |= ((int) scratch[2] & 0xFF ) << 8;
        v |= ((int) scratch[3] & 0xFF );
        return v;
    }

/**
 * (int16) read of the short (the highest bits are firstly)
 */
    public short readInt16BE() {
        if (read(scratch, 0, 2) < 2)throw new BarcodeException("ReadInt16_B");
        int v = 0x0000 ;
        v |= ((int) scratch[0] & 0xFF ) << 8;
        v |= ((int) scratch[1] & 0xFF );
        return (short) v;
    }

    /**
     * Fixed-order buffers are reused for every write, so the writers are not thread-safe.
     */
    ByteBuffer leBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
    ByteBuffer beBuffer = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);

    /** Write 2 bytes in little endian order. */
    public void writeInt16LE(int c) {
        leBuffer.putShort(0, (short) c);
        write(leBuffer.array(), 0, 2);
    }

    /** Write 4 bytes in little endian order. */
    public void writeInt32LE(int c) {
        leBuffer.putInt(0, c);
        write(leBuffer.array(), 0, 4);
    }

    /** Write 4 bytes in big endian order. */
    public void writeInt32BE(int c) {
        beBuffer.putInt(0, c);
        write(beBuffer.array(), 0, 4);
    }

    /** Write 2 bytes in big endian order. */
    public void writeInt16BE(int c) {
        beBuffer.putShort(0, (short) c);
        write(beBuffer.array(), 0, 2);
    }

    /** Write 2 bytes in big endian order. */
    public void writeShortBE(short c) {
        beBuffer.putShort(0, c);
        write(beBuffer.array(), 0, 2);
    }

    /** Write 4 bytes in little endian order. */
    public void writeInt32LEAlt(int c) {
        leBuffer.putInt(0, c);
        write(leBuffer.array(), 0, 4);
    }

    /** Write 2 bytes in little endian order. */
    public void writeShortLE(short c) {
        leBuffer.putShort(0, c);
        write(leBuffer.array(), 0, 2);
    }

    /**
     * Subclasses check this so that dispose runs its cleanup only once.
     */
    protected boolean disposed = false;

    public void dispose() {
        disposed = true;
    }

}
