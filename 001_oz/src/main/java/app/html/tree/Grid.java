/*
 * Keeps a growable two-dimensional table of objects as a list of row lists that share one column
 * count. Writes through set or fill grow the grid to fit, and get and has treat any position
 * outside the current size as empty.
 */
package app.html.tree;

import app.core.ObjectList;

public class Grid {
	public int columnCount;
	public int rowCount;
	public ObjectList cells = new ObjectList(ObjectList.class);

	public Grid() {
		this(0,0);
	}

	public Grid(int rows, int columns) {
		resize(rows, columns);
	}

	/**
	 * Existing rows are resized to the new column count before any rows are added, so rows created
	 * afterwards are built with the new count.
	 */
	public void resize(int rows, int columns) {
		if (columnCount != columns) {
			columnCount = columns;
			for (int i=0; i<cells.size(); i++) {
				((ObjectList)cells.get(i)).setSize(columnCount);
			}
		}
		if (this.rowCount != rows) {
			this.rowCount = rows;
			int count = cells.size();
			cells.setSize(rowCount);
			for (int i=count; i< cells.size(); i++) {
				cells.set(i, new ObjectList(Object.class, columnCount));
			}
		}
	}

	public Object get(int row, int column) {
		if (rowCount> row && row >= 0
		&& columnCount> column && column >= 0)
			return ((ObjectList)cells.get(row)).get(column);
		else return null;
	}

	public boolean has(int row, int column) {
		if (rowCount> row && row >= 0
		&& columnCount> column && column >= 0)
			return ((ObjectList)cells.get(row)).get(column) != null;
		else return false;
	}

	/**
	 * Grows the grid to fit before writing: on a 0×0 grid, set(2, 3, v) resizes it to 3 rows and 4
	 * columns.
	 */
	public void set(int row, int column, Object value) {
		int col = columnCount;
		int rows = rowCount;
		boolean resize = false;
		if (columnCount <= column) {col = column+1; resize = true;}
		if (this.rowCount <= row) {rows = row+1; resize = true;}
		if (resize) resize(rows, col);
		((ObjectList)cells.get(row)).set(column, value);
	}

	public void fill(int row, int column, int h, int w, Object value) {
		for (int y = 0; y< h; y++)
			for (int x = 0; x< w; x++)
				set(row + y, column + x, value);
	}

	public int getRowCount() {return rowCount;}
	public int getColumnCount() {return columnCount;}
}
