package oz.cell;

/**
 * Adds nothing to CellValue.
 */
public class SimpleNode extends CellValue {
}
