/*
 * Compares entries only by bottomRow, so sorting puts regions that end earlier first.
 */
package oz.export.sheet;

public class BoundsEntry implements Comparable
{
	public Region bounds;
	public int entryIndex;
	public int bottomRow;

	public int compareRows(BoundsEntry other)
	{
		if (bottomRow > other.bottomRow)
		{
			return 1;
		}

		if (bottomRow < other.bottomRow)
		{
			return -1;
		}
		return 0;
	}

	/**
	 * A non-BoundsEntry argument fails the cast with ClassCastException.
	 */
	public int compareTo(Object obj) {
		return compareRows((BoundsEntry)obj);
	}
}
