package app.core;

/**
 * Mutable holder used to return an int through a parameter.
 */
public class IntRef {
	public int value;

	public IntRef(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
