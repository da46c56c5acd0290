package oz.client.data;

import app.core.Comparator2;

/**
 * Forwards comparisons of string sort keys to DataSetBase.compareRowKeys. The stored owner is
 * never read.
 */
class SortComparator implements Comparator2 {
	final DataSetBase owner;
	SortComparator(DataSetBase owner) {
		this.owner = owner;
	}
	
	public int compare(StringSortKey first,StringSortKey second) {
		return DataSetBase.compareRowKeys(first,second);
	}

	/**
	 * Both arguments must be StringSortKey instances, or the cast fails.
	 */
	public int compare(Object first, Object second) {
		return compare((StringSortKey)first, (StringSortKey)second);
	}
}
