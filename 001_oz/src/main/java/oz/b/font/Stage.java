/*
 * Base stage: index stays -1 until setIndexes stores indexes[0]; the other hooks do nothing.
 */
package oz.b.font;

public abstract class Stage {
	protected int index;

	protected Stage() {
		this.index = -1;
	}

	public void setIndexes(int[] indexes) {
		this.index = indexes[0];
	}

	public void setData(byte[] data) {
		;
	}

	public void beginShape() {
		;
	}
}
