package app.core;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * Iterates the tree in order from firstNode, using successor.
 */
abstract class AbstractMapIterator {
	private int expectedModCount;
	DoubleKeyNode next;
	private DoubleKeyNode lastReturned;
	final DoubleTreeMap map;
	
	AbstractMapIterator (DoubleTreeMap map) {
		this.map = map;
		expectedModCount = this.map.modCount;
		lastReturned = null;
		next = map.firstNode();
	}
	
	public boolean hasNext() {
		return next != null;
	}
	
	final DoubleKeyNode nextEntry() {
		if (next == null)
			throw new NoSuchElementException();
		// Fails fast if the map's modCount changed after this iterator was created.
		if (map.modCount != expectedModCount)
			throw new ConcurrentModificationException();
		
		lastReturned = next;
		next = map.successor(next);
		return lastReturned;
	}
}
