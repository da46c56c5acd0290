package oz.client.data;

import app.core.Comparator2;
import app.core.StringMap;

/**
 * Comparator implementation for SortKey instances.
 * 
 *
 */
class EntryComparator implements Comparator2 {

	/** The comparison options */
	private StringMap options;
	
	final DataSetBase owner;
	
	/**
	 * Creates EntryComparator instant.
	 * @param outer		this DataSet instant
	 * @param o		option map
	 */
	public EntryComparator(DataSetBase outer, StringMap o) {
		owner = outer;
		options = o;
	}
	
	/**
	 * Compares two SortKey instances.
	 * 
	 * @param a		the left SortKey instant
	 * @param b		the right SortKey instant
	 * @return	comparison result of the two keys
	 */
	public int compareEntries(SortKey a, SortKey b) {
		// Ordering is delegated to DataSetBase.compareSortKeys with the option map given at
		// construction.
		return DataSetBase.compareSortKeys(a, b, options);
	}
	
	public int compare(Object a, Object b) {
		// Throws ClassCastException if either argument is not a SortKey.
		return compareEntries((SortKey)a, (SortKey)b);
	}
}
