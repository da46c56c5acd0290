/*
 * Emits its int value as a five-byte field: the lead byte 29 followed by the value in big-endian
 * order. marker is fixed at 5 and serves both as the reserved width and as the condition for
 * writing.
 */
package oz.b.font;

/**
 * fixed tag operand
 *
 */
public final class FixedTagOperand extends Operand {

	//-----------------------------------------------------------
	// ctor
	//-----------------------------------------------------------

	/**
	 * ctor
	 */
	public FixedTagOperand() {
		this.marker = 5;
	}

	//-----------------------------------------------------------
	// implementation
	//-----------------------------------------------------------

	@Override
	public void setIndexes(final int[] indexes) {
		super.setIndexes(indexes);
		indexes[0] += this.marker;
	}

	@Override
    public void setData(final byte[] b) {
		if(this.marker == 5) {
			b[index] = 29;
			// Example: value 0x01020304 writes 29, 1, 2, 3, 4.
			b[index + 1] = (byte)((this.value >>> 24) & 0xFF);
			b[index + 2] = (byte)((this.value >>> 16) & 0xFF);
			b[index + 3] = (byte)((this.value >>> 8) & 0xFF);
			b[index + 4] = (byte)((this.value >>> 0) & 0xFF);
		}
	}

	public final int marker;
}
