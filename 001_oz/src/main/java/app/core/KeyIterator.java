/*
 * Walks a DoubleTreeMap and returns each entry's double key from nextKey.
 */
package app.core;

public class KeyIterator extends AbstractMapIterator
{
	final DoubleTreeMap map2;

	public KeyIterator(DoubleTreeMap map)
	{
		super(map);
		this.map2 = map;
	}

	public double nextKey()
	{
		return nextEntry().key;
	}
}
