package oz.client.data;

import app.client.shape.JoinDefinition;
import app.client.shape.ShapeDocument;

/**
 * Cursor over a joined data set: the rows delivered under the extended data name (odi, name),
 * with the join that made them and the names of its left and right sets kept for the document.
 */
public class JoinCursor extends RowCursor {
  private final JoinDefinition join;
  private final String leftName;
  private final String rightName;
  /** rows ahead of the data: one per sort field group plus one */
  private final int headerRows;

  public JoinCursor(ShapeDocument document, JoinDefinition join, String leftName, String rightName,
      String odi, String name, int headerRows) {
    super(document, odi, name, 1);
    this.join = join;
    this.leftName = leftName;
    this.rightName = rightName;
    this.headerRows = headerRows;
  }

  public JoinDefinition getJoin() { return join; }

  public String getLeftName() { return leftName; }

  public String getRightName() { return rightName; }

  public int getHeaderRows() { return headerRows; }
}
