/*
 * Walks a LongTreeMap in key order, from firstNode along successor, keeping the next node fetched
 * ahead. modCount is snapshotted and checked on each step and on remove. remove deletes lastNode
 * through deleteNode, then bumps expectedModCount so that this iterator stays usable.
 */
package app.core;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class LinkedNodeIterator implements Iterator {

	final LongTreeMap list;

	HashNode lastNode;

	HashNode nextNode;

	int expectedModCount;

	LinkedNodeIterator(LongTreeMap list) {
		this.list = list;
		this.expectedModCount = list.modCount;
		this.lastNode = null;
		this.nextNode = list.firstNode();
	}

	public boolean hasNext() {
		return (nextNode != null);
	}

	HashNode advance() {

		if (nextNode == null) {
			throw new NoSuchElementException();
		}
		if (list.modCount != expectedModCount) {
			throw new ConcurrentModificationException();
		}

		lastNode = nextNode;
		nextNode = list.successor(nextNode);

		return lastNode;
	}

	public void remove() {

		if (lastNode == null) {
			throw new IllegalStateException();
		}
		if (list.modCount != expectedModCount) {
			throw new ConcurrentModificationException();
		}

		// When lastNode has both children, nextNode is pointed back at it, so the next step reads
		// that node as deleteNode leaves it.
		if (lastNode.left != null) {
			if (lastNode.right != null) {
				nextNode = lastNode;
			}
		}
		list.deleteNode(lastNode);
		expectedModCount++;
		lastNode = null;
	}
}
