package oz.util.form;

/**
 * A JSON number kept as its literal text.
 */
public class AttrValue extends AttributeValue {
	public AttrValue(String number) {
		super(TYPE_NUMBER, number);
	}
}
