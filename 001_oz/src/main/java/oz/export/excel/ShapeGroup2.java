/*
 * An encoded block subtype that adds no members of its own.
 */
package oz.export.excel;

public class ShapeGroup2 extends EncodedBlock {
}
