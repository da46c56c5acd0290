package oz.util.form;

public abstract class FormNode {
}
