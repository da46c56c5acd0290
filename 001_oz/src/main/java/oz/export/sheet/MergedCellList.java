package oz.export.sheet;

/**
 * The merged cell ranges of a sheet, written as MERGEDCELLS records.
 */
public class MergedCellList extends ObjectList {

	/**
	 * the sheet the ranges belong to
	 */
	private final SheetWriter sheet;

	public MergedCellList(SheetWriter sheet) {
		this.sheet = sheet;
	}

	public SheetWriter getSheet() {
		return sheet;
	}

	/**
	 * @param index
	 *            position in the list
	 * @return the merged range at that position
	 */
	public MergedCell getItem(int index) {
		return (MergedCell) items.get(index);
	}

	public MergedCell get(int index) {
		return getItem(index);
	}

	/**
	 * @return the position of the first range that holds the cell, or -1
	 */
	public int indexOf(int row, int col) {
		for (int i = 0; i < getCount(); i++) {
			MergedCell cell = getItem(i);
			if (cell.getTop() <= row && row <= cell.getBottom() && cell.getLeft() <= col && col <= cell.getRight()) {
				return i;
			}
		}
		return -1;
	}
}
