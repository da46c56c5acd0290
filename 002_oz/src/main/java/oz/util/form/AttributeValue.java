package oz.util.form;

public class AttributeValue extends FormNode {
}
