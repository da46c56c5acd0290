package app.core;

import java.util.NoSuchElementException;

/**
 * Walks the bucket array from the last index down to 0, following each bucket's chain before
 * moving on.
 */
abstract class AbstractEntryIterator {
	MapEntry next;
	int index;
	MapEntry current;
	final IntObjectMap table;
	
	AbstractEntryIterator(IntObjectMap table) {
		this.table = table;
		MapEntry[] tab = table.table;
		int i = tab.length;
		MapEntry n = null;
		if (table.count != 0) {
			// Finds the highest non-empty bucket. When count is 0 the scan is skipped and
			// iteration is empty.
			while (i > 0 && (n = tab[--i]) == null)
				;
		}
		next = n;
		index = i;
	}
	
	public boolean hasNext() {
		return next != null;
	}
	
	MapEntry advance() {
		MapEntry e = next;
		if (e == null)
			throw new NoSuchElementException();
		
		MapEntry n = e.next;
		MapEntry[] t = table.table;
		int i = index;
		// At the end of a chain, steps down to the next non-empty bucket below index.
		while (n == null && i > 0)
			n = t[--i];
		index = i;
		next = n;
		return current = e;
	}
}
