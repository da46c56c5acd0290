package app.core;

/**
 * Cursor that hands out the keys of an IndexedStrings in ascending order.
 */
public interface IndexIterator extends NodeCursor {
	int nextIndex();
}
