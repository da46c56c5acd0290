/*
 * Exposes an OZByteArray as an InputStream, using the array's own position as the read cursor, so
 * reading or skipping moves the shared object for every holder. mark records that position and
 * ignores the read limit, reset returns to it, and the initial mark is the position at
 * construction.
 */
package common.io;

import java.io.InputStream;

import app.core.OZByteArray;

public class OZByteArrayInputStream extends InputStream {
	protected OZByteArray source;
	protected int markPos = 0;

	public OZByteArrayInputStream(OZByteArray data) {
		source = data;
		markPos = data.position();
	}

	public synchronized int read() {
		if (this.available() < 1) {
			return -1;
		}

		return source.readByte() & 0xFF;
	}

	public synchronized int read(byte[] b, int off, int len) {
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > b.length || len < 0 || (off + len) > b.length || (off + len) < 0) {
			throw new IndexOutOfBoundsException();
		}

		int cur = source.position();
		// Only bytes below size() are readable.
		int avail = source.size();

		if (cur >= avail) {
			return -1;
		} else if (cur + len > avail) {
			len = avail - cur;
		}

		if (len <= 0) {
			return 0;
		}

		System.arraycopy(source.array(), cur, b, off, len);
		source.setPosition(cur + len);

		return len;
	}

	public long skip(long off) {
		int cur = source.position();
		int avail = source.size();

		// Skipping is clipped at size(); a negative result, such as a negative request, returns 0
		// and leaves the position unchanged.
		if (cur + off > avail) {
			off = avail - cur;
		}

		if (off < 0L) {
			return 0L;
		}

		source.setPosition((int) (cur + off));

		return off;
	}

	public boolean markSupported() {
		return true;
	}

	public synchronized void mark(int ignore) {
		markPos = source.position();
	}

	public synchronized void reset() {
		source.setPosition((int) markPos);
	}

	public int available() {
		return source.available();
	}

	public void close() {
	}
}
