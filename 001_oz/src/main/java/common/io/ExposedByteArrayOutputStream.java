/*
 * Exposes ByteArrayOutputStream's internal array without copying; only its first size() bytes hold
 * written data.
 */
package common.io;

import java.io.ByteArrayOutputStream;

public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
	public ExposedByteArrayOutputStream() {
	}

	public ExposedByteArrayOutputStream(int size) {
		super(size);
	}

	public byte[] getBuffer() {
		return buf;
	}

	public byte[] getRawBuffer() {
		return buf;
	}
}
