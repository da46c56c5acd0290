/*
 * Stage that reserves four bytes and writes its int in big-endian order.
 */
package oz.b.font;

/**
 * A fixed-length 4-byte unsigned integer field.
 */
public final class Uint32Entry extends Stage {

	public int value;

	public Uint32Entry(int value) {
		this.value = value;
	}


	@Override
	public void setIndexes(int [] indexes) {
		super.setIndexes(indexes);
		// Moves the shared offset in indexes[0] on by four, so the next stage starts after this
		// field.
		indexes[0] += 4;
	}

	@Override
	public void setData(byte [] buf) {
		// The high byte goes first, so 0x01020304 is stored as 01 02 03 04.
		buf[index + 0] = (byte) (( this.value >>> 24) & 0xff);
		buf[index + 1] = (byte) (( this.value >>> 16) & 0xff);
		buf[index + 2] = (byte) (( this.value >>> 8) & 0xff);
		buf[index + 3] = (byte) (( this.value >>> 0) & 0xff);

	}
}
