package oz.util.json;

/**
 * A JSON string value.
 */
public class AttributeValue extends FormNode {
	private final String value;

	public AttributeValue(String value) {
		this.value = value == null ? "" : value;
	}

	public int getType() {
		return TYPE_STRING;
	}

	public String getValue() {
		return value;
	}

	public String serialize() {
		return AttributeMap.quote(value);
	}
}
