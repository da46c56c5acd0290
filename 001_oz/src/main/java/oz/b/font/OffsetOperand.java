/*
 * At beginShape, sets the target operand to this stage's index minus the frame's index plus one,
 * an offset that counts from 1 at the frame's start.
 */
package oz.b.font;

/**
 * offset operand
 */
public final class OffsetOperand extends Stage {
	public OffsetOperand( final Operand target, final EmptyEntry frame) {
		this.operand = target;
		this.frame = frame;
	}

	@Override
	public void beginShape() {
		this.operand.setValue(this.index - this.frame.index + 1);
	}

	private Operand operand;
	private EmptyEntry frame;

}
