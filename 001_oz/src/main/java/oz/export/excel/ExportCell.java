/*
 * An ImageBlock that also records a start row and start column.
 */
package oz.export.excel;

public class ExportCell extends ImageBlock {
  public int startRow;
  public int startCol;
  public ExportCell() {
  }
}
