/*
 * Exposes an IntHashMap's entries through a fresh iterator from entrySet.
 */
package app.core;

public class EntryView
{
	final IntHashMap map;

	public EntryView(IntHashMap map)
	{
		this.map = map;
	}

	public IntHashIterator entries()
	{
		return map.entrySet();
	}
}
