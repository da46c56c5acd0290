/*
 * Iterates an IndexedStrings tree in order, returning only one node for each run of consecutive
 * equal keys. It fails fast when the tree's modCount changes.
 */
package app.core;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

class TreeMapIterator extends TreeIterator implements NodeCursor
{

	/**
	 * Field initializers run after the super constructor returns, so this reads the next node that
	 * constructor set.
	 */
	int expectedKey = next != null ? next.key : 0;
	final IndexedStrings tree;

	TreeMapIterator(IndexedStrings m)
	{
		super(m);
		this.tree = m;
	}

	@Override
	public int count()
	{
		return super.count();
	};

	@Override
	IndexEntry nextEntry()
	{
		if (next == null) throw new NoSuchElementException();
		// A mismatch with the tree's modCount means the tree changed after this iterator was made,
		// so iteration stops with an exception.
		if (tree.modCount != expectedModCount)
		{
			throw new ConcurrentModificationException();
		}
		lastReturned = next;
		expectedKey = next.key;
		next = tree.successor(next);

		// skip the following entries that share the key just returned
		while (next != null && next.key == expectedKey)
		{
			next = tree.successor(next);
		}
		return lastReturned;
	}
}
