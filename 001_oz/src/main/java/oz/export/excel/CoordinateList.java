package oz.export.excel;

/**
 * Adds no members to ListBase; it exists as a separate type.
 */
public class CoordinateList extends ListBase {
   public CoordinateList() {
   }
}
