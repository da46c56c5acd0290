/*
 * Static helpers for reading big- and little-endian values from byte arrays, comparing byte
 * ranges, testing a value against a list, and filling a buffer from a stream.
 */
package oz.util.image;

import java.io.IOException;
import java.io.InputStream;

public final class Bytes {
	
	private Bytes() {
	}
	
	public static int readIntBE(byte[] bytes, int offset) {
		// Masking with 0xFF stops sign extension; bytes 12 34 56 78 give 0x12345678 here and
		// 0x78563412 in readIntLE.
		return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8)
				| (bytes[offset + 3] & 0xFF);
	}
	
	public static int readIntLE(byte[] bytes, int offset) {
		return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8) | ((bytes[offset + 2] & 0xFF) << 16)
				| ((bytes[offset + 3] & 0xFF) << 24);
	}
	
	public static int readInt(boolean littleEndian, byte[] b, int offset) {
		return littleEndian ? readIntLE(b, offset) : readIntBE(b, offset);
	}
	
	public static int readShortBE(byte[] bytes, int offset) {
		// The result is unsigned, 0 to 65535: bytes FF FE give 65534 here, where readShortLE gives
		// 65279.
		return (bytes[offset] & 0xFF) << 8 | (bytes[offset + 1] & 0xFF);
	}
	
	public static int readShortLE(byte[] bytes, int offset) {
		return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
	}
	
	public static int readShort(boolean littleEndian, byte[] b, int offset) {
		return littleEndian ? readShortLE(b, offset) : readShortBE(b, offset);
	}
	
	public static boolean regionMatches(byte[] data, int offset1, byte[] search, int offset2, int len) {
		// No bounds check is made, so a range past either array's end throws
		// ArrayIndexOutOfBoundsException; len 0 returns true.
		for (int i = 0; i < len; i++) {
			if (data[offset1 + i] != search[offset2 + i]) { return false; }
		}
		return true;
	}
	
	public static boolean containsValue(long value, long... values) {
		// An empty list gives false; int arguments are widened to long before comparing.
		for (final long t : values) {
			if (t == value) { return true; }
		}
		return false;
	}
	
	/**
	 * Reads until len bytes are in b or the stream ends, as one read may return fewer bytes even
	 * mid-stream. Returns the number read, fewer than len only at the end of the stream.
	 */
	public static int readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		int filled = 0;
		while (filled < len) {
			int count = in.read(b, off + filled, len - filled);
			if (count < 0) {
				break;
			}
			filled += count;
		}
		return filled;
	}
	
	public static int readFully(InputStream in, byte[] b) throws IOException {
		return readFully(in, b, 0, b.length);
	}
	
}
