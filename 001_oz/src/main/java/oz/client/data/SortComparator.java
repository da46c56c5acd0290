package oz.client.data;

import app.core.Comparator2;

/**
 * Forwards comparisons of string entries to getRowNodes.compareStringEntries. The stored owner is
 * never read.
 */
class SortComparator implements Comparator2 {
	final getRowNodes owner;
	SortComparator(getRowNodes owner) {
		this.owner = owner;
	}
	
	public int compare(AbstractStringComparator first,AbstractStringComparator second) {
		return getRowNodes.compareStringEntries(first,second);
	}

	/**
	 * Both arguments must be AbstractStringComparator instances, or the cast fails.
	 */
	public int compare(Object first, Object second) {
		return compare((AbstractStringComparator)first, (AbstractStringComparator)second);
	}
}
