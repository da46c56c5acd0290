package oz.cell;

/**
 * Adds nothing to DataField.
 */
public class SimpleNode extends DataField {
}
