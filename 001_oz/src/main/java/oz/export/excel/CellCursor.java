/*
 * An ImageBlock that also carries a public row index, set directly.
 */
package oz.export.excel;

public class CellCursor extends ImageBlock {
  
  // fields
  public int rowIndex;
  
}
