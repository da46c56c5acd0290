package oz.export.sheet;

import app.core.IndexEntry;
import app.core.HashIndex;

/**
 * Index of regions
 */
public class BoundsIndex {
	/**
	 * this holds a list of BoundsEntries, that provide references to Ranges within cells
	 */
	private app.core.ObjectList entries;
	/**
	 * sorting table for cell Index
	 */
	private HashIndex rowIndex;
	/**
	 * the greatest key in rowIndex, or -1
	 */
	private int lastKey = -1;

	/** 
	 * Creates a new instance of BoundsIndex
	 */
	public BoundsIndex() {
		entries = new app.core.ObjectList(BoundsEntry.class);
		rowIndex = new HashIndex();
	}

	/**
	 * Searches for the entry containing the given area
	 * 
	 * @param row
	 *            row position of cell
	 * @param column
	 *            column position of cell
	 * 
	 * @return the index of the entry, or -1
	 */
	private int searchEntry(int row, int column, int rowCount, int columnCount) {
		// several entries may share the same key, so all entries with that
		// key are checked; a region containing the column ends at it or after
		// it, so each key from the column up to the last one is tried

		for (int key = column; key <= lastKey; key++) {
			IndexEntry entry = rowIndex.first(key);
			// No entry under this key means no region ending there can contain the cell.
			if (entry == null)
				continue;
			// All entries sharing the first entry's key are walked until one contains the area.
			int actualKey = ((BoundsEntry) entry.getValue()).bottomRow;

			while (entry != null) {

				if (entry != null) {
					BoundsEntry bentry = (BoundsEntry) entry.getValue();
					if (bentry.bounds.contains(row, column, rowCount, columnCount)) {
						return bentry.entryIndex;
					}
					entry = rowIndex.next(entry, actualKey);
				}

			}
		}

		return -1;
	}

	/**
	 * add a range to the index
	 * 
	 * @param bounds
	 *            the range
	 */
	public void addRegion(Region bounds) {
		BoundsEntry entry = new BoundsEntry();
		entry.bounds = bounds;
		entry.entryIndex = entries.size();
		// The key is the last covered position, so start 4 and size 3 gives 6.
		entry.bottomRow = bounds.getStart() + bounds.getSize() - 1;

		entries.add(entry);

		// Entries are keyed by that last position, so searchEntry tries the keys from the column on.
		rowIndex.put(entry.bottomRow, entry);
		lastKey = Math.max(lastKey, entry.bottomRow);
	}

	/**
	 * get the index at this location
	 * 
	 * @param row
	 *            row position of cell
	 * @param column
	 *            column position of cell
	 * @return the index at this location
	 */
	public int indexAt(int row, int column) {
		// Zero interval sizes test only whether the single cell is covered.
		return indexAtWithOffset(row, column, 0, 0);
	}

	/**
	 * the index at this location with offset
	 * 
	 * @param row
	 *            row position of cell
	 * @param column
	 *            column position of cell
	 * @param rowCount
	 *            number of rows
	 * @param columnCount
	 *            number of columns
	 * @return the index at this region
	 */
	public int indexAtWithOffset(int row, int column, int rowCount, int columnCount) {
		return searchEntry(row, column, rowCount, columnCount);
	}
}
