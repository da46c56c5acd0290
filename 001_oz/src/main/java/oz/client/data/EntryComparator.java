package oz.client.data;

import app.core.Comparator2;
import app.core.StringMap;

/**
 * Comparator implementation for StringSortKey instances, ordered by a rank table.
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
	 * Compares two StringSortKey instances.
	 * 
	 * @param a		the left StringSortKey instant
	 * @param b		the right StringSortKey instant
	 * @return	comparison result of the two keys
	 */
	public int compareEntries(StringSortKey a, StringSortKey b) {
		// Ordering is delegated to DataSetBase.compareRowKeysWithOrder with the option map given at
		// construction.
		return DataSetBase.compareRowKeysWithOrder(a, b, options);
	}
	
	public int compare(Object a, Object b) {
		// Throws ClassCastException if either argument is not a StringSortKey.
		return compareEntries((StringSortKey)a, (StringSortKey)b);
	}
}
