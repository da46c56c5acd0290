/*
 * Copies length bytes, starting at offset in a source stream, into the output at its index, and
 * reserves those length bytes. setData moves the source's read position, so the stream's position
 * is shared with any other user.
 */
package oz.b.font;

import oz.export.stream.BaseStream;

/**
 * stream operand
 */
public final class StreamOperand extends Stage {

	public StreamOperand(final BaseStream source, final int offset, final int size) {
        this.offset = offset;
        this.length = size;
        this.source = source;
    }

	@Override
	public void setIndexes(final int[] indexes) {
		super.setIndexes(indexes);
		indexes[0] += this.length;
	}

	@Override
    public void setData(final byte[] b) {
        this.source.setPosition(this.offset);
        for(int i = this.index; i < this.index + this.length; i++) {
        		b[i] = this.source.readSignedByte();
        }
	}

	private BaseStream source = null;
	public int offset;
	public int length;
}
