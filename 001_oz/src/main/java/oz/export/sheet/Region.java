package oz.export.sheet;

/**
 * A range with a start and a size that can tell whether it contains a cell area
 */
public interface Region {
	/**
	 * Start and size are both read by BoundsIndex to compute a bottom key.
	 */
	int getStart();

	int getSize();

	boolean contains(int row, int col, int intervalRows, int intervalCols);

}
