/*
 * Iterates a LongTreeMap, with next returning each node from the inherited advance.
 */
package app.core;

class CursorIterator extends LinkedNodeIterator {
	final LongTreeMap map;

	CursorIterator(LongTreeMap m) {
		super(m);
		this.map = m;
	}

	public HashNode next() {
		return advance();
	}
}
