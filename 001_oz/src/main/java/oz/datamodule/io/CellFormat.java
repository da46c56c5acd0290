package oz.datamodule.io;

import java.io.IOException;

import app.core.OZByteArray;
import common.io.CJDataOutputStream;
import common.io.StreamException;

/**
 * Reads the values of streamed records from their bytes: positioned on a record by seek, each
 * value reads its own bytes in column order. The bytes may still be being written while they are
 * read; seek tells whether a record is complete.
 */
public abstract class CellFormat {
	private long position;

	/** The number of bytes that can be read. */
	public abstract int available();

	/**
	 * Copies up to len bytes at position into target; returns the count, or -1 past the end.
	 */
	protected abstract int readAt(long position, byte[] target, int offset, int len) throws IOException;

	/** An independent reader over the same bytes, or null when the bytes can be read directly. */
	public CellFormat openCopy() {
		return null;
	}

	public void close() {
	}

	/**
	 * Positions the reader on the record of length bytes at offset; false while the record is
	 * not completely written.
	 */
	public boolean seek(int length, int offset) {
		if (offset < 0 || length < 0 || (long) offset + length > available()) {
			return false;
		}
		position = offset;
		return true;
	}

	/** The len bytes at offset. */
	public OZByteArray read(int offset, int len) throws IOException {
		byte[] b = new byte[len];
		readFully(offset, b, 0, len);
		return new OZByteArray(b);
	}

	/** Copies len bytes at offset to out. */
	public void writeTo(CJDataOutputStream out, int offset, int len) throws IOException {
		byte[] b = new byte[Math.min(len, 8192)];
		int done = 0;
		while (done < len) {
			int n = Math.min(b.length, len - done);
			readFully(offset + done, b, 0, n);
			out.write(b, 0, n);
			done += n;
		}
	}

	private void readFully(long at, byte[] b, int off, int len) throws IOException {
		int done = 0;
		while (done < len) {
			int n = readAt(at + done, b, off + done, len - done);
			if (n < 0) {
				throw new IOException("end of data at " + (at + done));
			}
			done += n;
		}
	}

	private byte[] next(int len) {
		byte[] b = new byte[len];
		try {
			readFully(position, b, 0, len);
		} catch (IOException e) {
			throw new StreamException(e);
		}
		position += len;
		return b;
	}

	/** The next len bytes. */
	public byte[] readBytes(int len) {
		return next(len);
	}

	/** A string written as its byte length and UTF-8 bytes. */
	public String readString() {
		int len = readInt();
		return new String(next(len), java.nio.charset.StandardCharsets.UTF_8);
	}

	public boolean readBoolean() {
		return next(1)[0] != 0;
	}

	public int readInt() {
		byte[] b = next(4);
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	public long readLong() {
		byte[] b = next(8);
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = v << 8 | (b[i] & 0xff);
		}
		return v;
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() {
		return Double.longBitsToDouble(readLong());
	}
}
