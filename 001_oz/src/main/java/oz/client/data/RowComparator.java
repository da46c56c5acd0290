package oz.client.data;

import app.core.Comparator2;

/**
 * Forwards comparisons of sort keys to the static routine on getRowNodes. The owner is stored but
 * never read.
 */
class RowComparator implements Comparator2 {
	final getRowNodes owner;
	RowComparator(getRowNodes owner) {
		this.owner = owner;
	}
	
	public int compare(SortKey first,SortKey second) {
		return getRowNodes.compareSortKeys(first,second);
	}

	/**
	 * The untyped overload casts both arguments, so it needs two SortKey instances.
	 */
	public int compare(Object first, Object second) {
		return compare((SortKey)first, (SortKey)second);
	}
}
