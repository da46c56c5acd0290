/*
 * Walks a DoubleMap's bucket array from the highest index down, following each bucket's chain
 * before moving to the next non-empty bucket. It records the returned node in current.
 */
package app.core;

import java.util.NoSuchElementException;

abstract class HashIterator
{
	final DoubleMap table;
	int index;
	DoubleMapNode current, next;

	HashIterator(DoubleMap map)
	{
		this.table = map;
		DoubleMapNode[] nodes = map.table;
		int i = nodes.length;
		DoubleMapNode node = null;
		// With an empty map the scan is skipped, so next stays null and hasNext is false.
		if (map.count != 0)
		{
			while ((i > 0) && ((node = nodes[--i]) == null));
		}

		this.next = node;
		this.index = i;
	}

	public boolean hasNext()
	{
		return this.next != null;
	}

	DoubleMapNode nextEntry()
	{
		DoubleMapNode entry = this.next;
		if (entry == null) throw new NoSuchElementException();
		DoubleMapNode following = entry.next;
		DoubleMapNode[] nodes = this.table.table;
		int i = this.index;
		// When a chain ends, this steps down to lower buckets until it finds a non-null head or
		// reaches index 0.
		while ((following == null) && (i > 0))
		{
			following = nodes[(--i)];
		}

		this.index = i;
		this.next = following;
		this.current = entry;
		return entry;
	}
}
