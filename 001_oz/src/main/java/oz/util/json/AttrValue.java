package oz.util.json;

/**
 * A JSON number, boolean or null, kept as its literal text. Made from a string it is a number.
 */
public class AttrValue extends FormNode {
	private final String literal;
	private final int type;

	public AttrValue(String number) {
		this(number, TYPE_NUMBER);
	}

	AttrValue(String literal, int type) {
		this.literal = literal;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return literal;
	}

	public String serialize() {
		return literal;
	}
}
