/*
 * Walks an IndexedStrings from firstEntry along nextEntry, fetching one node ahead so that hasNext
 * is just a null check. It snapshots modCount when created and fails fast if the list changes
 * between steps.
 */
package app.core;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

abstract class ChainedNodeIterator {

	final IndexedStrings list;

	IndexEntry lastNode;

	IndexEntry nextNode;

	int expectedModCount;

	ChainedNodeIterator(IndexedStrings list) {
		this.list = list;
		this.expectedModCount = list.modCount;
		this.lastNode = null;
		this.nextNode = list.firstEntry();
	}

	public boolean hasNext() {
		return (nextNode != null);
	}

	IndexEntry nextNode() {

		if (nextNode == null) {
			throw new NoSuchElementException();
		}
		if (list.modCount != expectedModCount) {
			throw new ConcurrentModificationException();
		}

		lastNode = nextNode;
		nextNode = list.nextEntry(nextNode);

		return lastNode;
	}
}
