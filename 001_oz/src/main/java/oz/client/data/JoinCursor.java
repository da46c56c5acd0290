package oz.client.data;

import app.client.shape.FieldBinding;
import app.client.shape.JoinDefinition;
import app.client.shape.ShapeDocument;
import app.core.ObjectList;
import oz.cell.CellValue;
import oz.cell.ChildTable;
import oz.cell.DataItem;
import oz.cell.Section;
import oz.cell.ValueBuffers;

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
    super(document, odi, name, headerRows);
    this.join = join;
    this.leftName = leftName;
    this.rightName = rightName;
    this.headerRows = headerRows;
  }

  public JoinDefinition getJoin() { return join; }

  public String getLeftName() { return leftName; }

  public String getRightName() { return rightName; }

  public int getHeaderRows() { return headerRows; }

  /**
   * Binds the joined rows of the two sets: each row of the left set with each row of the right set
   * whose key fields (the join's left and right keys, in pairs) hold the same text, every pair for
   * a cross join, and for a left outer join once more each left row that no right row matches,
   * with empty right fields. The columns are the join's data fields, each read from its side.
   * Each side is read through a cursor of its own; a side with several sections (a detail set)
   * joins its section k with the other side's section k, or with its only one.
   */
  public boolean bindSource(SortableDataSet left, SortableDataSet right) {
    SortableDataSet[] sides = {left.createChild(), right.createChild()};
    // the fields read from each side: its keys, then its data fields
    ObjectList[] names = {new ObjectList(String.class, join.leftKeys), new ObjectList(String.class, join.rightKeys)};
    ObjectList columns = new ObjectList(CellValue.class);
    for (int i = 0; i < join.joinConditions.size(); i++) {
      FieldBinding field = (FieldBinding) join.joinConditions.get(i);
      int s = field.isLeftAligned() ? 0 : 1;
      names[s].add(field.getFieldName());
      CellValue column = ValueBuffers.createByType(1, sides[s].getFieldTypeByName(field.getFieldName()));
      column.setText(field.getFieldName());
      columns.add(column);
    }
    ChildTable table = new ChildTable(getSourceName());
    table.getBuffers().setPrimary(columns);
    for (int k = 0; k < Math.max(left.getRowCount(), right.getRowCount()); k++) {
      ObjectList[] rows = new ObjectList[2];
      for (int s = 0; s < 2; s++) {
        int section = Math.min(k, (s == 0 ? left : right).getRowCount() - 1);
        sides[s].setRow(0, section, section);
        rows[s] = new ObjectList(ObjectList.class);
        while (sides[s].nextRow(0)) {
          ObjectList row = new ObjectList(DataItem.class);
          for (int i = 0; i < names[s].size(); i++)
            row.add(sides[s].getFieldObject(0, false, sides[s].getFieldIndex((String) names[s].get(i))));
          rows[s].add(row);
        }
      }
      JoinedRows section = new JoinedRows();
      for (int i = 0; i < rows[0].size(); i++) {
        boolean matched = false;
        for (int j = 0; j < rows[1].size(); j++) {
          boolean keysMatch = true;
          for (int key = 0; join.getJoinType() != -1 && key < join.leftKeys.size(); key++)
            keysMatch &= ((DataItem) ((ObjectList) rows[0].get(i)).get(key)).getRaw()
                .equals(((DataItem) ((ObjectList) rows[1].get(j)).get(key)).getRaw());
          if (keysMatch)
            section.rows.add(joinedRow(sides[1], names, rows, i, j));
          matched |= keysMatch;
        }
        if (!matched && join.getJoinType() == 1)
          section.rows.add(joinedRow(sides[1], names, rows, i, -1));
      }
      section.setBaseCount(section.rows.size());
      section.setJournal(table.getBuffers());
      table.addChild(section);
    }
    return bindSource(table);
  }

  /** The join's data fields of left row i and right row j; with j -1 the right ones are empty. */
  private ObjectList joinedRow(SortableDataSet right, ObjectList[] names, ObjectList[] rows, int i, int j) {
    ObjectList row = new ObjectList(DataItem.class);
    for (int f = 0; f < join.joinConditions.size(); f++) {
      String name = ((FieldBinding) join.joinConditions.get(f)).getFieldName();
      int s = ((FieldBinding) join.joinConditions.get(f)).isLeftAligned() ? 0 : 1;
      if (s == 1 && j < 0) {
        DataItem empty = ValueBuffers.createByType(1, right.getFieldTypeByName(name));
        empty.setEmpty(true);
        row.add(empty);
      } else
        row.add(((ObjectList) rows[s].get(s == 0 ? i : j)).get(names[s].indexOf(name)));
    }
    return row;
  }

  /** A section of joined rows held in memory; row n (one-based) fills the cursor's values. */
  private static class JoinedRows extends Section {
    private final ObjectList rows = new ObjectList(ObjectList.class);

    @Override
    public boolean canAcceptRow(int n, ObjectList values) {
      if (n <= 0 || isBeyondEnd(n))
        return false;
      for (int i = 0; values != null && i < values.size(); i++) {
        DataItem cell = (DataItem) ((ObjectList) rows.get(n - 1)).get(i);
        DataItem value = (DataItem) values.get(i);
        value.setEmpty(cell.isEmpty());
        if (!cell.isEmpty())
          value.setRaw(cell.getRaw());
      }
      return true;
    }
  }
}
