package oz.export.pdf;

/**
 * The display format of a form field's value (its kind and pattern), as a FormField2 carries it.
 */
public class FieldFormat {
}
