package oz.b.font;

/**
 * Used to "fix up" the TTF offset table after other fields have already been written.
 */
public final class OffsetFixup extends Stage {
	private Operand buffer;
	private EmptyEntry table;

	/**
	 * Construct, tell object where to write the computed offset, as well as 
	 *  which buffer the offset is relative to.
	 */
	public OffsetFixup(Operand buf, EmptyEntry table) {
		this.buffer = buf;
		this.table = table;
	}

	@Override
	public void beginShape() {
		// index of this field - index of the table containing this field
		this.buffer.setValue(this.index - this.table.index);
	}
}
