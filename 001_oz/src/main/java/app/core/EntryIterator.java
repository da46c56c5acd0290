package app.core;

/**
 * Public entry iterator over an IntObjectMap. Order is the bucket order from
 * AbstractEntryIterator.
 */
public class EntryIterator extends AbstractEntryIterator {
	final IntObjectMap map;
	
	public EntryIterator (IntObjectMap map) {
		super(map);
		this.map = map;
	}
	
	public MapEntry next () {
		return advance();
	}
}
