/*
 * Writes one char as two big-endian bytes at its assigned index; setIndexes advances the running
 * offset in indexes[0] by those two bytes.
 */
package oz.b.font;

/**
 * char operand
 */
public final class CharOperand extends Stage {
	public char value;

	public CharOperand(final char c) {
		this.value = c;
	}

	@Override
	public void setIndexes(final int[] indexes) {
		super.setIndexes(indexes);
		indexes[0] += 2;
	}

	@Override
    public void setData(final byte[] b) {
		b[index + 0] = (byte)((this.value >>> 8) & 0xFF);
		b[index + 1] = (byte)((this.value >>> 0) & 0xFF);
	}
}
