package oz.datamodule.io;

/**
 * A growable byte store written at its end and read at any offset, safe to use from a writer and
 * reader thread at the same time.
 */
public class RawBuffer {
	private byte[] data;
	private int length;

	public RawBuffer(int initialCapacity) {
		this.data = new byte[Math.max(16, initialCapacity)];
		this.length = 0;
	}

	public synchronized void append(byte[] bytes, int offset, int len) {
		if (length + len > data.length) {
			byte[] grown = new byte[Math.max(data.length * 2, length + len)];
			System.arraycopy(data, 0, grown, 0, length);
			data = grown;
		}
		System.arraycopy(bytes, offset, data, length, len);
		length += len;
	}

	/** The number of bytes written so far. */
	public synchronized int length() {
		return length;
	}

	/**
	 * Copies up to len bytes from position into target and returns how many were copied.
	 */
	public synchronized int read(int position, byte[] target, int offset, int len) {
		if (position >= length) {
			return -1;
		}
		int n = Math.min(len, length - position);
		System.arraycopy(data, position, target, offset, n);
		return n;
	}
}
