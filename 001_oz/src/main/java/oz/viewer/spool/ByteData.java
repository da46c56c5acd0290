/*
 * Pairs a byte array with a separately stored length. The one-argument constructor sets the length
 * to 0 whatever the array holds.
 */
package oz.viewer.spool;

public class ByteData {
	public ByteData() {
		this(null, 0);
	}

	public ByteData(final byte[] data) {
		this(data, 0);
	}

	public ByteData(final byte[] data, final int length) {
		super();
		this.data = data;
		this.length = length;
	}

	public byte[] getBytes() {
		return data;
	}

	public int getLength() {
		return length;
	}

	private byte[] data;
	private int length;
}
