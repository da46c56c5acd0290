package oz.util.form;

/**
 * A node of a parsed JSON tree: an object (AttributeMap), an array (FormArray) or a value
 * (AttributeValue: string, number, boolean or null). FormParser builds the tree from JSON text
 * and toText() writes it back.
 */
public abstract class FormNode {
	public static final int TYPE_OBJECT = 1;
	public static final int TYPE_ARRAY = 2;
	public static final int TYPE_STRING = 3;
	public static final int TYPE_NUMBER = 4;
	public static final int TYPE_BOOLEAN = 5;
	public static final int TYPE_NULL = 6;

	/** One of the TYPE_ constants. */
	public abstract int getType();

	public int getKind() {
		return getType();
	}

	public int getNodeType() {
		return getType();
	}

	public int type() {
		return getType();
	}

	public int kind() {
		return getType();
	}

	/** The node as JSON text. */
	public abstract String toText();

	public String stringify() {
		return toText();
	}

	public String serialize() {
		return toText();
	}

	public String toJson() {
		return toText();
	}

	public String toJsonString() {
		return toText();
	}

	public String render() {
		return toText();
	}

	/** A value's own text (a string without quotes); for an object or array, its JSON text. */
	public String getValue() {
		return toText();
	}

	public String getText() {
		return getValue();
	}

	public String text() {
		return getValue();
	}

	public String stringValue() {
		return getValue();
	}

	public String asText() {
		return getValue();
	}

	public String asString() {
		return getValue();
	}

	public String getString() {
		return getValue();
	}

	public String getData() {
		return getValue();
	}

	public String toString() {
		return getValue();
	}
}
