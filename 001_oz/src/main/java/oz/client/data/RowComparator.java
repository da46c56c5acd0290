package oz.client.data;

import app.core.Comparator2;

/**
 * Forwards comparisons of number sort keys to DataSetBase.compareRowNumbers. The owner is stored but
 * never read.
 */
class RowComparator implements Comparator2 {
	final DataSetBase owner;
	RowComparator(DataSetBase owner) {
		this.owner = owner;
	}
	
	public int compare(NumberSortKey first,NumberSortKey second) {
		return DataSetBase.compareRowNumbers(first,second);
	}

	/**
	 * The untyped overload casts both arguments, so it needs two NumberSortKey instances.
	 */
	public int compare(Object first, Object second) {
		return compare((NumberSortKey)first, (NumberSortKey)second);
	}
}
