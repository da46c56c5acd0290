package oz.util.form;

public class FormParser {
}
