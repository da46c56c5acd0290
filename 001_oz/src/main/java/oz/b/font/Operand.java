package oz.b.font;

/**
 * Stage carrying an int value
 */
public abstract class Operand extends Stage {
	protected Operand() {}

	/**
	 * The value is only stored; subclasses decide how it is written.
	 */
	public void setValue(final int v) {
		this.value = v;
	}

	public int value;
}
