package app.core;

/**
 * Iterates the IndexEntry objects of an IndexedStrings in key order.
 */
class ChainEntryIterator extends LinkedIterator {
	ChainEntryIterator(IndexedStrings strings) {
		super(strings);
	}

	public Object next() {
		return nextNode();
	}
}
