/*
 * Iterates over the array from an ObjectList's toArray, starting at a given index and stopping at
 * the list's count as read at construction. Removal throws UnsupportedOperationException.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

class ArrayIterator implements Iterator
{
	private Object[] elements;
	private int cursor;
	private int size;
	final ObjectList owner;
	public ArrayIterator(ObjectList owner, ObjectList list)
	{
		this(owner, list, 0);
	}

	public ArrayIterator(ObjectList owner, ObjectList list, int index)
	{
		super();
		this.owner = owner;
		this.elements = list.toArray();
		// The bound is taken once here, so later changes to the list's count do not change how far
		// this iterator goes.
		this.size = list.count;
		this.cursor = index;
	}

	public final boolean hasNext()
	{
		return cursor < size;
	}

	public final Object next()
	{
		if (!hasNext()) { throw new NoSuchElementException(); }
		return elements[cursor++];
	}

	public final void remove()
	{
		throw new UnsupportedOperationException();
	}
}
