/*
 * Writes the low width bytes of value in big-endian order and reserves width bytes. Cases fall
 * through from the width downward; for example, width 3 with value 0x123456 writes 0x12, 0x34,
 * 0x56. A width outside 1 to 4 reserves space but writes nothing.
 */
package oz.b.font;

/**
 * int operand
 */
public final class IntOperand extends Operand {

	public IntOperand( final int size ) {
		this.width = size;
	}

	public IntOperand( final int width, final int value ) {
		this.width = width;
		this.value = value;
	}

	@Override
	public void setIndexes( final int[] indexes ) {
		super.setIndexes(indexes);
		indexes[0] += this.width;
	}

	@Override
	public void setData(final byte[] b) {
		int offset = 0;
		switch(this.width) {
			case 4:
				b[index + offset] = (byte)((this.value >>> 24) & 0xFF);
				offset ++;
			case 3:
				b[index + offset] = (byte)((this.value >>> 16) & 0xFF);
				offset ++;
			case 2:
				b[index + offset] = (byte)((this.value >>> 8) & 0xFF);
				offset ++;
			case 1:
				b[index + offset] = (byte)((this.value >>> 0) & 0xFF);
				offset ++;
		}

	}

	public final int width;

}
