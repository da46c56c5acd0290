package app.core;

/**
 * Mutable holder used to return an object through a parameter.
 */
public class ObjectRef {
	public Object value;

	public ObjectRef(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
