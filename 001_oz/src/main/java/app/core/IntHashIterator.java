package app.core;

import java.util.NoSuchElementException;

/**
 * Walks the buckets of an IntHashMap from the last index down to 0, following each chain.
 */
public class IntHashIterator {
	final IntHashMap map;
	IntHashEntry next;
	int index;

	IntHashIterator(IntHashMap map) {
		this.map = map;
		IntHashEntry[] tab = map.table;
		int i = tab.length;
		IntHashEntry n = null;
		if (map.count != 0) {
			while (i > 0 && (n = tab[--i]) == null)
				;
		}
		next = n;
		index = i;
	}

	public boolean hasNext() {
		return next != null;
	}

	public IntHashEntry next() {
		IntHashEntry e = next;
		if (e == null)
			throw new NoSuchElementException();
		IntHashEntry n = e.next;
		IntHashEntry[] t = map.table;
		int i = index;
		while (n == null && i > 0)
			n = t[--i];
		index = i;
		next = n;
		return e;
	}
}
