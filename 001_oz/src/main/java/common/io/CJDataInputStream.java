/*
 * Reads strings and raw bytes from a wrapped stream in two wire formats. The first is a modified
 * UTF-8 form whose 2-byte length escapes to a 4-byte int when the short is 65535. The second is an
 * int char count followed by big-endian 16-bit chars. Both mirror what CJDataOutputStream writes.
 * readUTF2 validates every multibyte sequence and turns 4-byte sequences into surrogate pairs; any
 * IOException it hits is rethrown unchecked through sneakyThrow, so callers see no throws clause.
 */
package common.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

import app.core.ConversionException;
import app.core.OZ;
import app.core.OZByteArray;

public class CJDataInputStream extends DataInputStream {
	public byte[] readToEnd() {

		return OZ.readAll(in);
	}

	public CJDataInputStream(byte[] data) {
		super(new ByteArrayInputStream(data));
	}

	public CJDataInputStream(InputStream stream) {
		super(stream);
	}

	public String readUTF2() {
		return readUTF2(null);
	}

	public String readUTF2(CJDataInputStream stream) {
		try {
			// Another stream may supply the bytes; passing null reads from this one.
			DataInput d = stream;
			if (d == null) {
				d = this;
			}

			int c, char2, char3, char4, code;

			int size = d.readUnsignedShort();
			// 65535 is an escape, not a length: the true byte count follows as an int, matching
			// writeUTF2, which escapes any length of 65535 or more.
			if (size == 65535) {
				size = d.readInt();
			}

			byte[] byteBuffer = readBytes(d, size);
			// A char buffer as long as the byte count cannot overflow: each 1-, 2- or 3-byte
			// sequence yields one char and each 4-byte sequence yields two.
			char[] charBuffer = new char[size];

			int count = 0, charCount = 0;

			// Copies the leading ASCII run directly; it stops at the first byte above 127 without
			// consuming it, and the general loop resumes there.
			while (count < size) {
				c = byteBuffer[count] & 0xff;
				if (c > 127)
					break;
				count++;
				charBuffer[charCount++] = (char) c;
			}

			while (count < size) {
				c = byteBuffer[count] & 0xff;
				switch (c >> 4) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7: // 0xxxxxxx
					count++;
					charBuffer[charCount++] = (char) c;
					break;

				case 12:
				case 13: // 110x xxxx 10xx xxxx
					// The index is advanced before the bounds test so that a sequence cut off by
					// the end of the data raises an error instead of reading past size.
					count += 2;
					if (count > size)
						throw new UTFDataFormatException("malformed input: partial character at end");
					char2 = byteBuffer[count - 1];
					if ((char2 & 0xC0) != 0x80)
						throw new UTFDataFormatException("malformed input around byte " + count);
					charBuffer[charCount++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
					break;

				case 14: // 1110 xxxx 10xx xxxx 10xx xxxx
					count += 3;
					if (count > size)
						throw new UTFDataFormatException("malformed input: partial character at end");
					char2 = byteBuffer[count - 2];
					char3 = byteBuffer[count - 1];
					if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
						throw new UTFDataFormatException("malformed input around byte " + (count - 1));
					charBuffer[charCount++] = (char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
					break;

				case 15: // 1111 0xxx 10xx xxxx 10xx xxxx 10xx xxxx
					count += 4;
					if (count > size)
						throw new UTFDataFormatException("malformed input: partial character at end");
					char2 = byteBuffer[count - 3];
					char3 = byteBuffer[count - 2];
					char4 = byteBuffer[count - 1];
					if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80) || ((char4 & 0xC0) != 0x80))
						throw new UTFDataFormatException("malformed input around byte " + (count - 2));

					// Example: F0 9F 98 80 gives code 0x1F600; 0x1F600 - 0x10000 = 0xF600, so the
					// high surrogate is 0xD800 + 0x3D = 0xD83D and the low is 0xDC00 + 0x200 =
					// 0xDE00.
					code = (c & 0x07) << 18 | (char2 & 0x3f) << 12 | (char3 & 0x3f) << 6 | (char4 & 0x3f);
					charBuffer[charCount++] = (char) (0xD800 + (code - 0x10000) / 0x400);
					charBuffer[charCount++] = (char) (0xDC00 + (code - 0x10000) % 0x400);
					break;

				// Lead nibbles 8 to 11 are continuation bytes where a lead byte was expected.
				default: // 10xx xxxx
					throw new UTFDataFormatException("malformed input around byte " + count);
				}
			}

			return new String(charBuffer, 0, charCount);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so the output grows only as bytes actually arrive and
	 * a huge declared size does not cause one large allocation up front; readFully fails if the
	 * stream ends early.
	 */
	private static byte[] readBytes(DataInput d, int size) throws IOException {
		if (size < 0)
			throw new UTFDataFormatException("malformed input: negative length");
		byte[] chunk = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			d.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Reused by every readString call on this instance, which resets it before each use.
	 */
	private OZByteArray fReadBuff = new OZByteArray();

	public String readString() throws IOException {
		int length;

		length = readInt();
		// A count of -1 yields the literal marker string "<NULL>", not a null reference.
		if (length == -1) {

			return "<NULL>";
		} else if (length < -1) {

			throw new StreamException("A malformed string has been read in a data input stream.");
		}

		int loop;
		int word;
		int word1;
		int word2;

		StringBuffer sb = new StringBuffer();

		this.fReadBuff.reset();
		this.fReadBuff.setPosition(0);
		int remaining = length;
		while (remaining > 0) {
			// Decodes at most 4096 chars (8192 bytes) per pass, so the reused buffer never needs
			// more than 8192 bytes.
			int n = Math.min(remaining, 4096);
			this.fReadBuff.setSize(2 * n);
			this.readFully(this.fReadBuff.array(), 0, 2 * n);
			for (loop = 0; loop < n; ++loop) {
				word1 = this.fReadBuff.get(loop * 2) & 0xFF;
				word2 = this.fReadBuff.get(loop * 2 + 1) & 0xFF;
				if ((word1 | word2) < 0) {

					throw new StreamException("A malformed string has been read in a data input stream.");
				}
				// Big-endian pair: bytes 0x00 0x41 give 'A', as writeString emits them.
				word = (word1 << 8) + (word2 << 0);
				sb.append((char) word);

			}
			remaining -= n;
		}

		return sb.toString();
	}

	public int read(OZByteArray buffer) throws IOException {
		return this.read(buffer, 0, buffer.size());
	}

	public int read(OZByteArray buffer, int offset, int length) throws IOException {
		return this.read(buffer, offset, length, -1);
	}

	public int read(OZByteArray buffer, int offset, int length, int len) throws IOException {
		// The slice must lie within buffer.size(), the logical size rather than the array
		// capacity, and offset + length must not overflow; anything else becomes a
		// ConversionException.
		if (((offset >= 0 & offset <= buffer.size()) & length >= 0 & offset + length <= buffer.size())
				& offset + length >= 0) {
			return super.read(buffer.array(), offset, length);
		}

		String msg;
		msg = "CJDataInputStream : Index out of bounds. [Offset : " + offset + ", Length : " + length + "]";

		throw new ConversionException(msg);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generics are erased at runtime, so the cast does nothing and the checked exception
		// propagates undeclared; the return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}

}
