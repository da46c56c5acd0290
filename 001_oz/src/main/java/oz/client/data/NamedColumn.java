/*
 * Column defined only by a name and a width: its kind is 1, its size is the width, and both its
 * name and display text return the name. Assigning a cell format always throws BarcodeException.
 */
package oz.client.data;

import app.core.BarcodeException;
import oz.datamodule.io.CellFormat;

public class NamedColumn extends ColumnBase {

  private String name;

  public NamedColumn(String name, int width) {
    super(width);
    this.name = name;
  }

  @Override public int getKind() {
    return 1;
  }

  @Override public int getSize() {
    return width;
  }

  @Override public String getName() {
    return name;
  }

  /** the column name, as the system data set lists its fields (SystemDataSetCursor.getFieldName) */
  @Override public String getDisplayText() {
    return name;
  }

  @Override public void assign(CellFormat format) {
    throw new BarcodeException("unsupported");
  }
}
