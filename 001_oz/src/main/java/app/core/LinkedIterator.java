package app.core;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks IndexedStrings entries in successor order, failing fast if the collection changes behind
 * it.
 */
abstract class LinkedIterator implements Iterator {
    /**
     * The modCount value that the iterator believes that the backing
     * collection should have.  If this expectation is violated, the iterator
     * has detected concurrent modification.
     */
    private int expectedModCount;

    /**
     * Node of the element returned most recently (for removals)
     */
    private IndexEntry lastReturned;

    /**
     * The next node (or null if none).
     */
    IndexEntry next;

    /**
     * The IndexedStrings this Iterator iterates over
     */
    final IndexedStrings myMap;

    LinkedIterator(IndexedStrings m) {
        myMap = m;
        // Records the collection's modification count, so changes made without this iterator are
        // detected.
        expectedModCount = myMap.modCount;
        lastReturned = null;
        next = m.first();
    }

    public boolean hasNext() {
        return next != null;
    }

    /**
     * Checks for the end before checking for modification, then moves to the successor.
     */
    final IndexEntry nextNode() {
        if (next == null)
            throw new NoSuchElementException();
        else if (myMap.modCount != expectedModCount)
            throw new ConcurrentModificationException();
        lastReturned = next;
        next = myMap.successor(next);
        return lastReturned;
    }

    public void remove() {
        if (lastReturned == null)
            throw new IllegalStateException();
        if (myMap.modCount != expectedModCount)
            throw new ConcurrentModificationException();
        // deleted entries are replaced by their successors
        if (lastReturned.before != null && lastReturned.after != null)
            next = lastReturned;
        myMap.removeEntry(lastReturned);
        // This iterator's own removal changes modCount, so the expected count moves with it.
        expectedModCount++;
        lastReturned = null;
    }
}
