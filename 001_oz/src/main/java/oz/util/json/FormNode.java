package oz.util.json;

/**
 * A node of the JSON form tree read by FormParser. getType tells the kind: 1 object
 * (AttributeMap), 2 array (NodeList2), 3 string (AttributeValue), 4 number, 5 boolean, 6 null
 * (AttrValue).
 */
public abstract class FormNode {
	public static final int TYPE_OBJECT = 1;
	public static final int TYPE_ARRAY = 2;
	public static final int TYPE_STRING = 3;
	public static final int TYPE_NUMBER = 4;
	public static final int TYPE_BOOLEAN = 5;
	public static final int TYPE_NULL = 6;

	public abstract int getType();

	/**
	 * The text of a value node; for an object or array, its JSON text.
	 */
	public String getValue() {
		return serialize();
	}

	/**
	 * This node as JSON text.
	 */
	public abstract String serialize();

	public String toString() {
		return serialize();
	}
}
