/*
 * Static helpers that encode and decode primitive values on a BaseStream: single bytes,
 * little-endian 16-bit values, 32-bit values, floats as their IEEE bit pattern, and strings as a
 * char count followed by two bytes per char.
 */
package oz.b.writer;

import app.core.OZ;
import oz.export.stream.BaseStream;

public abstract class StreamWriter {

    public static void writeBytes(BaseStream buffer, byte[] data, int index, int length) {
        // A zero or negative length writes nothing.
        if (length <= 0) return;
        buffer.write(data, index, length);
    }

    public static void writeInt(BaseStream buffer, int value) {
        buffer.writeByte(value);
    }

    public static void writeShort(BaseStream buffer, short value) {
        buffer.writeShortLE(value);
    }

    public static void writeLength(BaseStream buffer, int value) {
        buffer.writeInt32LEAlt(value);
    }

    public static void writeFloat(BaseStream buffer, float value) {
        buffer.writeInt32LEAlt(Float.floatToIntBits(value));
    }

    public static void writeString(BaseStream buffer, String value) {
        // The length prefix counts chars, not bytes: "ab" writes 2 and then 4 bytes.
        int length = value.length();
        byte[] data = OZ.toUnicodeLittleBytes(value);
        writeLength(buffer, length);
        buffer.write(data, 0, length * 2);
    }

    // Reader
    public static void writeRawBytes(BaseStream buffer, byte[] data, int index, int length) {
        // Fills data from the stream; a length at or below zero reads nothing.
        if (length <= 0) return;
        buffer.read(data, index, length);
    }

    public static int readInt(BaseStream buffer) {
        return buffer.readSignedByte();
    }

    public static short readShort(BaseStream buffer) {
        return buffer.readInt16LE();
    }

    public static int readLength(BaseStream buffer) {
        return buffer.readInt32LE();
    }

    public static float readFloat(BaseStream buffer) {
        return Float.intBitsToFloat(buffer.readInt32LE());
    }

    public static String readString(BaseStream buffer) {
        int length = readLength(buffer);
        // Mirrors writeString by reading the char count and then twice that many bytes.
        byte[] data = new byte[length * 2];
        buffer.read(data, 0, length * 2);
        return OZ.decodeUnicodeLittle(data);
    }

}
