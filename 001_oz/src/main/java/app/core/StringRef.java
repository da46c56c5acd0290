package app.core;

/**
 * Mutable holder used to return a value (a String or any other object) through a parameter.
 */
public class StringRef {
	public Object value;

	public StringRef(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
