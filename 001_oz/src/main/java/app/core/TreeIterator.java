package app.core;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * Walks the entries of an IndexedStrings in ascending key order, failing fast if the map changes
 * behind it.
 */
abstract class TreeIterator {
	final IndexedStrings map;
	IndexEntry next;
	IndexEntry lastReturned;
	int expectedModCount;

	TreeIterator(IndexedStrings map) {
		this.map = map;
		this.expectedModCount = map.modCount;
		this.next = map.first();
	}

	public boolean hasNext() {
		return next != null;
	}

	/** Number of entries not yet handed out. */
	public int count() {
		int n = 0;
		for (IndexEntry e = next; e != null; e = map.successor(e)) {
			n++;
		}
		return n;
	}

	IndexEntry nextEntry() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		if (map.modCount != expectedModCount) {
			throw new ConcurrentModificationException();
		}
		lastReturned = next;
		next = map.successor(next);
		return lastReturned;
	}
}
