package oz.dm.meta;

/**
 * A CALCULATEFIELD of the ODI: a field whose value is not read from the set's rows. The element's
 * text (the expression) is kept; for the XML service the value given to the field is written with
 * each row (getWebServiceValue).
 */
public class OZCalculatedFieldEx extends OZBasicDataField implements OZTextable {

    private StringBuffer text = new StringBuffer();
    private String expression;

    public OZCalculatedFieldEx() {
    }

    public void addChars(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void completeText() {
        expression = text.toString().trim();
    }

    public String GetText() {
        return text.toString();
    }

    public String getExpression() {
        return expression;
    }

    /** The value the field was given, written as the field's column in the XML service. */
    public Object getWebServiceValue() {
        return getValue();
    }
}
