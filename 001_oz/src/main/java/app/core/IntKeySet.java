package app.core;

/**
 * Key view of an IndexedStrings: its int keys in ascending order.
 */
public class IntKeySet {
	final IndexedStrings strings;

	public IntKeySet(IndexedStrings strings) {
		this.strings = strings;
	}

	public IntIterator iterator() {
		return new IntIterator(strings);
	}

	public IntIterator intIterator() {
		return new IntIterator(strings);
	}

	public int size() {
		return strings.size();
	}

	public boolean contains(int key) {
		return strings.containsKey(key);
	}
}
