/*
 * Uses the same five-byte form as FixedTagOperand, a lead byte 29 and then kind in big-endian
 * order. Here marker is mutable: any value other than 5 reserves that many bytes but writes
 * nothing.
 */
package oz.b.font;

/**
 * tagged operand
 */
public final class TaggedOperand extends Stage {

	public TaggedOperand( final int tag ) {
		this.kind = tag;
		this.marker = 5;
	}

	@Override
	public void setIndexes(final int[] indexes) {
		super.setIndexes(indexes);
		indexes[0] += this.marker;
	}

	@Override
    public void setData(final byte[] b) {
		if(this.marker == 5) {
			b[index] = 29;
			b[index + 1] = (byte)((this.kind >>> 24) & 0xFF);
			b[index + 2] = (byte)((this.kind >>> 16) & 0xFF);
			b[index + 3] = (byte)((this.kind >>> 8) & 0xFF);
			b[index + 4] = (byte)((this.kind >>> 0) & 0xFF);
		}
	}

	public final int kind;
	public int marker;
}
