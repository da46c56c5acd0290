/*
 * Holds one exported text cell with its position and style, ordered by row and then by column, so
 * a sorted list reads top to bottom and left to right.
 */
package oz.export.textout;

@SuppressWarnings("rawtypes")
public class CellEntry implements Comparable {

	public int column;
	public int row;
	public String text;
	public String style;

	public CellEntry(int x, int y, String text, String style) {
		column = x;
		row = y;
		this.text = text;
		this.style = style;
	}

	/**
	 * Returns 0 only when both row and column match.
	 */
	public int compareByPosition(CellEntry other) {
		if (this.row > other.row)
			return 1;
		else if (this.row < other.row)
			return -1;
		else if (this.row == other.row)
			if (this.column > other.column)
				return 1;
			else if (this.column < other.column)
				return -1;
			else if (this.column == other.column)
				return 0;
		return 0;
	}

	@Override
	public int compareTo(Object arg0) {
		return compareByPosition((CellEntry) arg0);
	}
}
