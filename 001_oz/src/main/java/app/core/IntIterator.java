package app.core;

/**
 * Iterates the keys of an IntObjectMap (in its bucket order).
 */
public class IntIterator extends AbstractEntryIterator {

	public IntIterator(IntObjectMap map) {
		super(map);
	}

	public int next() {
		return advance().key;
	}
}
