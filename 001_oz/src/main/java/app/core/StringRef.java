package app.core;

/**
 * Mutable holder used to return a value (a String or any other object) through a parameter.
 */
public class StringRef {
	public Object value;
	/** Set by the filler to tell whether value holds a usable result. */
	public boolean valid;

	public StringRef(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
