package oz.util.form;

/**
 * A value of a JSON tree: a string, a number (kept as its literal text), a boolean or null.
 */
public class AttributeValue extends FormNode {
	private final int type;
	private final String value;

	/** A string value. */
	public AttributeValue(String value) {
		this(TYPE_STRING, value);
	}

	/** A value of the given type; a number or boolean keeps its literal text ("12.5", "true"). */
	public AttributeValue(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return type == TYPE_NULL ? "" : value;
	}

	public String toText() {
		switch (type) {
			case TYPE_STRING :
				return AttributeMap.quote(value);
			case TYPE_NULL :
				return "null";
			default :
				return value;
		}
	}
}
