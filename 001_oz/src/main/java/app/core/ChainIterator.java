package app.core;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * Walks the keys of an IndexedStrings in ascending order, counting the keys handed out in index.
 * A cursor may be started inside another one (its container).
 */
abstract class ChainIterator {
	final IndexedStrings strings;
	IndexEntry next;
	int expectedModCount;
	/** Number of keys handed out so far. */
	int index;
	/** The cursor this one continues, or null. */
	ChainIterator container;

	ChainIterator(IndexedStrings strings) {
		this.strings = strings;
		this.expectedModCount = strings.modCount;
		this.next = strings.firstEntry();
	}

	public boolean hasNext() {
		return next != null;
	}

	/** Returns the next key and moves on. */
	public int nextIndex() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		if (strings.modCount != expectedModCount) {
			throw new ConcurrentModificationException();
		}
		int key = next.key;
		next = strings.nextEntry(next);
		index++;
		return key;
	}
}
