package oz.export.excel;

/**
 * Adds no members to ImageBlock; it exists as a separate type (a plain string record).
 */
public class CoordinateList extends ImageBlock {
   public CoordinateList() {
   }
}
