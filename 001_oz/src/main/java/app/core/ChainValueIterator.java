package app.core;

/**
 * Iterates the values of an IndexedStrings in key order.
 */
class ChainValueIterator extends LinkedIterator {
	ChainValueIterator(IndexedStrings strings) {
		super(strings);
	}

	public Object next() {
		return nextNode().value;
	}
}
