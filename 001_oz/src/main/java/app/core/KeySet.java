/*
 * Wraps an IntHashMap so iterator gives a new IntIterator over it.
 */
package app.core;

public class KeySet
{
	final IntHashMap map;

	public KeySet(IntHashMap map)
	{
		this.map = map;
	}

	public IntIterator iterator()
	{
		return new IntIterator(map);
	}

}
