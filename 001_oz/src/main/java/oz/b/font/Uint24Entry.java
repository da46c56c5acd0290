/*
 * Stage that stores its value as a three-byte big-endian field.
 */
package oz.b.font;

public final class Uint24Entry extends Stage {
	public int value;

	public Uint24Entry(int value) {
		this.value = value;
	}

	@Override
	public void setIndexes(int[] indexes) {
		super.setIndexes(indexes);
		// Moves the shared offset past this field's three bytes.
		indexes[0] += 3;
	}

	@Override
	public void setData(byte[] buf) {
		// Bits above 23 are dropped, so 0x123456 is stored as 12 34 56.
		buf[index+0] = (byte) ((value >>> 16) & 0xff);
		buf[index+1] = (byte) ((value >>> 8) & 0xff);
		buf[index+2] = (byte) ((value >>> 0) & 0xff);
	}
}
